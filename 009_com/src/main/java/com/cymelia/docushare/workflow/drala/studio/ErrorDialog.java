package com.cymelia.docushare.workflow.drala.studio;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Shows an error message with its title to the user and waits until it is dismissed.
 */
public class ErrorDialog {

    public ErrorDialog(Frame owner, String title, String message) {
        // The call blocks until the user closes the message, so the constructor does too.
        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
