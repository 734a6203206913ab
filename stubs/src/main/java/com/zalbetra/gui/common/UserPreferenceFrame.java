/*
 * Stand-in for com.zalbetra.gui.common.UserPreferenceFrame, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the user's settings; the look and feel takes effect when the tool is next started.
 */
public class UserPreferenceFrame {

    private UserPreferenceFrame() {
    }

    public static JDialog getUserPreferenceFrame(Frame owner, final UserPreference preference) {
        final JDialog dialog = new JDialog(owner, "Preferences", true);
        JPanel fields = new JPanel(new GridLayout(1, 2, 5, 5));
        fields.add(new JLabel("Look and feel class"));
        final JTextField laf = new JTextField(preference.getPreference("global.laf"), 30);
        fields.add(laf);
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preference.setPreference("global.laf", laf.getText().trim());
                dialog.dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
