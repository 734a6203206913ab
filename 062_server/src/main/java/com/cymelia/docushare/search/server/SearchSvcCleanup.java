package com.cymelia.docushare.search.server;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 * This class performs cleanup for the SearchServer
 *
 */
public class SearchSvcCleanup implements Runnable {

    /**
      * A DSLogger for this class
      */
    private static DSLogger cat = DSLogger.getInstance(SearchSvcCleanup.class);

    public SearchSvcCleanup() {
	cat.debug("SearchSvcCleanup.constructor: new ConversionCleanup");
    }


    /**
      * The main method of this class.
      */
    @Override
    public void run() {
	cat.debug("SearchSvcCleanup.run: calling mySleep");
	// The 3000 ms delay gives the stopService reply time to reach the caller. If the sleep is
	// interrupted, the exit simply happens sooner.
	mySleep(3000);
	cat.debug("SearchSvcCleanup.run: calling System.exit");
	System.exit(0);
    }

    private void mySleep(int timeout) {
	try {
	    Thread ct = Thread.currentThread();
	    ct.sleep(timeout);
	}
	catch (Exception e) { }
    }

}
