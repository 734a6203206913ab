/*
 * Stand-in for com.zalbetra.gui.taskmanager.TaskManagerPreferenceDialog, part of the zalbetra
 * task manager tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.gui.common.UserPreference;
import com.zalbetra.gui.common.UserPreferenceFrame;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The task manager's settings dialog.
 */
class TaskManagerPreferenceDialog {

    private final JDialog dialog;

    TaskManagerPreferenceDialog(Frame owner, UserPreference preference) {
        dialog = UserPreferenceFrame.getUserPreferenceFrame(owner, preference);
    }

    void show() {
        dialog.setVisible(true);
    }
}
