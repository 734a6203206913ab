/*
 * Stand-in for com.zalbetra.gui.common.AboutDialog, part of the zalbetra workflow tools (outside
 * code that no registry serves).
 */
package com.zalbetra.gui.common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "about" box of a tool.
 */
public class AboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public AboutDialog(Frame owner, String title, String text) {
        super(owner, title, true);
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        getContentPane().add(label, BorderLayout.CENTER);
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
