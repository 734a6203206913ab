package com.cymelia.docushare.workflow.drala.studio;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdom.Element;

/**
 * Base of the DSGenPanel sub-panels. A sub-panel builds its components in itself; DSGenPanel then
 * takes them over, in the order they were added, and lays them out in its own grid.
 */
public class DSGenSubPanelCommon extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The <component> element that configures this sub-panel. */
    protected Element mComponentElement;

    /** The panel this sub-panel belongs to, which gives access to the task. */
    protected DSGenPanel mParent;

    /**
     * Only stores the element and parent; no components are built here.
     */
    public DSGenSubPanelCommon(Element componentElement, DSGenPanel parent) {
        mComponentElement = componentElement;
        mParent = parent;
    }

    /** The components added to this sub-panel, in order. */
    public JComponent[] getSubComponents() {
        // Children that are not JComponents are skipped, so DSGenPanel never receives them.
        Component[] all = getComponents();
        ArrayList<JComponent> result = new ArrayList<JComponent>();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof JComponent) {
                result.add((JComponent) all[i]);
            }
        }
        // Empty array, never null, when nothing was added.
        return result.toArray(new JComponent[result.size()]);
    }
}
