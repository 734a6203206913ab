/*
 * Runs one background thread that holds a bounded list of indexing jobs, starts queued ones,
 * watches running ones for completion or timeout, and copies each job's result back to the JobData
 * it wraps. Settings come from IndexServerConfig when the singleton is built, and again whenever
 * updateConfigData is called, into fields that are mostly public and static. Callers get the
 * manager through getIdolIndexMgr, which builds and starts the thread, then hand work in with
 * submit, while close raises a flag the loop checks on its next pass. Handles of failed or
 * timed-out jobs go to the recovery list through an admin session, and reaching the
 * consecutive-failure limit reports an exception to IndexServerImpl once per run. isAheadPending
 * lets a job ask whether a job earlier in the list holds a given handle.
 */
package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.IndexServerImpl;
import com.cymelia.docushare.index.server.IndexUtil;
import com.cymelia.docushare.index.server.JobData;
import com.cymelia.docushare.index.server.JobEntry;

import java.util.Date;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Singleton worker thread; the constructor is private, so instances come only from
 * getIdolIndexMgr.
 */
public class IdolIndexMgr extends Thread {

  /**
   * Built lazily by getIdolIndexMgr and kept afterwards, so later calls return the same thread.
   */
  private static IdolIndexMgr mgr = null;
  /**
   * Jobs in submission order; isAheadPending depends on this order because it compares list
   * positions.
   */
  private Vector joblist = null;
  /**
   * Set only when run leaves its outer loop through an exception; getException returns it.
   */
  public Exception exp = null;
  /**
   * Written by close and read at the top of every pass; run clears it on entry, so only a close
   * made after run starts ends the loop.
   */
  private boolean stop = false;

  /**
   * Static, so every instance shares it, though it is written through the synchronized instance
   * method setStatus.
   */
  private static int status = 0;

  /**
   * Pause in milliseconds between passes of run while action is still false.
   */
  private int mswait   = 100;
  /**
   * Cap on the list size in submit; finished jobs still count until run removes them.
   */
  private int maxjob   = 1;

  /**
   * Defaults below stay in force unless updateConfigData finds a non-empty value that parses.
   */
  public static String idolServer = "127.0.0.1";
  public static String fsfServer  = "127.0.0.1";
  public static int iACIPort  = 9000;
  public static int iNDXPort  = 9001;
  public static int iFSFPort  = 7000;
  public static int timeout   = 30;
  public static int fsftimeout   = 30;
  public static boolean waitForFSFJobCompletion = true;
  public static int maxIndexRetry   = 10;

  /**
   * Reset to zero by any successful job; compared with the limit after each job run visits.
   */
  private static int consecfailedjobs   = 0;
  /**
   * A limit of zero or less turns the shutdown check in run off.
   */
  private static int consecfailedjobslimit  = 10;

  public static long maxfsfjobsize = 100000000;

  public static long maxPendingIDOLJobs = 2;
  public static int maxGetStatusRetry = 30;

  public static int indexingServiceTimeout = 60;

  /**
   * Built in the constructor from the install directory.
   */
  public static IdolServerConfig idolcfg = null;

  public static boolean useIdxFile = false;

  public static int aciConnectionTimeout = 1;

  /** Logger object **/
  static Logger cat =
    Logger.getLogger(IdolIndexMgr.class);

  /**
   * Constructor.
   */
  private IdolIndexMgr() throws DSException {
    joblist = new Vector();

    // Settings are read before idolcfg is built and before the status is first set.
    updateConfigData();

    String dshome = System.getProperty("com.cymelia.docushare.install");
    // If the install property is unset, string concatenation gives the path "null/IDOLServer".
    String idolhome = dshome + "/IDOLServer";
    idolcfg = new IdolServerConfig(idolhome);

    setStatus(1);
  } /* constructor */

  /**
   * Static method to get a IdolIndexMgr object and start it.
   */
  public static IdolIndexMgr getIdolIndexMgr() throws DSException {
    if (mgr == null) {
      mgr = new IdolIndexMgr();
      // The thread starts before status 4 is set here; run sets the same status as it begins.
      mgr.start();
      mgr.setStatus(4);
    }
    return mgr;
  } /* getIdolIndexMgr() */

