/*
 * Stand-in for com.zalbetra.gui.common.EngineConnectionDialog, part of the zalbetra workflow
 * tools (outside code that no registry serves).
 */
package com.zalbetra.gui.common;

import com.zalbetra.workflow.interfaces.Engine;
import com.zalbetra.workflow.interfaces.InterfaceFactory;
import com.zalbetra.workflow.interfaces.rmi.RMIConfig;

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
 * Asks for the host and port of the engine's RMI registry and connects to it. The dialog is
 * always modal, so that the engine can be read once show() returns.
 */
public class EngineConnectionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField host = new JTextField("localhost", 20);
    private final JTextField port = new JTextField("1099", 6);
    private Engine engine;

    public EngineConnectionDialog(Frame owner, boolean modal) {
        super(owner, "Connect to engine", true);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("Host"));
        fields.add(host);
        fields.add(new JLabel("Port"));
        fields.add(port);
        getContentPane().add(fields, BorderLayout.CENTER);
        JButton ok = new JButton("Connect");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RMIConfig rmi = new RMIConfig();
                rmi.setServerURL("rmi://" + host.getText().trim() + ":" + port.getText().trim());
                engine = InterfaceFactory.getEngine(rmi);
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

    /** The engine connected to, or null when the user cancelled. */
    public Engine getEngine() {
        return engine;
    }
}
