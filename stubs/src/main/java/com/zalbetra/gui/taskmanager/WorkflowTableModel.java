/*
 * Stand-in for com.zalbetra.gui.taskmanager.WorkflowTableModel, part of the zalbetra task manager
 * tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.WorkflowBean;

import javax.swing.table.AbstractTableModel;

/**
 * The table of the user's workflows: name, id, state and whether tasks were aborted.
 */
class WorkflowTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Workflow", "Id", "State", "Aborted tasks" };

    public int getRowCount() {
        WorkflowBean[] rows = TaskManager.getTaskManager().getMyWorkflowsTable();
        return rows == null ? 0 : rows.length;
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
        WorkflowBean w = TaskManager.getTaskManager().getMyWorkflowsTable()[row];
        if (w == null) return null;
        switch (column) {
            case 0: return w.getName();
            case 1: return Integer.valueOf(w.getId());
            case 2: return w.getState();
            default: return Boolean.valueOf(w.hasAbortedTasks());
        }
    }
}
