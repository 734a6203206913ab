/*
 * Stand-in for com.zalbetra.gui.common.Packer, part of the zalbetra workflow tools (outside code
 * that no registry serves).
 */
package com.zalbetra.gui.common;

import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

/**
 * Lays out the tasks of a workflow as a tree, each level in a column and the children of a task
 * below one another.
 */
public final class Packer {

    private static final int COLUMN = 160;
    private static final int ROW = 50;

    private Packer() {
    }

    /** Places the task and, when asked, all tasks under it. */
    public static void pack(Task root, boolean recursive) {
        place(root, 0, 0, recursive);
    }

    private static int place(Task t, int depth, int row, boolean recursive) {
        t.setLocation(depth * COLUMN, row * ROW);
        if (!recursive || t.childIds().isEmpty()) return row + 1;
        int next = row;
        for (Integer id : t.childIds()) {
            Task child = WorkflowManager.getTask(id);
            if (child != null) next = place(child, depth + 1, next, true);
        }
        return Math.max(next, row + 1);
    }
}
