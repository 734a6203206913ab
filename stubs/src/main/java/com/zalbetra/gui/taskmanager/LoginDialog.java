/*
 * Stand-in for com.zalbetra.gui.taskmanager.LoginDialog, part of the zalbetra task manager tool
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.ResourceManager;
import com.zalbetra.workflow.interfaces.Engine;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a user id and password and checks them with the engine's resource data accessor.
 */
class LoginDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField user = new JTextField(20);
    private final JPasswordField password = new JPasswordField(20);
    private boolean success;

    LoginDialog(Frame owner, Engine engine) {
        super(owner, "Login", true);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("User id"));
        fields.add(user);
        fields.add(new JLabel("Password"));
        fields.add(password);
        getContentPane().add(fields, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                success = ResourceManager.authenticate(user.getText().trim(), new String(password.getPassword()));
                password.setText("");
                if (success) {
                    dispose();
                } else {
                    JOptionPane.showMessageDialog(LoginDialog.this, "Login failed", "Login",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                success = false;
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    boolean loginSuccess() {
        return success;
    }

    String getUser() {
        return user.getText().trim();
    }
}
