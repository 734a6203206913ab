/*
 * Stand-in for com.zalbetra.gui.studio.InternalFrame, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.studio;

import com.zalbetra.workflow.Workflow;

import javax.swing.JInternalFrame;

/**
 * A window of the studio that edits one workflow.
 */
public class InternalFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private final Workflow workflow;

    public InternalFrame(Workflow workflow) {
        super(workflow == null ? "" : workflow.getName(), true, true, true, true);
        this.workflow = workflow;
    }

    public Workflow getWorkflow() {
        return workflow;
    }
}
