package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Key;
import com.zalbetra.workflow.Or;

/**
 * The engine task of a DocuShare OR task: it starts once one of its predecessors has passed the
 * flow on to it, and then runs its DSTask as a synchronous task does.
 */
public class DralaOrTask extends Or {

    public DralaOrTask(Key key) {
        super(key);
    }

    /**
     * perform is reached once the first predecessor has passed the flow on. The task does not wait
     * for the others.
     */
    public void perform() {
        DSTaskRunner.perform(this);
    }

    protected void completed() {
        DSTaskRunner.done(this);
    }
}
