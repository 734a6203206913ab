package com.cymelia.docushare.impl.server;

import java.util.Date;

/**
 * This class keeps a watch over the time we're licensed for, and
 * marks the server as expired when our time has elapsed.
 */
class ExpirationWatcher extends Thread {
    /**
     * The start and end dates are read by the run loop and replaced by setRange from other
     * threads.
     */
    private Date start = null;
    private Date end = null;
    private BackendServerImpl parent = null;
    private boolean keepGoing;
    private Thread runThread = null;

    ExpirationWatcher(Date start, Date end, BackendServerImpl parent) {
	this.start = start;
	this.end = end;
	this.parent = parent;
	this.keepGoing = true;
    }
    /**
     * A utility method to set the range of expire times after we've
     * been started up.
     */
    public void setRange(Date start, Date end) {
	this.start = start;
	this.end = end;
	// The interrupt cuts the hourly sleep short so the new range is checked at once. It throws
	// NullPointerException if called before run has begun.
	this.runThread.interrupt();
    }
    /**
     * A utility method to shutdown the thread in an orderly manner. 
     */
    public void shutdown() {
	this.keepGoing = false;
	parent.logger.trace("Watcher Shutdown called.");
	// Without this interrupt the thread would sleep up to an hour before it saw keepGoing go
	// false.
	this.runThread.interrupt();
    }
    /**
     * The run loop for the watcher. This will check the 'expiration'
     * status every hour. This does NOT generate an exception when it
     * expires; it only updates the parent's expired state.
     */
    public void run(){
	// Saved so setRange and shutdown can interrupt this thread.
	this.runThread = currentThread();
	while(keepGoing){
	    try {
		try {
		    boolean foo = parent.isExpired(new Date[] {start, end} );
		    parent.setExpired(foo);
		} catch (Exception e) {
		    // a failed check counts as expired
		    parent.setExpired(true);
		}
		// One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
		long sleepTime = 1 * 60 * 60 * 1000;
		try {
		    this.sleep(sleepTime);
		}
		// we ignore interrupted exceptions -- only used for range
		// changes and shutdowns.
		catch (Exception e) {
		}
	    } catch (Exception e) {
		//Couldn't test expired state?? Don't shut us down now--just
		//take a nap and try again.
	    }
	}
    }
}
