/*
 * Runs one background thread that starts queued Reindex jobs and drops finished ones, keeping at
 * most max jobs listed. getReindexMgr lazily builds the single instance and starts its thread. The
 * constructor reads numberOfDataThreads into max. Callers offer jobs through the static add, which
 * refuses when no slot is free. The run loop and add share the static rlist and lock it while
 * touching it. close raises the stop flag, empties the list and clears the statics, so a later
 * getReindexMgr builds and starts a fresh instance.
 */
package com.cymelia.docushare.elf.index.server;

import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ReindexMgr extends Thread {

    private static ReindexMgr rmgr = null;
    private static Vector rlist = null;
    private Exception exp = null;

    /**
     * Static, so every instance shares it; run writes 2 when it starts and 5 on each path that
     * leaves the loop.
     */
    private static int status = 0;
    private boolean stop = false;

    /**
     * Shared cap on rlist size used by add: 1 by default, replaced when numberOfDataThreads parses
     * as an int, and left unchanged on a parse error.
     */
    private static int max = 1;
    private static int mswait = 100;
    
    public static int timeout = 60;

    private ReindexMgr() throws Exception {
	cat().info("ReindexMgr: instantiating a new instance...");
	// Replaces the static list, so jobs held by an earlier instance are no longer seen by add or
	// run.
	rlist = new Vector();
	String str = IndexServerImpl.
		      getConfig().getProperty("numberOfDataThreads");
	if ((str != null) && (str.length() != 0)) {
	    try {
		max = Integer.parseInt(str);
		cat().info("ReindexMgr: setting max to " + max);
	    }
	    catch (Exception e) {
		cat().error("ReindexMgr: Error parsing numberOfDataThreads.");
	    }
	}
    }

    public static ReindexMgr getReindexMgr() throws Exception {
	if (rmgr == null) {
	    cat().info("ReindexMgr.getReindexMgr: creating a new "
			+ "instance...");
	    rmgr = new ReindexMgr();
	    cat().info("ReindexMgr.getReindexMgr: starting the new "
			+ "instance...");
	    rmgr.start();
	    rmgr.setStatus(2);
	}
	return rmgr;
    }

    public static boolean hasAvailableSlot() throws Exception {
	return (rlist.size() < max);
    }

    /**
     * Checks for space once without the lock as a cheap refusal, then again under the rlist lock
     * so two callers can't both take the last slot; e.g. with max 1 and one job listed, both
     * checks fail and add returns false.
     */
    public static boolean add(Reindex job) throws Exception {
	if (hasAvailableSlot()) {
	    synchronized (rlist) {
		if (hasAvailableSlot()) {
		    cat().info("ReindexMgr.add: successfully added a "
				+ "chunk.");
		    rlist.addElement(job);
		    return true;
		}
		return false;
	    }
	}
	return false;
    }

    public void run() {
	status = 2;
	stop = false;
	boolean action = false;
	cat().info("ReindexMgr.run called...***");
	try {
	    while (true) {
		try {
		    action = false;
		    
		    if (stop) {
			if (cat().isDebugEnabled()) {
			    cat().debug("ReindexMgr.run: stopped.");
			}
			status = 5;
			return;
		    }
		    
		    synchronized(rlist) {
			if (!rlist.isEmpty()) {
			    ListIterator lit = rlist.listIterator();
			    while(lit.hasNext()) {
				Reindex job = (Reindex)lit.next();
				// A job with status 1 is started once: writing 2 before start keeps later passes
				// from starting the same thread again.
				if (job.getStatus() == 1) {
				    cat().info("ReindexMgr.run: Starting a "
						+ "reindex job...");
				    job.setStatus(2);
				    job.start();
				    action = true;
				}
				else if (job.isDone()) {
				    cat().info("ReindexMgr.run: job is done."); 
				    cat().info("ReindexMgr.run: removing job...");
				    // Removing through the iterator keeps the traversal valid; removing from rlist
				    // directly would make the next lit.next() throw
				    // ConcurrentModificationException.
				    lit.remove();
				    action = true;
				}
				if (stop) {
				    if (cat().isDebugEnabled()) {
					cat().debug("JobDataMgr.run: stopped.");
				    }
				    status = 5;
				    return;
				}
			    } // end while
			}
		    } // end synchronized
		    
		    if (stop) {
			if (cat().isDebugEnabled()) {
			    cat().debug("ReindexMgr.run: stopped.");
			}
			status = 5;
			return;
		    }
		}
		catch (Exception ie) {
		    cat().error("ReindexMgr.run: Exception caught: " 
				+ ie + ": " + ie.getMessage());
		}
		
		// Sleep.
		try {
                    Thread.sleep(action ? 10 : mswait);
                }
		catch (Exception e) {}

	    } // end while

	}
	catch (Exception e) {
	    status = 5;
	    cat().error("ReindexMgr.run: STOPPED: Exception caught: " 
			+ e.getMessage());
	    exp = new Exception("ReindexMgr.run: Caught Exception: ", 
				e);
	    return;
	}
    }

    public synchronized void setStatus(int stat) {
	status = stat;
    }
    public int getStatus() {
	return status;
    }

    public Exception getException() {
	return exp;
    }

    public void close() {
        cat().info("ReindexMgr.close is called...");
        // run sees this flag at its next check and returns with status 5; the list is cleared here
        // without waiting for that.
        stop = true;
	rlist.clear();
	rlist = null;
	rmgr = null;
	cat().info("ReindexMgr is closed.");
    }

    private static Logger cat() {
	return IndexServerImpl.cat;
    }

}
