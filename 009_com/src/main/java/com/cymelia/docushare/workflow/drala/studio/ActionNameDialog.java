package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.workflow.drala.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Dialog to prompt for the name of the action to be read back by the 
 *  ExportContentAction class. A label direcotry may also be chosen where
 *  labels will be loaded from when the process instance is created.
 */
public final class ActionNameDialog extends JDialog implements ActionListener {

    JTextField actionNameText = null;
    JTextField displayActionNameText = null;
    JButton doneButton = null;
    JButton cancelButton = null;
    String actionName = null;
    String displayActionName = null;
    MessageHandler messageHandler = null;
    JButton labelsDirectoryButton = null;
    File labelsDirectory = null;


    /**
     *  Public constructor
     *  @param title Title of the dialog.
     *  @param modal True if dialog has to be disposed before action can
     *         continue on parent window, False otherwise.
     */
    public ActionNameDialog(String title, boolean modal) {  

        // Passing a null frame gives the dialog no owner, so it is centred on the screen and not
        // tied to any window's lifetime.
        super((JFrame)null, title, modal); 

        // Get a handle on a message handler to internationalize messages
        try {
            // Without a message handler every label falls back to the English default passed to
            // getMessage.
            messageHandler = MessageHandler.getMessageHandler();
        } catch (FileNotFoundException fileNotFoundException) {
            // Continue anyway, use default values for the messages
            messageHandler = null;
        } catch (IOException ioException) {
            // Continue anyway, use default values for the messages
            messageHandler = null;
        }


        // Panel for text fields
        JPanel actionNamePanel = new JPanel();
        // Two rows of label/field pairs; the 5 pixel gaps apply both horizontally and vertically.
        actionNamePanel.setLayout(new GridLayout(2, 2, 5 , 5));     

        String msg = getMessage("docushare.exportContentAction.actionName", 
                                "Action name:");
        JLabel actionNameLabel = new JLabel(msg);
        actionNameLabel.setOpaque(true);
        actionNamePanel.add(actionNameLabel);	  
        actionNameText = new JTextField(25);
        actionNamePanel.add(actionNameText);  

        msg = getMessage("docushare.exportContentAction.displayActionName", 
                         "Display name for action:");
        JLabel displayActionNameLabel = new JLabel(msg);
        displayActionNameLabel.setOpaque(true);
        actionNamePanel.add(displayActionNameLabel);	  
        displayActionNameText = new JTextField(25);
        actionNamePanel.add(displayActionNameText);    


        // Panel with done button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 2, 5 , 5));

        msg = getMessage("docushare.exportContentAction.cancel", "Cancel");
        cancelButton = new JButton(msg);
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(this);

        msg = getMessage("docushare.exportContentAction.done", "Done");
        doneButton = new JButton(msg);
        buttonPanel.add(doneButton);
        doneButton.addActionListener(this);

        // Panel for labels directory choice
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1,1, 5 , 5));
        msg = getMessage("docushare.exportContentAction.setLabelsDirectory", 
                         "Set labels directory");
        labelsDirectoryButton = new JButton(msg);
        labelsPanel.add(labelsDirectoryButton);
        labelsDirectoryButton.addActionListener(this);
    

        // Displays the dialog
        getRootPane().setDefaultButton(doneButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(actionNamePanel, BorderLayout.NORTH);
        getContentPane().add(labelsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH); 
        // The pack call below recomputes the size from the components, so this size is overridden.
        setSize(300, 100);
        this.setLocationRelativeTo(null);
        actionNameText.setCaretPosition(0);
        // Focus is requested before the dialog is shown, so it may not take effect until the
        // window is visible.
        actionNameText.requestFocus();
        pack();
        // When modal, this call blocks until Done or Cancel hides the dialog, so the getters can
        // be read right after the constructor returns.
        setVisible(true);
    }


    /**
     *  Accessor method to find information entered by the user while the
     *  dialog was displayed.
     *  @return The entered name for the action.
     */
    public String getActionName() {
        // Null if the user cancelled or closed the dialog before a valid Done.
        return this.actionName;
    }


    /**
     *  Accessor method to find information entered by the user while the
     *  dialog was displayed.
     *  @return The entered display name for the action.
     */
    public String getDisplayActionName() {
        return this.displayActionName;
    }

    /**
     *  Accessor method to the selected labels directory
     *  @return The selected labels directory.
     */
    public File getLabelsDirectory() {
        // Null unless a directory was approved in the chooser; cancelling the chooser keeps any
        // earlier choice.
        return this.labelsDirectory;
    }


    /**
     *  Method called when an action is performed by the user
     *  @param e User action.
     */ 
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == doneButton) {
            boolean completed = checkFields();
            if (completed) {
                // Hiding rather than disposing keeps the stored values readable and releases a
                // modal caller.
                setVisible(false);
            } else {
                displayErrorMessage();
            }
        } else if (e.getSource() == cancelButton) {
            // Cancel leaves actionName and displayActionName as they were, null on first use.
            setVisible(false);
        } else if (e.getSource() == labelsDirectoryButton) {
            showLabelsDirectoryChooser();
        }
    }
  

    /**
     *  Checks if some text has been entered in each field and, if so,
     *  stores the entered names.
     *  @return True if all fields are filled in, false otherwise.
     */ 
    private boolean checkFields() {

        String aName = actionNameText.getText();
        String dName = displayActionNameText.getText();

        // Only empty text is rejected here; a field of spaces passes and is stored as an empty
        // string after trim.
        if ((aName == null) || (aName.length() == 0)) {
            return false;
        } else if ((dName == null) || (dName.length() == 0)) {
            return false;
        } else {
            actionName = aName.trim();
            // Inner spaces become underscores, e.g. " Send report " becomes "Send_report"; the
            // display name keeps its spaces.
            actionName = actionName.replaceAll(" ", "_");
            displayActionName = dName.trim();
            return true;
        }
    }


    /**
     *  Shows a file chooser to allow the user to choose a labels directory.
     */
    private void showLabelsDirectoryChooser() {
        File directory = null;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String msg = getMessage("docushare.exportContentAction.saveLabelsDirectory", 
                                "Save labels directory");
        int returnVal = chooser.showDialog(null, msg);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            labelsDirectory = chooser.getSelectedFile();
        }
    }


    /**
     *  Displays a message if some text has been forgotten by the user before
     *  pressing done.
     */ 
    private void displayErrorMessage() {
        String title = getMessage("docushare.exportContentAction.missingTitle", 
                                  "Missing input");
        String message = getMessage("docushare.exportContentAction.missingMessage", 
                                    "Please fill in all fields before pressing done.");
  
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }


    /**
     *  Gets a message for a given key, defaults to the given string
     *  when no message handelr is given
     *  @param key Key identifying the message.
     *  @param defaultValue String used as default.
     */
    private String getMessage(String key, String defaultValue) {   

        String msg = null;

        // The handler is asked for entry 0 of the key; a null result from it falls through to the
        // key rather than the default.
        msg = (messageHandler == null)?defaultValue:messageHandler.getValue(key, 0);

        if (msg==null) {
            return key;
        } else {
            return msg;
        }
    } 
}
