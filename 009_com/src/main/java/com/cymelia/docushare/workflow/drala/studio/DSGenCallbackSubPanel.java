package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdom.Element;

/**
 * Editable combo for the CallbackClass task attribute; a null entry at index 0 stands for "no
 * callback".
 */
public class DSGenCallbackSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF {

    private static final String HEADER = "DSGenCallbackSubPanel ";
    private JComboBox mComboBox;

    private static final String TASK_ATTRIBUTE = "CallbackClass";
    private Task mTask;


    /*
        Constructor
    */
    public DSGenCallbackSubPanel(Element componentElement, DSGenPanel parent) {

        super(componentElement, parent);

        DSGenPanelFactory.PRINTLN(HEADER + " constructor() params=(Element, DSGenPanel)");

        mTask = parent.getTask();

        String systemCallback = "";
        // Without a systemCallback element an empty name is passed to the callback lookup.
        Element emtSystemCallback = componentElement.getChild("systemCallback");
        if (emtSystemCallback == null) {
            DSGenPanelFactory.PRINTLN(HEADER + "ERROR constructor() missing <components><systemCallback> in panel.xml");
        } else {
            systemCallback = emtSystemCallback.getTextTrim();
        }

        JLabel fromLabel = new JLabel(Studio.messageHandler.getMessage("docushare.label.callback_class"));
        add(fromLabel);
        String theCallback = (String) mTask.retrieveAttribute("CallbackClass");
        ArrayList callbackClasses = StudioUtility.getCallbackClasses(systemCallback);
        System.out.println("DSGenCallbackSubPanel: theCallback = " + theCallback +
                           ", callbackClasses = " + callbackClasses);
        // The lookup may give null; an empty list keeps the steps below working.
        if (callbackClasses == null) {
            callbackClasses = new ArrayList();
        }
        // An unknown stored callback is added and the list sorted; the null entry is removed
        // before sorting because comparing null throws, then put back at the front.
        if ((theCallback != null) && (!callbackClasses.contains(theCallback))) {
            callbackClasses.add(theCallback);

            callbackClasses.remove(null);
            Collections.sort(callbackClasses);

            callbackClasses.add(0, null);

        }

        // add an empty value
        if (!callbackClasses.contains(null)) {
            callbackClasses.add(0, null);
        }

        mComboBox = new JComboBox((String[]) callbackClasses.toArray(new String[callbackClasses.size()]));
        mComboBox.setEditable(true);
        mComboBox.setSelectedItem(theCallback);
        add(mComboBox);
    }

    /*
        This is a method in the DSGenSubPanelIF interface
        such that it will be called by this panels Parent DSPanel object.

        We use it to see if the combo box selection differs from the task attribute
    */
    public boolean isDirty() {

        boolean rtn = false;
        Object oSelectedItem = this.mComboBox.getSelectedItem(); // this could be empty
        Object oRetrieveAttribute = this.mTask.retrieveAttribute(TASK_ATTRIBUTE);
        // this could be null
        if (oSelectedItem == null) {
            if (oRetrieveAttribute != null) {
                rtn = true;
            }
        } else {
            if (oRetrieveAttribute == null) {
                rtn = true;
            } else {
                if (!oSelectedItem.equals(oRetrieveAttribute)) {
                    rtn = true;
                }
            }
        }


        DSGenPanelFactory.PRINTLN(HEADER + "isDirty()=" + rtn);
        return rtn;
    }


    /*
    This is a method in the DSGenSubPanelIF interface
    such that it will be called by this panels Parent DSPanel object.

    A blank value means 'remove the attribute'
    */
    public void saveAll() {

        boolean existed = false;
        Object oSelectedItem = this.mComboBox.getSelectedItem();

        // A null selection means the blank entry was chosen, which removes the attribute instead
        // of saving it.
        if (oSelectedItem != null) {

            if (this.mTask.attributeExists(TASK_ATTRIBUTE, Boolean.FALSE)) {
                existed = true;
                this.mTask.setAttribute(
                        TASK_ATTRIBUTE,
                        oSelectedItem.toString().trim(),
                        Boolean.FALSE);
            } else {
                // The type name passed is taken from the trimmed String, so it is always
                // "java.lang.String".
                this.mTask.addAttribute(
                        TASK_ATTRIBUTE,
                        oSelectedItem.toString().trim(),
                        oSelectedItem.toString().trim().getClass().getName(),
                        Boolean.FALSE);
            }

            DSGenPanelFactory.PRINTLN(HEADER + "saveAll() " +
                                      ((existed) ? "modified " : "added ") +
                                      TASK_ATTRIBUTE + " task attribute");
            String selectedItem = oSelectedItem.toString().trim();

            /*
                For user entered values that are not in our combo box
                then we want to add the item and sort to make
                it appear as if in the combo box
            */
            ArrayList comboItems = new ArrayList();
            // fill our list we got from constructor
            for (int i = 0; i < mComboBox.getItemCount(); i++) {
                comboItems.add((String) mComboBox.getItemAt(i));
            }

            // add our selected item if not already so it will display when sorted
            if (!comboItems.contains(selectedItem)) {
                comboItems.add(selectedItem);
            }

            // remove the null value from our Callback list as sort fails
            comboItems.remove(null);

            // sort
            Collections.sort(comboItems);

            // add back blank space for user
            comboItems.add(0, null);

            // update the combobox
            this.mComboBox.setModel(new DefaultComboBoxModel(
                    (String[]) comboItems.toArray(new String[comboItems.size()])));

            // re-select the orginal item
            mComboBox.setSelectedItem(selectedItem);

        } else {
            // user blank'd it .. remove it
            this.mTask.removeAttribute(TASK_ATTRIBUTE, false);
        }
    }

    /*
    This is a method in the DSGenSubPanelIF interface
    such that it will be called by this panels Parent DSPanel object.

    Always reports valid. A TRUE means validation successful and save is ok,
    FALSE means do not allow save .. we stay in panel so they can fix
    */
    public boolean validateAll() {

        DSGenPanelFactory.PRINTLN(HEADER + "validateAll() always return true");
        return true;
    }

}
