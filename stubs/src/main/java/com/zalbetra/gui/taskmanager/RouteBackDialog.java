/*
 * Stand-in for com.zalbetra.gui.taskmanager.RouteBackDialog, part of the zalbetra task manager
 * tool (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.interfaces.Task;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Records why a task is routed back (attribute "Comments").
 */
class RouteBackDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextArea comments = new JTextArea(6, 40);
    private boolean cancelled = true;

    RouteBackDialog(Frame owner, final Task task, boolean modal) {
        super(owner, "RouteBack", modal);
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
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void save(Task task) {
        task.storeAttribute("Comments", comments.getText(), "java.lang.String");
    }

    boolean getCancelled() {
        return cancelled;
    }
}
