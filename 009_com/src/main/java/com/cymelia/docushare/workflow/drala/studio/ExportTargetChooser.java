package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.DSSession;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user choose the directory that documents are exported to, starting from the current
 * one. The choice is made when the chooser is created.
 */
public class ExportTargetChooser {

    private String mSelectedTarget = null;

    public ExportTargetChooser(DSSession dsSession, String current) {
        // A null or empty current value opens the chooser at the user's default directory.
        JFileChooser chooser = new JFileChooser(
            (current == null || current.length() == 0) ? null : new File(current));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog blocks here; mSelectedTarget stays null unless the user approves a directory.
        if (chooser.showDialog(null, "OK") == JFileChooser.APPROVE_OPTION) {
            mSelectedTarget = chooser.getSelectedFile().getAbsolutePath();
        }
    }

    /** The directory chosen, or null when the user cancelled. */
    public String getSelectedTarget() {
        return mSelectedTarget;
    }
}
