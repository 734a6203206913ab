package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 * This class performs cleanup for the archive service when it is shut down:
 * it waits briefly and then exits the process.
 */
public class DSArchiveCleanup implements Runnable {

    private static DSLogger cat = DSLogger.getInstance(DSArchiveCleanup.class);

    public DSArchiveCleanup() {
	cat.debug("DSArchiveCleanup.constructor: new DSArchiveCleanup");
    }

    public void run() {
	cat.debug("DSArchiveCleanup.run: calling mySleep");
	// Waits 3000 ms and then calls System.exit(0), which ends the whole JVM, not just this thread.
	// An interrupt during the wait is swallowed, so the exit then happens at once.
	mySleep(3000);
	cat.debug("DSArchiveCleanup.run: calling System.exit");
	System.exit(0);
    }

    private void mySleep(int timeout) {
	try {
	    Thread.sleep(timeout);
	}
	catch (Exception e) { }
    }

}
