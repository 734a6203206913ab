package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Escalate;
import com.zalbetra.workflow.Key;

/**
 * The engine task of a DocuShare escalate task: it fires when its target has not ended within
 * its delay, and runs its DSTask as a synchronous task does.
 */
public class DralaEscalateTask extends Escalate {

    public DralaEscalateTask(Key key) {
        super(key);
    }

    /**
     * perform runs when the escalation fires, after the target has overrun its delay, not when the
     * target ends.
     */
    public void perform() {
        DSTaskRunner.perform(this);
    }

    protected void completed() {
        DSTaskRunner.done(this);
    }
}
