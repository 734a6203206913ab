/*
 * Stand-in for com.zalbetra.gui.taskmanager.RoleTaskTableModel, part of the zalbetra task manager
 * tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.TaskBean;

/**
 * The table of the tasks offered to the user's role, with the columns of the task table.
 */
class RoleTaskTableModel extends TaskTableModel {

    private static final long serialVersionUID = 1L;

    TaskBean[] rows() {
        return TaskManager.getTaskManager().getGetTasksTable();
    }
}
