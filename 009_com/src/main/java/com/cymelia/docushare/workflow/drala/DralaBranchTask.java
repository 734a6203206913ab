package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Branch;
import com.zalbetra.workflow.Key;

/**
 * The engine task of a DocuShare branch task: its DSTask, performed, sets the condition from its
 * DSBranchCallback, and the branch passes the flow on to the target that the condition chooses.
 */
public class DralaBranchTask extends Branch {

    public DralaBranchTask(Key key) {
        super(key);
    }

    /**
     * The DSTask must run before super.evaluate() reads the condition, because its callback is
     * what sets that condition.
     */
    protected boolean evaluate() {
        DSTaskRunner.perform(this);
        return super.evaluate();
    }

    protected void completed() {
        DSTaskRunner.done(this);
    }
}
