/*
 * Stand-in for com.zalbetra.gui.taskmanager.TaskTableModel, part of the zalbetra task manager
 * tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.TaskBean;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The table of the user's tasks: name, workflow, state, start date and progress. A value set in a
 * cell is shown until the data is reloaded.
 */
class TaskTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Task", "Workflow", "State", "Started", "Progress" };

    private final Map<String, Object> changed = new HashMap<String, Object>();

    /** The rows shown. */
    TaskBean[] rows() {
        return TaskManager.getTaskManager().getMyTasksTable();
    }

    public int getRowCount() {
        TaskBean[] rows = rows();
        return rows == null ? 0 : rows.length;
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
        Object v = changed.get(row + ":" + column);
        if (v != null) return v;
        TaskBean t = rows()[row];
        if (t == null) return null;
        switch (column) {
            case 0: return t.getName();
            case 1: return Integer.valueOf(t.getWorkflowId());
            case 2: return t.getState();
            case 3: return t.getStartDate();
            default: return t.getEndDate() == null ? "0.0" : "1.0";
        }
    }

    public void setValueAt(Object value, int row, int column) {
        changed.put(row + ":" + column, value);
        fireTableCellUpdated(row, column);
    }

    public void fireTableDataChanged() {
        changed.clear();
        super.fireTableDataChanged();
    }
}
