package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ListIterator;
import java.util.Vector;

/**
 * This class queues the data jobs in two job lists and runs
 * them as a background thread.
 */
public class NXDataQ extends Thread {
  /**
   * singleton queue.
   */
  private static NXDataQ jq = null;

  /**
   * Vectors to keep the data jobs.
   * Finished jobs are removed from these vectors.
   */
  private Vector joblistA = null;
  private Vector joblistB = null;

  /**
   * The exception that caused the queue thread to stop.
   */
  private DSException exp = null;

  /**
   * Indicates if the thread is asked to stop.
   */
  private boolean stop = false;

  /**
   * The maximum number of jobs per list. 1 means each list will hold
   * at most 1 job at the same time. others will have to wait.
   */
  public static int maxJob = 1;

  /**
   * The amount of time the queue thread will sleep after it
   * checks the status of the jobs without doing anything.
   */
  private static final int wait = 100;

  
  /**
   * Not referenced anywhere in this class.
   */
  private static Boolean lock = new Boolean(false);
  
  /**
   * This parameter indicates what the job queue is doing
   * at any given time.
   *
   * INIT     0 The thread is initialized.
   * AVAILABLE  1 The queue is ready to accept new jobs, but not working on anything.
   * RUNNING    2 The queue is working on pending jobs.
   * STOPPED   10 The queue has stopped working.
   */
  public int status = 0;

  /**
   * Maximum timeout used by checkForTimeout.
   */
  private static int timeout = 60; //  in min.

  static DSLogger log = DSLogger.getInstance(NXDataQ.class);

  /**
   * Only getNXDataQ calls this; each list is limited separately by maxJob.
   */
  private NXDataQ() {
    joblistA  = new Vector();
    joblistB  = new Vector();
    status = 1;
  }

  /**
   * The null check is not synchronized, so two first callers racing here could each create and
   * start a queue. close() clears jq, so the next call builds a fresh queue.
   */
  public static NXDataQ getNXDataQ() {
    if (jq == null) {
      jq = new NXDataQ();
      jq.start();
      jq.status = 2;
    }
    return jq;
  }
  
  /**
   * tries once to add a job to joblistA without waiting.
   * @return true if the job is added to joblistA, false if the list is full.
   */
  public  boolean addA(NXIndexJobData job) throws DSException {
    // Returns at once and does not check stop or status, unlike addB.
    return tryAdd(job, joblistA);
  }
  
  /**
   * adds a job to joblistB, waiting until it can be added.
   */
  public  void addB(NXIndexJobData job) throws DSException {
    add(job, joblistB);
  }
  /**
   * tries to add a job to the joblist. This method waits
   * until the job can be added.
   */
  private  void add(NXIndexJobData job, Vector joblist) throws DSException {

    // Checked once on entry; a stop requested while the loop below is waiting is not seen.
    if (stop) {
      throw new DSException(DSException.ACCESS_DENIED, 
			    "NXDataQ is stopped.");  
    }
    if (status != 2) {
      throw new DSException(DSException.INVALID_REQUEST, 
			    "NXDataQ is not running.");
    }

    // count is never raised and checkForTimeout is not called, so this loop waits without limit
    // until a slot in the given list frees.
    int mswait = wait,
        count = 0;

    long t0 = System.currentTimeMillis();

    while (!tryAdd(job, joblist)) {
      try { 
        Thread.sleep(mswait); 
      }
      catch (Exception e) {}
    }

    long t1 = System.currentTimeMillis();
    if (log.isDebugEnabled()) log.info("NXDataQ.add: job added.");
  }
  
  private boolean tryAdd(NXIndexJobData job, Vector joblist) throws DSException {

    // adds the new job to the joblist if the number of jobs
    // in it is lower than maxJob
    boolean added = false;
    synchronized (joblist) {
      if (joblist.size() < maxJob) {
    	  if (log.isDebugEnabled()) log.debug("NXDataQ.add: Adding job to joblist...");
        joblist.addElement(job);
        added=true;
      }
    }
    return added;

  }

