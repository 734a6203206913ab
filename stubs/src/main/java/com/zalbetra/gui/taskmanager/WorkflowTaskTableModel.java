/*
 * Stand-in for com.zalbetra.gui.taskmanager.WorkflowTaskTableModel, part of the zalbetra task
 * manager tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.TaskBean;

/**
 * The table of the tasks of the template chosen for a new workflow, with the columns of the task
 * table.
 */
class WorkflowTaskTableModel extends TaskTableModel {

    private static final long serialVersionUID = 1L;

    TaskBean[] rows() {
        return TaskManager.getTaskManager().getInitiateWorkflowTable();
    }
}
