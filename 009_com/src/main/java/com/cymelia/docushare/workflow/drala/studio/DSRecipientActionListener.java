/*
 * Edits the recipients list of a routing wizard panel in place. Each event looks the list up again
 * in the panel's component tree and changes its DefaultListModel according to the action command:
 * it adds handles from a user and group chooser, clears the list, removes the selected entries, or
 * moves one entry.
 */
package com.cymelia.docushare.workflow.drala.studio;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Edits the recipients list of the routing wizard panel: adds users and groups chosen in a
 * UserGroupChooser, removes the selected ones or all, and moves the selected one up or down.
 */
public class DSRecipientActionListener implements ActionListener {

    private final DSRoutingWizardPanel mPanel;

    public DSRecipientActionListener(DSRoutingWizardPanel panel) {
        mPanel = panel;
    }

    /** The panel's recipients list, the first list inside it. */
    private static JList findList(Container c) {
        // Searches depth first in component order, so a list inside a scroll pane is still found;
        // a JList is returned before its own children are searched.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JList) return (JList) children[i];
            if (children[i] instanceof Container) {
                JList l = findList((Container) children[i]);
                if (l != null) return l;
            }
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        JList list = findList(mPanel);
        // If there is no list, or its model is of any other kind, every command does nothing.
        if (list == null || !(list.getModel() instanceof DefaultListModel)) return;
        DefaultListModel model = (DefaultListModel) list.getModel();
        String command = e.getActionCommand();
        // This is -1 when nothing is selected, which both move branches reject.
        int index = list.getSelectedIndex();
        if (DSRoutingWizardPanel.ADD.equals(command)) {
            UserGroupChooser chooser = new UserGroupChooser(mPanel.getFrame(), true, true, true, "", false);
            // The chooser's result is split on commas. Blank pieces and handles already listed are
            // skipped, so adding the same user twice never duplicates it.
            StringTokenizer st = new StringTokenizer(chooser.getNewOwner(), ",");
            while (st.hasMoreTokens()) {
                String handle = st.nextToken().trim();
                if (handle.length() > 0 && !model.contains(handle)) model.addElement(handle);
            }
        } else if (DSRoutingWizardPanel.REMOVE_ALL.equals(command)) {
            model.clear();
        } else if (DSRoutingWizardPanel.REMOVE.equals(command)) {
            int[] selected = list.getSelectedIndices();
            // The indexes come in ascending order and are removed from the last one down. For the
            // selection {1, 3}, removing 1 first would shift the old entry 3 to index 2.
            for (int i = selected.length - 1; i >= 0; i--) model.remove(selected[i]);
        } else if (DSRoutingWizardPanel.MOVE_UP.equals(command) && index > 0) {
            // Reselecting the moved entry lets repeated clicks keep moving it: an entry at index 2
            // lands at 1 and stays selected.
            model.add(index - 1, model.remove(index));
            list.setSelectedIndex(index - 1);
        } else if (DSRoutingWizardPanel.MOVE_DOWN.equals(command) && index >= 0 && index < model.size() - 1) {
            model.add(index + 1, model.remove(index));
            list.setSelectedIndex(index + 1);
        }
    }
}
