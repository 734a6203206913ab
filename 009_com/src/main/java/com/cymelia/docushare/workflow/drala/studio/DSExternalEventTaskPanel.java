/*
 * Builds a form for an external-event task. It offers a fixed choice of event type and an editable
 * choice of callback class. Each short event name is mapped to a Drala event class name. On load,
 * the task's stored event class is cut down to its simple name and matched back to a list entry.
 * The Save button writes the fully qualified event type and the CallbackClass attribute to the
 * task straight away. saveAll does nothing, so the Save button is the only place that writes to
 * the task.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.ExternalEvent;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DSExternalEventTaskPanel extends TaskDialogPanel {

    private Frame owner;
    private boolean dirty;
    private int taskid;
    private Task t;

    /**
     * Creates a new panel.  Requires a reference to the
     * owning Frame, the drala controller task id, an image used as
     * the tab icon, and the displayed tabName.
     */
    DSExternalEventTaskPanel(int taskid, Frame owner,
                             Icon icon, String tabName) {
        this.taskid = taskid;
        this.owner = owner;

        this.icon = icon;
        this.tabName = tabName;
        this.dirty = false;

        // The task must be fetched before initComponents, which reads its event type and
        // attributes.
        t = getTask();

        initComponents();
    }

    ///Initiates components
    private void initComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);

        //Add Event Types panel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JLabel fromLabel = new JLabel(Studio.messageHandler.getMessage("docushare.label.event_type"));
        gbl.setConstraints(fromLabel, c);
        add(fromLabel);

        //create the comboBox
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // A weight of 2.0 against the label column's 1.0 gives the combo box the larger share of
        // extra width.
        c.weightx = 2.0;
        c.weighty = 1.0;

        String[] events = new String[]{"DSClassEvent",
                                       "DSConfigEvent",
                                       "DSDeleteEvent",
                                       "DSDocumentEvent",
                                       "DSLinkEvent",
                                       "DSLoginEvent",
                                       "DSObjectEvent"};
        // Declared final because the Save button's anonymous listener reads it later to turn the
        // selected entry into a class name.
        final HashMap eventMap = new HashMap();
        eventMap.put("DSClassEvent", "DralaClassEvent");
        eventMap.put("DSConfigEvent", "DralaConfigEvent");
        eventMap.put("DSDeleteEvent", "DralaDeleteEvent");
        eventMap.put("DSDocumentEvent", "DralaDocumentEvent");
        eventMap.put("DSLinkEvent", "DralaLinkEvent");
        eventMap.put("DSLoginEvent", "DralaLoginEvent");
        eventMap.put("DSObjectEvent", "DralaObjectEvent");
        final JComboBox comboBox = new JComboBox(events);
        comboBox.setEditable(false);

        //select the comboBox value
        if (((ExternalEvent) t).getEventType() != null) {
            String val = ((ExternalEvent) t).getEventType().getName();
            // Keeps only the text after the last dot. For example,
            // "com.cymelia.docushare.workflow.drala.event.DralaLinkEvent" becomes
            // "DralaLinkEvent", and the loop then selects index 4, "DSLinkEvent". If nothing
            // matches, the combo box keeps its initial selection.
            val = val.substring(val.lastIndexOf(".") + 1, val.length());
            for (int i = 0; i < events.length; i++) {
                String valCheck = (String) eventMap.get(events[i]);
                if (val.equals(valCheck)) {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            // With no event type stored yet, the first entry, DSClassEvent, is preselected.
            comboBox.setSelectedIndex(0);
        }

        //place comboBox
        gbl.setConstraints(comboBox, c);
        add(comboBox);

        //Add Callback class panel
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JLabel fromLabel2 = new JLabel(Studio.messageHandler.getMessage("docushare.label.callback_class"));
        gbl.setConstraints(fromLabel2, c);
        add(fromLabel2);

        //create the comboBox2
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3.0;
        c.weighty = 1.0;

        ArrayList callbackClasses = StudioUtility.getCallbackClasses("DSEventCallback");
        String theCallback = null;

        if (t.retrieveAttribute("CallbackClass") != null) {
            theCallback = (String) t.retrieveAttribute("CallbackClass");

            // A stored callback that the discovered classes do not include is put at the front of
            // the list, so the saved value still appears as a choice.
            int index = callbackClasses.indexOf(theCallback);
            if (index < 0) {
                callbackClasses.add(0, theCallback);
            }
        } else {
            // When no callback is stored, the sample callback class is proposed as the initial
            // selection.
            theCallback = "com.cymelia.docushare.workflow.sample.SampleDSEventCallback";
        }

        final JComboBox comboBox2 = new JComboBox((String[]) callbackClasses.toArray(new String[callbackClasses.size()]));
        // Editable, so a callback class name that is not in the list can be typed and then saved.
        comboBox2.setEditable(true);
        comboBox2.setSelectedItem(theCallback);

        //place comboBox2
        gbl.setConstraints(comboBox2, c);
        add(comboBox2);

        //create the save button
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JButton approve = new JButton(Studio.messageHandler.getMessage("cgd.button.save"));
        approve.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((ExternalEvent) t).setEventType("com.cymelia.docushare.workflow.drala.event." +
                                                 eventMap.get(comboBox.getSelectedItem()));
                // Updates the FALSE-flagged CallbackClass attribute if it exists; otherwise it
                // adds a new String attribute. The combo item's toString text is what gets saved.
                if (t.attributeExists("CallbackClass", Boolean.FALSE)) {
                    t.setAttribute("CallbackClass", comboBox2.getSelectedItem().toString(), Boolean.FALSE);
                } else {
                    t.addAttribute("CallbackClass", comboBox2.getSelectedItem().toString(),
                                   "java.lang.String", Boolean.FALSE);
                }
            }
        });

        //place the save button
        gbl.setConstraints(approve, c);
        add(approve);
    }

    public boolean isDirty() {
        // Always reports a change, whether or not the user edited anything.
        return true;
    }

    public boolean validateAll() {
        return true;
    }

    /**
     * Left empty because the Save button's listener already writes both values to the task.
     */
    public void saveAll() {
    }

    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getSource().equals(this)) {
            return;
        }
    }

    /*
       Returns the drala Task object
       */
    private Task getTask() {
        return WorkflowManager.getTask(taskid);
    }
}
