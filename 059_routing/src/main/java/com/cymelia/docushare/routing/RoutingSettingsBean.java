package com.cymelia.docushare.routing;

import java.io.Serializable;

/**
 * The settings of routing.properties that the administrator edits: whether a workflow updates
 * the ACL of the routed documents ("prompt" or "never"), whether the ACL of a version may be set,
 * and what the ACL change is based on ("workflow" by default). Passed over RMI through the
 * "Routing" IConfigurable.
 */
public class RoutingSettingsBean implements Serializable {

    /**
     * Instances cross RMI, so both ends need compatible class versions; changing this number or
     * the fields can break the exchange with a peer on the older class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The setters store any string without checking it against "prompt", "never" or "workflow".
     */
    private String workflowUpdateACL = "prompt";
    private boolean allowSetVersionACL = false;
    private String changeACLBasedOn = "workflow";

    public String getWorkflowUpdateACL() {
        return workflowUpdateACL;
    }

    public void setWorkflowUpdateACL(String workflowUpdateACL) {
        this.workflowUpdateACL = workflowUpdateACL;
    }

    public boolean getAllowSetVersionACL() {
        return allowSetVersionACL;
    }

    public void setAllowSetVersionACL(boolean allowSetVersionACL) {
        this.allowSetVersionACL = allowSetVersionACL;
    }

    public String getChangeACLBasedOn() {
        return changeACLBasedOn;
    }

    public void setChangeACLBasedOn(String changeACLBasedOn) {
        this.changeACLBasedOn = changeACLBasedOn;
    }
}
