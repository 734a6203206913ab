package com.cymelia.docushare.workflow.drala.studio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the sub-options of the routing wizard panel when its action (approval, review or
 * information) is chosen.
 */
public class DSRoutingActionListener implements ActionListener {

    private final DSRoutingWizardPanel mPanel;

    public DSRoutingActionListener(DSRoutingWizardPanel panel) {
        mPanel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Commands other than these three leave the panel unchanged.
        if (DSRoutingWizardPanel.FOR_APPROVAL.equals(command)) {
            mPanel.setForApproval();
        } else if (DSRoutingWizardPanel.FOR_REVIEW.equals(command)) {
            mPanel.setForReview();
        } else if (DSRoutingWizardPanel.FOR_INFO.equals(command)) {
            mPanel.setForInfo();
        }
    }
}
