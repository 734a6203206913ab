package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.interfaces.Resource;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class ResourceDialog extends JDialog {
    /** Returns null if the typed string was invalid;
     * otherwise, returns the string as the user entered it.
     */
    public String getValidatedText() {
        // Null means no resource matched, or the user cancelled or closed the dialog.
        return typedText;
    }

    private String typedText = null;
    private JOptionPane optionPane;
    /**
     * Creates the reusable dialog.
     */
    public ResourceDialog(java.awt.Frame aFrame) {
        // Modal, so setVisible(true) blocks the caller until the listener below hides the dialog.
        super(aFrame, true);

        setTitle(Constants.messageHandler.getMessage("ResourceDialog.0"));
        String msgString1 = Constants.messageHandler.getMessage("ResourceDialog.1");
        final JTextField textField = new JTextField(10);
        Object[] array = {msgString1, textField};

        final String btnString1 = Constants.messageHandler.getMessage("ResourceDialog.2");
        final String btnString2 = Constants.messageHandler.getMessage("ResourceDialog.3");
        Object[] options = {btnString1, btnString2};

        // The first option label stands for accept and the second for cancel; pressing Enter in
        // the field selects the first.
        optionPane = new JOptionPane(array,
                                     JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.YES_NO_OPTION,
                                     null,
                                     options,
                                     options[0]);
        setContentPane(optionPane);

        //Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                /*
                 * Instead of directly closing the window,
                 * we're going to change the JOptionPane's
                 * value property.
                 */
                optionPane.setValue(new Integer(
                                        JOptionPane.CLOSED_OPTION));
            }
        });

        //Pressing Enter in the text field acts like the first button.
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionPane.setValue(btnString1);
            }
        });

        //Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(
        new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                // Only value changes while the dialog is shown are handled, which also ignores the
                // reset fired below.
                if (isVisible()
                    && (e.getSource() == optionPane)
                    && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                        prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = optionPane.getValue();

                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    //Reset the JOptionPane's value.
                    //If you don't do this, then if the user
                    //presses the same button next time, no
                    //property change event will be fired.
                    optionPane.setValue(
                        JOptionPane.UNINITIALIZED_VALUE);

                    if (value.equals(btnString1)) {
                        // The text counts as valid only if the resource manager finds a resource
                        // of that name; otherwise the dialog stays open with the text selected for
                        // retyping.
                        typedText = textField.getText();
                        boolean validate = false;
                        Resource r = TaskManager.getTaskManager().getResourceManager().getResource(typedText);
                        if(r!=null) 
                          validate = true;
                        if(validate) {//we're done; dismiss the dialog
                            setVisible(false);
                        } else { //text was invalid
                            textField.selectAll();
                            JOptionPane.showMessageDialog(
                                ResourceDialog.this,
                                Constants.messageHandler.getMessage("ResourceDialog.4") +
                                typedText + "\" " +
                                Constants.messageHandler.getMessage("ResourceDialog.6") +
                                Constants.messageHandler.getMessage("ResourceDialog.7"),
                                Constants.messageHandler.getMessage("ResourceDialog.8"),
                                JOptionPane.ERROR_MESSAGE);
                            // Cleared so that a failed lookup is never returned as validated text.
                            typedText = null;
                        }
                    } else { //user closed dialog or clicked cancel
                        // Any value other than the first label, including the closed option,
                        // cancels.
                        typedText = null;
                        setVisible(false);
                    }
                }
            }
        });
    }
}
