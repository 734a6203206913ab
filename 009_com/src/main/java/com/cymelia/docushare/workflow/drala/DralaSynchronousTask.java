package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.SynchronousTask;
import com.zalbetra.workflow.Key;

/**
 * The engine task that runs a DocuShare synchronous task: performing it performs the
 * DSTask named in its "DSTask" attribute, and its end calls that DSTask's done().
 */
public class DralaSynchronousTask extends SynchronousTask {

    public DralaSynchronousTask(Key key) {
        super(key);
    }

    public void perform() {
        DSTaskRunner.perform(this);
    }

    /**
     * The engine's end-of-task hook, so DSTaskRunner.done runs only once the task has ended, apart
     * from perform.
     */
    protected void completed() {
        DSTaskRunner.done(this);
    }
}
