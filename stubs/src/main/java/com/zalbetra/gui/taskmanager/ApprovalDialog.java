/*
 * Stand-in for com.zalbetra.gui.taskmanager.ApprovalDialog, part of the zalbetra task manager
 * tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.interfaces.Task;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Records an approver's decision and comments on the task (attributes "Approved" and "Comments").
 */
class ApprovalDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextArea comments = new JTextArea(6, 40);
    private final JCheckBox approved = new JCheckBox("Approved");
    private boolean cancelled = true;

    ApprovalDialog(Frame owner, final Task task, boolean modal) {
        super(owner, "Approval", modal);
        Object old = task.retrieveAttribute("Comments");
        if (old != null) comments.setText(old.toString());
        getContentPane().add(new JScrollPane(comments), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save(task);
                cancelled = false;
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(approved);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void save(Task task) {
        task.storeAttribute("Approved", Boolean.valueOf(approved.isSelected()), "java.lang.Boolean");
        task.storeAttribute("Comments", comments.getText(), "java.lang.String");
    }

    boolean getCancelled() {
        return cancelled;
    }
}