  /**
   * Get parameters from config file.
   */
  public void updateConfigData () {
    // Each setting replaces its field only when the property is non-null, non-empty and, for
    // numbers, parses; a value such as "90x0" for aciPort is ignored silently and 9000 stays.
    String str = null;
    str =
      IndexServerConfig.getProperty("numberOfIndexingThreads");
    cat.info("IdolIndexMgr.updateConfigData: number of indexing threads from config = " + str);
    if (str != null && str.length() != 0) {
      // A value of 0 makes submit refuse every job, since size 0 < 0 is false.
      try { maxjob = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str = IndexServerConfig.getIndexerProperty("IDOLServerHost");
    cat.info("IdolIndexMgr.updateConfigData: idol server host from config = " + str);
    if (str != null && str.length() != 0) idolServer = str;

    str = IndexServerConfig.getIndexerProperty("FSFServerHost");
    cat.info("IdolIndexMgr.updateConfigData: fsf server host from config = " + str);
    if (str != null && str.length() != 0) fsfServer = str;

    str = IndexServerConfig.getIndexerProperty("aciPort");
    cat.info("IdolIndexMgr.updateConfigData: aci port from config = " + str);
    if (str != null && str.length() != 0) {
      try { iACIPort = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str = IndexServerConfig.getIndexerProperty("ndxPort");
    cat.info("IdolIndexMgr.updateConfigData: ndx port from config = " + str);
    if (str != null && str.length() != 0) {
      try { iNDXPort = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str = IndexServerConfig.getIndexerProperty("fsfPort");
    cat.info("IdolIndexMgr.updateConfigData: fsf port from config = " + str);
    if (str != null && str.length() != 0) {
      try { iFSFPort = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty("timeout");
    cat.info("IdolIndexMgr.updateConfigData: timeout from config = " + str);
    if (str != null && str.length() != 0) {
      try { timeout = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty("fsftimeout");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: fsftimeout from config = " + str);
      try { fsftimeout = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty("waitForFSFJobCompletion");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: waitForFSFJobCompletion from config = " + str);
      // Any non-empty value other than exactly "false" gives true, so "False" or "no" still gives
      // true.
      waitForFSFJobCompletion = (!str.equals("false")) ? true : false;
    }

    str =
      IndexServerConfig.getProperty
      ("maxIndexRetry");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: maxIndexRetry from config = " + str);
      try { maxIndexRetry = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str = IndexServerConfig.getProperty
      ("consecutiveFailedJobsLimit");
    if (str != null && str.length() != 0) {
      // Unlike the other numbers, a parse failure here is logged as an error.
      try { 
	consecfailedjobslimit = Integer.parseInt(str); 
	cat.info("IdolIndexMgr.updateConfigData: setting consecutive failed jobs limit to " + consecfailedjobslimit);
      }
      catch (Exception e) {
	cat.error("IdolIndexMgr: Error parsing consecutive failed jobs limit.");
      }
    }

    str =
      IndexServerConfig.getProperty
      ("maxfsfjobsize");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: maxfsfjobsize from config = " + str);
      try { maxfsfjobsize = Long.parseLong(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty
      ("maxPendingIDOLJobs");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: maxPendingIDOLJobs from config = " + str);
      // Parsed as an int into a long field, so a value above the int range fails and the previous
      // value stays.
      try { maxPendingIDOLJobs = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty
      ("maxGetStatusRetry");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: maxGetStatusRetry from config = " + str);
      try { maxGetStatusRetry = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str =
      IndexServerConfig.getProperty
      ("indexingServiceTimeout");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: indexingServiceTimeout from config = " + str);
      try { indexingServiceTimeout = Integer.parseInt(str); } catch (Exception ie) {}
    }

    str = IndexServerConfig.getProperty
      ("useIdxFile");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: useIdxFile from config = " + str);
      // Only the exact string "true" enables it; any other non-empty value disables it.
      useIdxFile = (str.equals("true")) ? true : false;
    }

    str = IndexServerConfig.getProperty
      ("aciConnectionTimeout");
    if (str != null && str.length() != 0) {
      cat.info("IdolIndexMgr.updateConfigData: aciConnectionTimeout from config = " + str);
      try { 
	aciConnectionTimeout = Integer.parseInt(str);
      }
      catch (Exception ie) {}
    }

    // Logs the values in force, whether taken from config or left at their defaults.
    cat.info("IdolIndexMgr.updateConfigData: idolServer = " + idolServer);
    cat.info("IdolIndexMgr.updateConfigData: fsfServer = " + fsfServer);
    cat.info("IdolIndexMgr.updateConfigData: aciPort = " + iACIPort);
    cat.info("IdolIndexMgr.updateConfigData: ndxPort = " + iNDXPort);
    cat.info("IdolIndexMgr.updateConfigData: fsfPort = " + iFSFPort);
  } /* updateConfigData */

  /**
   * Submit job to the manager.
   */
  public boolean submit(JobData job, Object clientData) {
    // Returns false instead of waiting; with maxjob 1 and one finished job not yet removed by run,
    // a new job is refused and the caller must try again.
    if (joblist.size() < maxjob) {
      IdolIndexJob ijob = new IdolIndexJob(job, clientData);

      /* Add to the joblist */
      joblist.addElement(ijob);
      return true;
    }
    else return false;
  } /* submit() */

  /**
   * Set the stop flag so that the manager thread will stop.
   */
  public void close() {
    // Clearing the list means run never reaches the stop branches that set jobs to status 8 or 9
    // for the jobs dropped here.
    if (cat.isDebugEnabled()) cat.debug("IdolIndexMgr.close is called...");

    /* set the stop flag so that IdolIndexMgr stops */
    stop = true;

    /* empty the job list */
    joblist.clear();
    if (cat.isDebugEnabled()) cat.debug("IdolIndexMgr is closed.");
  } /* close() */

  /**
   * Implementation of Thread.run() method.
   * Submit jobs to IDOL/FSF and monitor their execution.
   */
  public void run () {
    setStatus(4);
    // Local to this run, so the limit exceeded report goes to IndexServerImpl at most once per
    // run.
    boolean setException = false;
    stop = false;
    IdolIndexJob job = null;
    boolean action = false;

    cat.info("IdolIndexMgr.run called...***");
    try {
      for (;;) {
        if (stop) {
          setStatus(9);
          return;
        }

        try {
          if (joblist.size() > 0) {
            ListIterator lit = joblist.listIterator();
            if (lit != null) {
              while (lit.hasNext()) {

                job = (IdolIndexJob)lit.next();
                // Null entries are dropped so the casts and calls below never see them.
                if (job == null) {
                  lit.remove();
                  continue;
                }

                // A finished job is removed, its exception copied to the JobData and its handles
                // sent to recovery; a success resets the failure count.
                if (job.isDone()) {
                  lit.remove();

                  if (job.getException() != null) {
                    job.job.setException(job.getException ());
                    
                    // When reportAllErrors is set, a failure neither adds to nor resets the
                    // consecutive count.
                    if(!job.job.reportAllErrors)  {
                      /* Increment consecutive failed jobs count */
                      incrementConsecutiveFailedJobsCount();
                    }

                    /* submit to recovery */
                    submitToRecovery(job);

                  } else {

                    /* reset consecutive failed jobs count */
                    resetConsecutiveFailedJobsCount();
                  }

                  // Result fields are copied back before the wrapper is closed.
                  job.job.indexedCount = job.indexedCount;
                  job.job.setStatus(job.getStatus());

                  try {job.close();} catch (Exception je) {}
                  job = null;
                  action = true;
                }
                else {
                  // A job at status 1 is started unless stopping, when it only gets status 9 and
                  // stays in the list.
                  if (job.getStatus() == 1) {
                    if (stop) {
                      job.setStatus(9);
                      action = true;
                    }
                    else {
                      /* Start this job. */
                      job.setStatus(4);
                      // The JobData status is set too, so its holder sees the job as running
                      // before it starts.
                      job.job.setStatus(4);
                      job.start  ();
                      action  = true;
                    }
                  }
                  else if (job.getStatus() == 4) {
                    // On stop a running job is closed and dropped with status 8; its JobData
                    // status is not updated here.
                    if (stop) {
                      job.setStatus(8);
                      try {job.close();} catch (Exception je) {}
                      lit.remove();
                      job = null;
                      action  = true;
                    }
                    else if (job.timedOut()) {
                      /** Job times out. Cancel the job in IDOL/FSF */
                      try { job.interrupt(); } catch (Exception ie) {}
                      job.cancelJob();
                      cat.info("***IdolIndexMgr.run: Job timed out; thread = " +  job.threadname +
                               "; first handle = " + job.job.firstHandle);
                      job.exp = new DSException(
                             DSException.TIMED_OUT,
                             "Job timed out.");

                      action  = true;
                      /* Resubmit this job for metadata only indexing. */
                      /* Add this job to recovery list right away. */
                      submitToRecovery(job);
                      
                      cat.info("***IdolIndexMgr.run: job.resubmitted = " + job.resubmitted);
                      // First timeout: the job is replaced at the same spot by a metadata-only
                      // copy marked resubmitted; ListIterator.add puts it before the cursor, so it
                      // is first visited on the next pass.
                      if (!job.resubmitted) {
                        /* The job times out for the first time. */
                        /* The job is resubmitted for metadata only indexing. */
			cat.info("***IdolIndexMgr.run: Re-submitting job for metadata only indexing...");
			IdolIndexJob newjob = 
			  new IdolIndexJob(job.job, job.clientData);
			newjob.indexmetadataonly = true;
			newjob.resubmitted = true;
			lit.remove();
			lit.add (newjob);

			try {job.close();} catch (Exception je) {}
			job = null;

                      }
                      else {
                        /* this job timed out and has been resubmitted */
                        lit.remove();
			// Second timeout: the resubmitted job ends with status 9 and its exception, count and
			// status are copied to the JobData.
			job.setStatus(9);
			job.exp = new DSException(
			 DSException.TIMED_OUT,
				"Job timed out.");
			job.job.setException (job.getException ());
			  job.job.indexedCount = job.indexedCount;
			  job.job.setStatus(job.getStatus());
			  
			  try {job.close();} catch (Exception je) {}
			  job = null;

			
                      }
                    }
                  } 
                } 

                /* check if job failure limit is reached, if so shut down the server once */
                if (consecfailedjobslimit >  0  && consecfailedjobs >= consecfailedjobslimit) {
                  if(!setException) {
                    cat.error("****** IdolIndexMgr.run: Consecutive failed jobs limit is reached." +
                              " Calling the monitor to stop the server...");
                    IndexServerImpl.setException(new DSException(DSException.INTERNAL_ERROR, "****** IdolIndexMgr.run: Consecutive failed jobs limit is reached. Calling the monitor to stop the server..."));
                    setException = true;
                  }
                }
              }
            } 
          } 
        }catch (Exception ea) {
          // An exception in one pass is logged and the loop goes on with the next pass.
          cat.error("IdolIndexMgr.run: Caught Exception: " + ea + "; " + ea.getMessage());

        }
        // Sleeps 50 ms once action has been set, otherwise mswait, so the loop does not spin.
        if (action) {
          try {Thread.sleep(50);} catch (Exception ie) {}
        }
        else {
          try {Thread.sleep(mswait);} catch (Exception ie) {}
        }
      } 
    } catch (Exception e) {
      // Records the exception so getException can report why the loop ended.
      setStatus(9);
      cat.error("IdolIndexMgr.run: Exception caught: " + e.getMessage());
      exp = new DSException(DSException.CAUGHT_EXCEPTION,
                            "IdolIndexMgr.run: Exception caught: ", e);
    }
  } /* run() */

  /**
   * Set status of IDOL index manager.
   * @param stat int
   */
  public synchronized void setStatus(int stat) {
    status = stat;
  } /* setStatus() */

  /**
   * Get the internal exception (if any) causing the status to be
   * set to STOPPED.
   * @return Exception DSException
   */
  public Exception getException () {
    return exp;
  } /* getException() */

  /**
   * Increment the consecutive failed job count (synchronized).
   */
  private synchronized void incrementConsecutiveFailedJobsCount() {

    // The disableJobFailureCounting setting is read on each call, default false, so it can be
    // changed while the server runs.
    if(!IndexServerConfig.isEnabled ("disableJobFailureCounting", false)) {
    
      consecfailedjobs++;
      cat.info("*** IdolIndexMgr.incrementConsecutiveFailedJobsCount: consecfailedjobs = " + consecfailedjobs + "  ***");

    }
    else {

      cat.info("*** IdolIndexMgr.incrementConsecutiveFailedJobsCount: ignored.");
    }

  } /* incrementConsecutiveFailedJobsCount() */

  /**
   * Reset the count of consecutive failed jobs (synchronized).
   */
  private synchronized void resetConsecutiveFailedJobsCount() {

    consecfailedjobs = 0;
    if (cat.isDebugEnabled())
       cat.debug("*** IdolIndexMgr.resetConsecutiveFailedJobsCount: consecfailedjobs is reset to zero.");
  } /* resetConsecutiveFailedJobsCount */

  /**
   * Submit handles in the job to the recovery list. A failure is logged, not thrown, so the
   * caller's handling of the job goes on.
   * @param job IdolIndexJob
   */
  private void submitToRecovery (IdolIndexJob job) {

    DSSession session = null;
    Date now = new Date();

    // Needs a non-null exception on the job; both callers in run set one or check for it first.
    Vector ents = job.job.entries;
    Exception e = job.getException();

    try {
      // When isDSServerRW reports false nothing is recorded and no session is opened.
      if (!IndexServerImpl.getServer().isDSServerRW()) {
        return;
      }

      session = IndexUtil.createNewSession2();

      for (int j = 0; j < ents.size(); j ++) {
        JobEntry ent = (JobEntry) ents.elementAt(j);

        // Each entry has its own catch, so one failed add does not stop the rest.
        try {
            cat.info("IdolIndexMgr.submitToRecovery: adding " + ent.dshandle.toString() + " to recovery list...");
            ((DSAdminSession) session).indexRecoveryAdd(ent.dshandle, e.getMessage(), e.toString(), now);
        }
        catch(Exception re) {
          cat.error("IdolIndexMgr.submitToRecovery: Error adding " + ent.dshandle.toString() + " to recovery list: " + re);
        }

      }
      // If the session fails partway outside the per-entry catch, it is not closed.
      session.close();
      session = null;
    }
    catch (Exception e2) {

      cat.error("IdolIndexMgr.submitToRecovery: Caught exception: " + e2);
    }
  }

  /**
   * Each element must be a Map with String "handle" and "error" values; the handle string is
   * turned into a DSHandle.
   */
  public void submitToRecovery (Vector data) {

    String error;
    String handle;
    Map map;
    Exception e;
    Date now = new Date();
    DSSession session = null;

    // Null or empty input returns before any session is opened.
    if (data == null || data.size() == 0)
      return;

    try {

      if (!IndexServerImpl.getServer().isDSServerRW()) {
        return;
      }

      session = IndexUtil.createNewSession2();

      // One try covers the whole loop, so the first failed add skips the remaining entries.
      for (int i = 0; i < data.size(); i ++) {

        map = (Map) data.elementAt(i);
      
        handle = (String)map.get("handle");
        error = (String)map.get("error");

        // Wrapping the error keeps message and toString in the same form as the job version, e.g.
        // "java.lang.Exception: " followed by the error.
        e = new Exception(error);
        cat.info("IdolIndexMgr.submitToRecovery: adding " + handle + " to recovery list...");

        ((DSAdminSession) session).indexRecoveryAdd(new DSHandle(handle), e.getMessage(), e.toString(), now);

      }

    }  catch(Exception re) {

      cat.error("IdolIndexMgr.submitToRecovery: Error submitting to recovery list: " + re);
    }


    // Runs after success or failure; if the session was never made, the close fails inside its own
    // catch.
    try {session.close();} catch (Exception ce) {}
    session = null;
  }

  /**
   * Check if the handle given has a parent that is pending in the
   * idol manager.
   * @param handle String
   * @return boolean
   */
  public boolean isAheadPending (String handle, IdolIndexJob myjob) {

    // Fewer than two jobs means none can be ahead of myjob.
    if (joblist.size() <= 1)
      return (false);

    // indexOf finds myjob by equals; a job not in the list or at position 0 has nothing ahead.
    int myindex = joblist.indexOf(myjob);
    if ((myindex == -1) || (myindex == 0))
      return (false);

    IdolIndexJob job;

    // Only jobs before myjob are scanned; with the list A, B, C and myjob C, only A and B are
    // checked for the handle.
    for (int i=0; i< myindex; i++) {

      job = (IdolIndexJob) joblist.elementAt (i);
      if (job.containsHandle (handle))
        return (true);
    }

    return (false);

  } /* isAheadPending */

} /* class IdolIndexMgr */
