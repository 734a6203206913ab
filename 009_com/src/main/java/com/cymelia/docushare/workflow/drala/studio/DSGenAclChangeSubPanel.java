package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.Task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdom.Element;

/* Label, text field and access list change button.
   Reads <labelTextKey> and either <taskAttribute> or <taskResource>
   from the <component> element.
   */
public class DSGenAclChangeSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF {

    /**
     * Log prefix.
     */
    private static final String HEADER = "DSGenUserGroupSubPanel ";

    private String mTaskAttribute = null; // Task Attribute
    private JTextField mTextField;
    private AclChanger mDialog;
    private boolean mSaveAsResource = false;
    private String value = null;

    /*
        Constructor
    */
    public DSGenAclChangeSubPanel(Element componentElement, DSGenPanel parent) {

        super(componentElement, parent);

        DSGenPanelFactory.PRINTLN(HEADER + " constructor() params=(Element,DSGenPanel)");

        String labelTextKey = null;

        // A missing labelTextKey leaves the key null, which is then passed to the message lookup
        // as is.
        if (componentElement.getChild("labelTextKey") != null) {
            labelTextKey = componentElement.getChild("labelTextKey").getTextTrim();
        } else {
            DSGenPanelFactory.PRINTLN(HEADER + "ERROR missing <component><labelTextKey> node");
            // continue .. it will be missing
        }

        // taskAttribute takes priority; taskResource is only checked when taskAttribute is absent,
        // and only its presence matters, not its text.
        if (componentElement.getChild("taskAttribute") != null) {
            mTaskAttribute = componentElement.getChild("taskAttribute").getTextTrim();
        } else {

            DSGenPanelFactory.PRINTLN(HEADER + "missing <component><taskAttribute> node .. then must have <component><taskResource> node");
            if (componentElement.getChild("taskResource") != null) {
                mSaveAsResource = true;
            } else {
                DSGenPanelFactory.PRINTLN(HEADER + "ERROR missing both <component><taskAttribute> and <component><taskResource> nodes in XML");

                // continue .. it will be missing
            }
        }

        JLabel aJLabel = new JLabel(Studio.messageHandler.getMessage(labelTextKey));
        add(aJLabel);

        mTextField = new JTextField(20);

        // get ATTRIBUTE value and init text field
        if (parent.getTask().retrieveAttribute(mTaskAttribute) != null) {
            mTextField.setText(((String) parent.getTask().retrieveAttribute(mTaskAttribute)));
        } else {
            if (mSaveAsResource) {
                // not set on Attribute and must store as Resource
                if (parent.getTask().getResource() != null
                        && parent.getTask().getResource().getId() != null) {
                    mTextField.setText(parent.getTask().getResource().getId());
                }
            }
        }

        add(mTextField);


        JButton aJButton = new JButton(Studio.messageHandler.getMessage("docushare.routingtask.change_access_list"));
        aJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (mTextField.getText() != null) {
                    value = mTextField.getText();
                }
                // The dialog is built with the current text as its starting access list, and its
                // result replaces the field text.
                mDialog = new AclChanger(null, value);
                mTextField.setText(mDialog.getChangedACLs());
                value = mTextField.getText();
            }
        });

        add(aJButton);

    }

    /**
     * For now we always return TRUE so the save is always done
     *
     * @return boolean TRUE means must execute saveAll() method as well
     *         please see method 'validateAll' below
     */
    public boolean isDirty() {

        return true;
    }


    /*
        This is a method in the DSGenSubPanelIF interface
        such that it will be called by this panels Parent DSPanel object.

        This is the save method
     */
    public void saveAll() {

        Task t = mParent.getTask();

        String value = mTextField.getText();
        if (this.mSaveAsResource) {
            DSGenPanelFactory.PRINTLN(HEADER + "saveAll() save as resource");
        } else {
            DSGenPanelFactory.PRINTLN(HEADER + "saveAll() save as attribute [" + mTaskAttribute + "]");
        }

        // In resource mode the text is saved only when it contains "User"; any other text leaves
        // the task resource unchanged.
        if (mSaveAsResource) {
            // put users in resource of object

            if (mTextField.getText().indexOf("User") > -1) {

                String user = mTextField.getText().trim();
                t.setResource(new Resource(user));
            }
        } else {
            // Updates the attribute under whichever flag it already exists with, checking FALSE
            // first, else adds a new String attribute.
            if (t.attributeExists(mTaskAttribute, Boolean.FALSE)) {
                t.setAttribute(mTaskAttribute, value, Boolean.FALSE);
            } else if (t.attributeExists(mTaskAttribute, Boolean.TRUE)) {
                t.setAttribute(mTaskAttribute, value, Boolean.TRUE);
            } else {
                t.addAttribute(mTaskAttribute, value, "java.lang.String", Boolean.FALSE);
            }
        }


    }


    /*
    This is a method in the DSGenSubPanelIF interface
    such that it will be called by this panels Parent DSPanel object.

    Always reports valid. A TRUE means validation successful and save is ok,
    FALSE means do not allow save .. we stay in panel so they can fix
    */
    public boolean validateAll() {
        return true;
    }
}
