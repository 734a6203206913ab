/*
 * Stand-in for com.zalbetra.gui.common.ext.TaskDialogPanel, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.common.ext;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A panel of the studio's task dialog, shown as a tab with an icon, that edits one task and saves
 * it.
 */
public abstract class TaskDialogPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected Icon icon;

    protected String tabName;

    public abstract boolean isDirty();

    public abstract boolean validateAll();

    public abstract void saveAll() throws Exception;
}
