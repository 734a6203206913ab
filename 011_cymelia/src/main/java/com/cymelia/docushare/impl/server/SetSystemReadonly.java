package com.cymelia.docushare.impl.server;

/**
 * Puts the server in read-only mode, off the thread that found the database past the share of
 * its space that may be used, and then lets a later check do it again.
 */
class SetSystemReadonly extends Thread {

    private final BackendServerImpl parent;
    private final double limit;

    SetSystemReadonly(BackendServerImpl parent, double limit) {
        super("SetSystemReadonly");
        this.parent = parent;
        this.limit = limit;
    }

    @Override
    public void run() {
        try {
            // limit is a fraction, and the cast truncates it: 0.956 is logged as 95%.
            parent.logger.error("The database has used more than " + (int) (limit * 100)
                                + "% of its usable space; the server is set to read-only mode.");
            parent.changeLocalMode("ReadOnly");
        } finally {
            // This runs in finally, so a later check can act again even if changeLocalMode throws.
            parent.resetReadonlyInProgress();
        }
    }
}
