package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ListIterator;
import java.util.Vector;

/**
 * This class implements the job queue for converting jobs.
 *
 * The private constructor is only used at the one-time setup.
 * After that, the client must use the getNXCvQ call to get
 * the queue. The queue thread starts when first requested
 * by getNXCvQ.
 *
 * The number of jobs is controlled by NXCvQ.maxjob parameter.
 * When a new job is to be added, this queue waits on NXCvQ.tryAdd()
 * until the job list has room for it. Finished jobs are removed
 * from the list by the queue thread.
 *
 * This queue runs as a background thread. When it is asked to stop,
 * it closes all running jobs.
 */
public class NXCvQ extends Thread {
  /**
   * singleton queue. This queue accepts all requests to convert
   * data and runs as many job threads as allowed by maxjob.
   */
  private static NXCvQ cvq = null;

  /**
   * A Vector to keep the convertion jobs.
   * Finished jobs are removed from this vector.
   */
  private Vector joblist = null;


  /**
   * The exception that caused the queue thread to stop.
   */
  private DSException exp = null;

  /**
   * Indicates if the thread is asked to stop.
   */
  private boolean stop = false;

  /**
   * The maximum number of jobs. 2 means the queue will convert
   * at most two files at the same time. The rest will have 
   * to wait.
   */
  public static int maxjob = 2;

  /**
   * The amount of time the queue thread will sleep after it
   * checks the status of the jobs without doing anything.
   */
  private static final int wait = 100;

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
  private static int timeout = 30; //  in min.

  static DSLogger cat = DSLogger.getInstance(NXCvQ.class);

  /**
   * Only getNXCvQ calls this; status 1 here is overwritten with 2 right after the thread is
   * started.
   */
  private NXCvQ() {
    joblist = new Vector();
    status = 1;
  }

  /**
   * The null check is not synchronized, so two first callers racing here could each create and
   * start a queue; only the last one assigned is kept.
   */
  public static NXCvQ getNXCvQ() {
    if (cvq == null) {
      cvq = new NXCvQ();
      cvq.start();
      // Set after start(), so it can overwrite the 10 that run() or stopJobs() may already have
      // written; run() also sets 2 itself on entry.
      cvq.status = 2;
    }
    return cvq;
  }

  /**
   * tries to add a job to the joblist. This method waits
   * until the job can be added.
   */
  public  void add(NXCvJob job) throws DSException {

    // Checked on entry and again on each pass of the wait loop below.
    if (stop) {
      throw new DSException(DSException.ACCESS_DENIED, 
			    "NXCvQ is stopped.");  
    }
    if (status != 2) {
      throw new DSException(DSException.INVALID_REQUEST, 
			    "NXCvQ is not running.");
    }

    // mswait and count feed checkForTimeout, which bounds the wait below.
    int mswait = wait,
        count = 0;

    long t0 = System.currentTimeMillis();

    // Polls every 100 ms until the queue thread removes a finished job and frees a slot.
    while (!tryAdd(job)) {
      if (stop || status != 2) {
        throw new DSException(DSException.ACCESS_DENIED, "NXCvQ is stopped.");
      }
      checkForTimeout(mswait, ++count);
      try { 
        Thread.sleep(mswait); 
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new DSException(DSException.ACCESS_DENIED, "NXCvQ.add: interrupted.", e);
      }
    }

    long t1 = System.currentTimeMillis();
    // Looks up the server configuration after every add just to decide whether to log the wait
    // time.
    if(((NXIndexService.getNXServer(null)).getConfig()).isEnabled("timing"))
      cat.info("NXCvQ.add: Cv job was waiting for " 
		      + (t1-t0) + " ms.");
    if (cat.isDebugEnabled()) cat.info("NXCvQ.add: job added.");
  }
  /**
   * Returns at once; true only if the list held fewer than maxjob jobs, so with maxjob 2 a third
   * job is refused until one is removed.
   */
  public boolean tryAdd(NXCvJob job) throws DSException {

    // adds the new job to the joblist if the number of jobs
    // in the list is lower than maxjob
    boolean added = false;
    // Locks the same Vector that run() iterates, so an add cannot interleave with the status scan.
    synchronized (joblist) {
      if (joblist.size() < maxjob) {
    	if (cat.isDebugEnabled()) cat.debug("NXCvQ.add: Adding job to cvList...");
        joblist.addElement(job);
        added=true;
      }
    }
    return added;

  }

