/*
 * Runs one polling thread that starts queued CvJob threads, removes finished, reset or null ones,
 * and stops jobs that run too long. getCvMgr lazily creates and starts the single instance. add
 * then blocks until tryAdd finds the shared static joblist below IdolIndexMgr.maxCvThreads. The
 * polling thread and tryAdd both lock joblist. stopJobs raises the stop flag and waits; close also
 * empties and clears the list.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;

import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * CvMgr provides methods to manage the ascii conversion jobs.
 *  One CvMgr thread is started.
 */
public class CvMgr extends Thread {

    private static CvMgr cvmgr = null;
    private static Vector joblist = null;
    private Exception exp = null;

    private boolean stop = false;
    
    private static final int wait = 100; // msec
    
    // status parameters
    private int status = 0;
    /**
     * Status codes shared with CvJob: a job moves from READY to RUNNING to DONE or STOPPED, and
     * NOT_READY marks a job reset by its close.
     */
    public static int NOT_READY = 0;
    public static int READY     = 1;
    public static int RUNNING   = 2;
    public static int DONE      = 3;
    public static int STOPPED   = 4;
    

    // log4j logger
    private static Logger cat = IndexServerImpl.cat;

    private CvMgr() throws Exception {
	joblist = new Vector();
	updateConfigData();
	setStatus(READY);
    }

    public static CvMgr getCvMgr() throws Exception {
	if (cvmgr == null) {
	    cvmgr = new CvMgr();
	    cvmgr.start();
	    cvmgr.setStatus(RUNNING);
	}
	return cvmgr;
    }

    public void updateConfigData() throws Exception {

    }

    /**
     * Requires a running, unstopped manager, then polls tryAdd every 100 ms with no time limit, so
     * the caller blocks until a slot frees.
     */
    public void add(CvJob job) throws Exception {

        if (stop) throw new Exception("CvMgr is stopped.");
        if (status != RUNNING) {
            throw new Exception("CvMgr is not running.");
	}

	final int mswait = wait;
	int count = 0;
	long t0 = System.currentTimeMillis();
	while(true) {
	    if (tryAdd(job)) break;
	    try {
		Thread.sleep(mswait);
	    }
	    catch (Exception e) {}
	}
	long t1 = System.currentTimeMillis();
	if (BlockMgr.timing) {
	    cat.info("CvMgr.add: Cv job was waiting for "
		     + (t1-t0) + " ms.");
	}
	if (cat.isDebugEnabled())
	    cat.info("CvMgr.add: job added.");
    }

    public boolean tryAdd(CvJob job) throws Exception {
	boolean added = false;
	synchronized (joblist) {
	    // Full means joblist already holds maxCvThreads jobs; e.g. with a limit of 2 and two jobs
	    // listed, tryAdd returns false and add retries.
	    if (joblist.size() < IdolIndexMgr.maxCvThreads) {
		if (cat.isDebugEnabled())
		    cat.debug("CvMgr.add: Adding job to cvList...");
		joblist.addElement(job);
		added = true;
	    }
	}
	return added;
    }

    public void run() {
	setStatus(RUNNING);
	stop = false;
	cat.info("CvMgr.run called...***");
	
	try {
	    while(true) {
		boolean action = false;
		
		if (stop) {
		    setStatus(STOPPED);
		    return;
		}
		
		synchronized (joblist) {
		    ListIterator lit = joblist.listIterator();
		    while (lit.hasNext() && !stop) {
			CvJob job = (CvJob)lit.next();
			
			// Null entries and jobs reset by close leave the list here, freeing their slot for
			// tryAdd.
			if ((job == null) || (job.getStatus() == NOT_READY)) {
			    // remove from the list
			    lit.remove();
			    action = true;
			    continue;
			}
			
			if (job.isDone()) {
			    lit.remove();
			    action = true;
			    continue;
			}
			
			if (job.getStatus() == READY) {
			    if (stop) {
				lit.remove();
				action = true;
				continue;
			    }
			    // RUNNING is written before start so later passes don't start the thread again,
			    // which Thread.start would reject with IllegalThreadStateException.
			    job.setStatus(RUNNING);
			    job.start();
			    action = true;
			    continue;
			}
			
			if (job.getStatus() == RUNNING) {
			    if (stop) {
				job.close();
				action = true;
				continue;
			    }

			    // Check job execution time.
			    if (job.timedOut()) {
				cat.error("CvMgr.run: Conversion job timed "
					  + "out for " + job.entry.handle);
				job.close();
				action = true;
			    }
			}
		    } // end of while
		} // end of synchronized
		
		try {
		    // Each pass sleeps 50 ms, plus another 100 ms when nothing was removed, started or
		    // closed.
		    Thread.sleep(50);
		}
		catch (Exception e) {}

		if (!action) {
		    try {
			Thread.sleep(wait);
		    }
		    catch (Exception e) {}
		}
	    } // End of While
	    
	} // end of try
	catch (Exception e) {
                setStatus(STOPPED);
                cat.error("CvMgr.run: Exception caught: "
                        + e.getMessage());
                exp = new Exception("CvMgr.run: Exception caught: ", e);
                return;
        }
    }
    
    
    public void stopJobs() throws Exception {
	if (cat.isDebugEnabled())
	    cat.debug("CvMgr.stop is called...");
	stop = true;
	// This local wait shadows the 100 ms constant; when the manager is RUNNING, stopJobs pauses
	// 100 ms then 2000 ms before marking it STOPPED, without checking that jobs have finished.
	int wait = 2000;
        try {
            Thread.sleep(100);
	}
        catch (Exception e) {}
	if (status == RUNNING) {
	    if (cat.isDebugEnabled())
		cat.debug("CvMgr.stop: Waiting for the jobs "
			  + "to finish...");
	    try {Thread.sleep(wait);}catch (Exception e) {}
 	}
	setStatus(STOPPED);
	if (cat.isDebugEnabled())
	    cat.debug("CvMgr.stop is done.");
    }

    public void close() {
	if (cat.isDebugEnabled())
	    cat.debug("CvMgr.close is called...");
	try {
	    stopJobs();
	}
	catch (Exception e) {}

	joblist.clear();
	joblist = null;

	if (cat.isDebugEnabled())
	    cat.debug("CvMgr is closed.");
    }
    
    public static void checkForTimeout(final int mswait, int count) 
	throws Exception {

	// Converts mswait * count from ms to whole seconds and compares it with IdolIndexMgr.timeout
	// in minutes; e.g. with mswait 100 and timeout 1 it throws once count reaches 610, since 610 *
	// 100 / 1000 = 61 > 60.
	if (((mswait * count) / 1000) > (IdolIndexMgr.timeout * 60)) {
            cat.error("CvMgr.checkForTimeout: Timed out.");
            throw new Exception("CvMgr.checkForTimeout: Timed out.");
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
}
