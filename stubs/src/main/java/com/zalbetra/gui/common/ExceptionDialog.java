/*
 * Stand-in for com.zalbetra.gui.common.ExceptionDialog, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a message with the exception that caused it.
 */
public class ExceptionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public ExceptionDialog(Frame owner, Exception ex, String message) {
        super(owner, message, true);
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        getContentPane().add(new JLabel(message), BorderLayout.NORTH);
        JTextArea text = new JTextArea(trace.toString(), 12, 60);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
