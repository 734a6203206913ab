/*
 * Runs one shared background thread that holds two separate lists of JobData, each capped at
 * maxjob entries, and moves each job along by its status value. Callers get the instance from
 * getJobDataMgr, test hasAvailableSlot or hasAvailableSlot2, then call add or add2, and the run
 * loop scans both lists every 50 ms. On each scan a job in status 1 is started and set to 2, a job
 * in status 2 that has timed out is sent to recovery, and a job in status 3 is handed to the
 * indexer. Finished jobs, jobs in status 0 and null entries are removed. close stops the loop and
 * drops the shared instance, so the next getJobDataMgr builds and starts a new thread.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;

import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JobDataMgr extends Thread {

	/**
	 * Shared instance, created by the first getJobDataMgr call and set back to null by close.
	 */
	private static JobDataMgr jdm      = null;
	/**
	 * Each list is also its own lock: checkJobList and the addIfSpaceAvailable methods synchronize
	 * on it, so a scan and an add never interleave on the same list.
	 */
	private Vector            joblist  = null;
	private Vector            joblist2 = null;
	 
	/**
	 * Set only when the run loop dies from an exception; callers read it through getException.
	 */
	private DSException exp = null;
	/**
	 * Set by close; the run loop tests it both before and after each scan of the two lists.
	 */
	private boolean stop = false;
	/**
	 * Static, so it applies to both lists; it stays 1 unless numberOfDataThreads holds a value
	 * from 1 to 5.
	 */
	private static int maxjob = 1;
	private static final int wait = 50; // milli seconds
	private static Boolean lock = new Boolean(false);
	/**
	 * 1 after the config is read, 4 while jobs are accepted, 9 after close or a failed loop; add
	 * and the slot checks throw unless it is 4.
	 */
	public int status = 0;

	/**
	 * Read from dataTimeout; checkForTimeout multiplies it by 60 to compare in seconds.
	 */
	public static int timeout = 300; // 300 minutes, 5 hours.

	static Logger cat = Logger.getLogger(JobDataMgr.class);

	/**
	 * Any failure while reading the config is logged and rethrown as a DSException.
	 */
	private JobDataMgr() throws DSException {
		joblist  = new Vector();
		joblist2 = new Vector();
		try {
			updateConfigData(); // maxjob & job timeout are set.
			status = 1;
		} catch (Exception e) {
    	 	cat.error("JobDataMgr: Caught Exception: "+e.getMessage());
    		throw new DSException(DSException.CAUGHT_EXCEPTION,"JobDataMgr: Caught Exception: "+e.getMessage());
		}
	}

	/**
	 * Status 4 is set here right after start, so callers can add jobs even before the run method
	 * has begun.
	 */
	public static JobDataMgr getJobDataMgr() throws DSException {
		if (jdm == null) { // first time - whoever calls it first
			jdm = new JobDataMgr();
			jdm.start();
			jdm.status = 4;
		}
		return jdm;
	}

	/**
	 * Values that fail to parse, or thread counts outside 1 to 5, are ignored and the old setting
	 * stays; for example "8" leaves maxjob unchanged. A blank dataTimeout also keeps the old
	 * timeout.
	 */
	public void updateConfigData() {
		String numstr = null;
		if (IndexServerConfig.hasProperty("numberOfDataThreads")) {
			if ((numstr=IndexServerConfig.getProperty("numberOfDataThreads")) != null) {
				int numthreads = 0;
				try {
					numthreads= Integer.parseInt(numstr);
					if (numthreads > 0 && numthreads <= 5) {
						maxjob = numthreads;
						cat.info("JobDataMgr.updateConfigData: Setting maxjob = "+maxjob);
					}
				}catch(Exception e){}
			}
		}
		String toutstr = IndexServerConfig.getProperty("dataTimeout");
		if (toutstr!=null && toutstr.length() != 0) {
			try {
				timeout = Integer.parseInt(toutstr);
				cat.info("JobDataMgr.updateConfigData: Setting timeout = "+timeout);
			}catch(Exception e){}
		}
	}

	/**
	 * This read is taken without the list lock, so add can still return false if another caller
	 * fills the slot first.
	 */
	public boolean hasAvailableSlot() throws DSException {
		if (status != 4)
			throw new DSException(DSException.INVALID_REQUEST,
													"JobDataMgr is not running.");
		return (joblist.size() < maxjob);
	}

	public boolean hasAvailableSlot2() throws DSException {
		if (status != 4)
			throw new DSException(DSException.INVALID_REQUEST,
													"JobDataMgr is not running.");
		return (joblist2.size() < maxjob);
	}

	/**
	 * Returns false when the first list is full instead of throwing; it throws only when the
	 * manager is not running.
	 */
	public boolean add(JobData job) throws DSException {
		if (status != 4)
			throw new DSException(DSException.INVALID_REQUEST,
														"JobDataMgr is not running.");
		boolean added = addIfSpaceAvailable(job);
		if (added && cat.isDebugEnabled())
			cat.debug("JobDataMgr.add: Job data added.");
		return added;
	}

	public boolean add2(JobData job) throws DSException {
		if (status != 4)
			throw new DSException(DSException.INVALID_REQUEST,
														"JobDataMgr is not running.");
		boolean added = addIfSpaceAvailable2(job);
		if (added && cat.isDebugEnabled())
			cat.debug("JobDataMgr.add: Job data added.");
		return added;
	}

	/**
	 * Vector.contains compares with equals, so the match depends on how JobData defines equality.
	 */
	public boolean onTheList(JobData jobd) {
		return joblist.contains(jobd);
	}

	public boolean onTheList2(JobData jobd) {
		return joblist2.contains(jobd);
	}

	public void run() {
		status = 4;
		stop = false;
		boolean action = false;
		boolean action2 = false;
		if (cat.isDebugEnabled()) cat.debug("JobDataMgr.run called...***");
		// Flipped after every pass, so neither list is always scanned first.
		boolean alt = true;   // alternating between two joblists
		try {
			while (true) {
				if (stop) {
					if (cat.isDebugEnabled()) cat.debug("JobDataMgr.run: stopped.");
					status = 9;
					return;
				} // stop
				try {
					// An exception from either scan is logged and rethrown to the outer catch,
					// which ends the thread with status 9 and sets exp.
					action = checkJobList((alt)? joblist:joblist2);
				} catch (Exception e) {
					cat.error("JobDataMgr.run: Caught Exception processing joblist: "+e.getMessage());
					throw e;
				}
				try {
					action2 = checkJobList((alt)? joblist2:joblist);
				} catch (Exception e) {
					cat.error("JobDataMgr.run: Caught Exception processing joblist: "+e.getMessage());
					throw e;
				}
				if (stop) { 
					if (cat.isDebugEnabled()) cat.debug("JobDataMgr.run: stopped.");
					status = 9;
					return;
				} // stop
				
				if (!action && !action2) {
					try {
						sleep(wait);
					} catch (Exception ie) {}
				} else {
					try {
						sleep(wait);
					} catch (Exception ie) {}
				}

				alt = !alt;
			 
			} // while true
		} catch (Exception e) {
			status = 9;
			cat.error("JobDataMgr.run: Exception caught: "+e.getMessage());
			exp = new DSException(DSException.CAUGHT_EXCEPTION,
														"JobDataMgr.run: Exception caught: ",e);
		}
	}

	/**
	 * Walks the list under its own lock and advances each job by its status. Returns true if any
	 * job was started, submitted, removed or timed out.
	 */
	private boolean checkJobList(Vector joblist) throws DSException{
		boolean action = false;
		synchronized (joblist) {
			if (joblist.isEmpty()) return false;
			ListIterator lit = joblist.listIterator();
			if (lit == null) return false;
			while (lit.hasNext()) {
				JobData job = (JobData)lit.next();
				if (job == null) {
					lit.remove();
					continue;
				}
				if (job.getStatus() == 0) {
					lit.remove();
					continue;
				}
				// Status 3 means the job is ready for the indexer. If submit accepts it, the job
				// becomes 4 and leaves the list. If submit returns false, the job stays and is
				// tried again on the next scan. If submit throws, the job is marked 9 with the
				// exception attached and is left in the list.
				if (job.getStatus() == 3) { 
					try {
						if (IndexServerImpl.getIndexer().submit(job,null)) {
							job.setStatus(4); // tentatively
							if (cat.isDebugEnabled()) {
								cat.debug("JobDataMgr.run: job starting with "
																	+job.firstHandle+"; chunkstart = "
																	+job.chunkstart+"has been submitted for indexing.");
							}
							lit.remove();
							action = true;
						}
					}catch (Exception e) {
						cat.error("JobDataMgr.checkJobList: Caught exception submitting a job: "
																+e.getMessage());
						job.setStatus(9);
						job.setException(e);
					}
					// Skips the later checks, so a job in status 3 is not also tested for being
					// done or timed out in the same scan.
					continue;
				} 
				
				if (job.isDone()) {
					if (cat.isDebugEnabled())
						cat.debug("**** JobDataMgr.run: job starting with "
															+job.firstHandle+";chunkstart = "+job.chunkstart
															+" is DONE. Removing from joblist.");
					lit.remove();
					action = true;
				}
				else if (job.getStatus() == 2) {
					if (job.timedOut()) {
						cat.error("*** JobDataMgr.run: job starting with "
													+job.firstHandle+" has timed out. Removing from joblist.");
						lit.remove();
						job.stopIt();
						job.setStatus(9); // just in case
						job.setException(new DSException(DSException.INTERNAL_ERROR,"Timed out."));
						IndexUtil.submitToRecovery(job); // for this job only
						action = true;
					}

				} else if (job.getStatus() == 1) {
					if (cat.isDebugEnabled())
							cat.debug("JobDataMgr.run: job starting with "+job.firstHandle
													+"; chunkstart = "+job.chunkstart
													+"; size = "+job.getCount()
													+" is starting to get data...");
						// The status is set to 2 before start, so the next scan treats the job as
						// running and does not start it again.
						job.setStatus(2);
						job.start();
						action = true;
				}
			} // while
		}// sync
		
		return action;
	}

	private boolean addIfSpaceAvailable(JobData job) throws DSException {
		boolean added = false;
		synchronized (joblist) {
			// The size check and the add happen under one lock, so concurrent adds cannot push the
			// list past maxjob.
			if (joblist.size() < maxjob) {   
				if (cat.isDebugEnabled())
					cat.debug("JobDataMgr.addIfSpaceAvailable: joblist size = "+joblist.size()
															+", maxjob = "+maxjob
															+": Adding job chunkstart = "
															+job.chunkstart+" to joblist...");
				joblist.addElement(job);
				added = true;
			} 
		}

		return added;
	}

	private boolean addIfSpaceAvailable2(JobData job) throws DSException {
		boolean added = false;
		synchronized (joblist2) {
			if (joblist2.size() < maxjob) {   
				if (cat.isDebugEnabled())
					cat.debug("JobDataMgr.addIfSpaceAvailable: joblist size = "+joblist2.size()
																		+", maxjob = "+maxjob
																		+": Adding job chunkstart = "
																		+job.chunkstart+" to joblist2...");
				joblist2.addElement(job);
				added = true;
			} 
		}

		return added;
	}

	/**
	 * Converts the total wait from milliseconds to whole seconds and compares it with timeout
	 * minutes times 60. With mswait 50 and timeout 300, a count of 360000 gives 18000 seconds,
	 * which does not exceed the limit, while 360020 gives 18001 and throws.
	 */
	private void checkForTimeout(int mswait, int count) throws DSException {
		if ((mswait*count)/1000 > (timeout*60)) {
			cat.error("JobDataMgr.checkForTimeout: Timeout waiting for the job to finish.");
			throw new DSException(DSException.TIMED_OUT,
														"JobDataMgr.checkForTimeout: Timed out waiting for the job to finish.");
		}
	}

	public DSException getException() {
		return exp;
	}

	/**
	 * Sets the stop flag and then sleeps one second, giving the run loop a chance to see it before
	 * the lists are cleared. Clearing jdm makes the next getJobDataMgr create a fresh manager.
	 */
	public void close() {
		stop = true;
		status = 9;
		try {
			sleep(1000);
		} catch (Exception e) {}
		joblist.clear();
		joblist2.clear();
		jdm = null;
	}

}