  public void run() {
    // Steps:
    // 1. Check the jobs of both lists.
    // 2. If stop is requested and both lists are empty, leave the loop.
    // 3. Sleep longer if nothing was done.
    //
    status = 2;
    stop = false;
    boolean actionA = false;
    boolean actionB = false;

    log.info("NXDataQ.run called...***"); 
    try {
      while (true) {
        try {
        	// Each list is checked in its own try, so an exception from one list is logged and the
        	// other list is still serviced.
        	actionA = checkJobList(joblistA);
        }
        catch(Exception ea) {
        	log.error("Caught Exception in joblistA: " + ea.getMessage());
        }
        try {
        	actionB = checkJobList(joblistB);
        }
        catch(Exception ea) {
        	log.error("Caught Exception in joblistB: " + ea.getMessage());        	
        }
        // Unlike NXCvQ, the thread keeps running after stop until both lists are empty, which lets
        // closed jobs be removed first.
        if(stop && joblistA.isEmpty() && joblistB.isEmpty()) {
        	log.info("NXDataQ.run: Stopping...");
        	status = 10;
        	return;
        }
        if(!(actionA || actionB))
        	try { Thread.sleep(wait); } catch(Exception ie) {}
        else {       
        	try { Thread.sleep(50); } catch(Exception ie) {}
        }
      } // while

    } // try
    catch (Exception e) {
      status = 10;
      log.error("IndexJobList.run: Exception caught: " + e.getMessage());
      exp = new DSException(DSException.CAUGHT_EXCEPTION, 
			    "IndexJobList.run: Exception caught: ", e);
      return;
    } // catch
  } // run()
  
  /**
   * removes missing, status 0 and finished jobs, starts pending jobs
   * (status 1) and, when stopping, closes the started jobs (status 2).
   * @return true if anything was done.
   */
  private boolean checkJobList(Vector joblist) throws DSException {
	  // Read without the lock as a quick skip; a job added just after this is picked up on the
	  // next pass.
	  if(joblist.isEmpty())
		  return false;
	  boolean action = false;
      synchronized(joblist) {
          ListIterator lit = joblist.listIterator();
          
          while(lit.hasNext()) {
              NXIndexJobData job = (NXIndexJobData)lit.next();
              if (job == null || job.getStatus() == 0) {
                lit.remove();
                action = true;
                continue;
              }
              if (job.isDone()) {
                  lit.remove();
                  action = true;
                  continue;
              }
              if (job.getStatus() == 1) {

                if (stop == true) {
                  lit.remove();
                  action = true;
                  continue;
                }
                // Here 2 marks a started job. The pending check above must come first, or stopping
                // would close jobs that never started.
                job.setStatus(2);
                job.start();
                action = true;
                continue;
              }
              // Called on every pass while stopping, so a started job that is not yet done is
              // closed again each time.
              if ((stop == true)&&(job.getStatus() == 2)) {
                job.close();
                action = true;
              }              
          }
      }
      return action;
  }

  /**
   * This method is called to stop the queue. It asks the queue
   * thread to stop and gives the running jobs a fixed time to finish.
   */
  public void stopJobs() throws DSException {
    if (log.isDebugEnabled()) log.debug("NXDataQ.stop is called...");

    stop = true;
    // 3000 ms, longer than the 2000 ms NXCvQ allows its jobs.
    int wait = 3000;

    try { Thread.sleep(100); } catch(Exception e) {}
    // The thread has been asked to stop. It should close all 
    // the jobs and return.
    if (status == 2) {
      if (log.isDebugEnabled()) log.debug("NXDataQ.stop: Waiting for the jobs to finish...");
      try { Thread.sleep(wait); } catch(Exception e) {}
    }
    status = 10;
    if (log.isDebugEnabled()) log.debug("NXDataQ.stop is done.");
  }
  /**
   * closes the queue by stopping all the jobs and cleaning up.
   */
  public void close() {
    if (log.isDebugEnabled()) log.debug("NXDataQ.close is called...");
    try {stopJobs(); } catch (Exception e) {}
    joblistA.clear();
    joblistB.clear();
    // Unlike NXCvQ, only the singleton reference is dropped; the lists stay usable, so a thread
    // still running can empty them and exit.
    jq = null;
    if (log.isDebugEnabled()) log.debug("NXDataQ is closed.");
  }

  /**
   * checks if the waiting time has exceeded the timeout period.
   * @param mswait   The time in ms of one sleep.
   * @param count   The number of times the thread slept.
   * @exception   DSException
   *                thrown when the timeout is exceeded.
   */
  public static void checkForTimeout(int mswait, int count) throws DSException {
    // Integer math in seconds, for example 100 ms times 36001 sleeps is 3600 s, which equals the
    // 60 minute limit and does not throw.
    if ((mswait * count) / 1000 > timeout * 60) {
      log.error("NXDataQ.checkForTimeout: Timed out.");
      throw new DSException(DSException.TIMED_OUT, 
      "NXDataQ.checkForTimeout: Timed out.");
    }
  }

  public DSException getException() {
    return exp;
  }
  
  public boolean onTheList(NXIndexJobData jobd) {
	  // Each Vector is checked under its own lock only; the two lookups together are not atomic.
	  return (joblistA.contains(jobd) || joblistB.contains(jobd));
  }
}
