package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;

/**
 * Heartbeat loop. When it wakes up, it does a scan for governors that
 * might be ready to run. It runs every b.getGovernorHeartbeat() ms
 */
class governorHeartbeat extends Thread {
    /**
     * The backend server whose governors are scanned and whose logger and heartbeat interval are
     * used.
     */
    private BackendServerImpl parent;
    /**
     * Cleared by shutdown to end the loop after the current pass.
     */
    private boolean           keepGoing = true;
    /**
     * Set only once run starts; shutdown before that would dereference null.
     */
    private Thread            me        = null;

    public governorHeartbeat(BackendServerImpl parent) {
        this.parent = parent;
    }

    public void shutdown() {
        keepGoing = false;
        // Interrupting wakes the thread from its sleep so it sees keepGoing and exits without
        // waiting a full interval.
        me.interrupt();
    }

    @Override
    public void run() {

        me = Thread.currentThread();

        while (keepGoing) {
            // Go find someone to run.
            try {
                parent.decideWhoToRun();
            }
            catch (DSException e) {
                // A failed scan is logged and the loop continues, so one bad pass does not stop
                // the heartbeat.
                parent.logger.error("Got this exception in the governor heartbeat: " + e.getClass().getName() +
                                    " with message " + e.getMessage());
                e.printStackTrace();
            }
            // And sleep.
            try {
                // The interval is read on every pass, so a changed heartbeat setting takes effect
                // on the next sleep.
                Thread.sleep(parent.b.getGovernorHeartbeat());
            }
            catch (Exception e) {
                // don't care
            }

        }
    }

}
