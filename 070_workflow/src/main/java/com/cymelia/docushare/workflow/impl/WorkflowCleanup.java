package com.cymelia.docushare.workflow.impl;

import org.apache.log4j.Logger;

/**
 * Ends the workflow service process after it has been stopped: waits 3 seconds, so that the stop
 * call can return to the monitor, then calls System.exit.
 */
public class WorkflowCleanup implements Runnable {

    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow");

    public WorkflowCleanup() {
        mLogger.debug("WorkflowCleanup.constructor: new WorkflowCleanup");
    }

    public void run() {
        mLogger.debug("WorkflowCleanup.run: calling mySleep");
        // The 3000 ms delay gives the stop call time to return. An interrupt shortens it, and exit
        // still runs.
        mySleep(3000);
        mLogger.debug("WorkflowCleanup.run: calling System.exit");
        // Status 0 ends the whole JVM, including everything it has exported over RMI.
        System.exit(0);
    }

    private void mySleep(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // an interrupt only ends the wait early
        }
    }
}
