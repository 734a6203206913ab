package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.AsynchronousTask;
import com.zalbetra.workflow.Key;

/**
 * The engine task that runs a DocuShare asynchronous task: performing it performs the
 * DSTask named in its "DSTask" attribute, and its end calls that DSTask's done().
 */
public class DralaAsynchronousTask extends AsynchronousTask {

    public DralaAsynchronousTask(Key key) {
        super(key);
    }

    /**
     * Returning from perform does not end the task. It stays active until it is set done.
     */
    public void perform() {
        DSTaskRunner.perform(this);
    }

    protected void completed() {
        DSTaskRunner.done(this);
    }
}