  public void run() {
    // Steps:
    // 1. Note whether stop is requested.
    // 2. Remove jobs that are missing, have status 0 or are done.
    // 3. Start pending jobs (status 1), or drop them if stopping.
    // 4. If stopping, close the started jobs (status 5), then leave the loop.
    //
    status = 2;
    stop = false;
    boolean action = false;

    cat.info("NXCvQ.run called...***"); 
    try {
      while (true) {
        action = false;
        boolean stopping = stop;
        // The whole scan holds the list lock, so add callers block here while jobs are being
        // started or closed.
        synchronized(joblist) {
            ListIterator lit = joblist.listIterator();
            while(lit.hasNext()) {
                NXCvJob job = (NXCvJob)lit.next();

                // Status 0 jobs and null entries are dropped before any other check, so they are
                // never started.
                if (job == null || job.getStatus() == 0) {
                  lit.remove();
                  action = true;
                  continue;
                }

                if (job.isDone()) {
                    lit.remove();
                    action = true;
                    continue;
                } // if 

                // Status 1 is a pending job; it becomes 5 before start(), so a later pass never
                // starts the same job twice.
                if (job.getStatus() == 1) {

                  if (stopping) {
                    lit.remove();
                    action = true;
                    continue;
                  }
                  // 5 marks a started conversion job
                  job.setStatus(5);
                  job.start();
                  action = true;
                  continue;
                } // if

                // Only reached for a job that is neither done nor pending, so only started jobs
                // get closed.
                if (stopping && (job.getStatus() == 5)) {
                  job.close();
                  action = true;
                  continue;
                } // if

            } // while
        } // sync

        if (stopping) {
          status = 10;
          return;
        }

        // Always pauses 50 ms; when nothing changed it sleeps a further 100 ms, giving 150 ms per
        // idle loop.
        try { Thread.sleep(50); } catch(Exception te) {}
        
        if (!action) 
            try { Thread.sleep(wait); } catch(Exception te) {}
         
      } // while

    } // try
    catch (Exception e) {
      // Any exception ends the thread for good; add will then fail the status check, and the cause
      // is kept for getException.
      status = 10;
      cat.error("NXCvQ.run: Exception caught: " + e.getMessage());
      exp = new DSException(DSException.CAUGHT_EXCEPTION, 
			    "NXCvQ.run: Exception caught: ", e);
      return;
    } // catch
  } // run()


  /**
   * This method is called to stop the queue. It asks the queue
   * thread to stop and gives the running jobs a fixed time to finish.
   */
  public void stopJobs() throws DSException {
    if (cat.isDebugEnabled()) cat.debug("NXCvQ.stop is called...");

    // Seen by run() at its next loop check; 100 ms then covers at most one idle pass before status
    // is read.
    stop = true;
    int wait = 2000;

    try { Thread.sleep(100); } catch(Exception e) {}
    // The thread has been asked to stop. It should close all 
    // the jobs and return.
    if (status == 2) {
      if (cat.isDebugEnabled()) cat.debug("NXCvQ.stop: Waiting for the jobs to finish...");
      try { Thread.sleep(wait); } catch(Exception e) {}
    }
    // Forced to 10 whether or not the queue thread has actually returned or its jobs have closed.
    status = 10;
    if (cat.isDebugEnabled()) cat.debug("NXCvQ.stop is done.");
  }

  /**
   * closes the queue by stopping all the jobs and cleaning up.
   */
  public void close() {
    if (cat.isDebugEnabled()) cat.debug("NXCvQ.close is called...");
    try {stopJobs(); } catch (Exception e) {}
    // After this joblist is null, so a later add, tryAdd or running scan on this instance would
    // throw; cvq still refers to this instance.
    joblist.clear();
    joblist = null;
    if (cat.isDebugEnabled()) cat.debug("NXCvQ is closed.");
  }

  /**
   * checks if the waiting time has exceeded the timeout period.
   * @param mswait   The time in ms of one sleep.
   * @param count   The number of times the thread slept.
   * @exception   DSException
   *                thrown when the timeout is exceeded.
   */
  public static void checkForTimeout(int mswait, int count) throws DSException {
    // Integer math in seconds, for example 100 ms times 18001 sleeps is 1800 s, which equals 30
    // minutes and is not yet over the limit.
    if ((mswait * count) / 1000 > timeout * 60) {
      cat.error("NXCvQ.checkForTimeout: Timed out.");
      throw new DSException(DSException.TIMED_OUT, 
      "NXCvQ.checkForTimeout: Timed out.");
    }
  }

  public DSException getException() {
    return exp;
  }
}
