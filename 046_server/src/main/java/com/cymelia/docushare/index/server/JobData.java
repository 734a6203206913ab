package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.index.server.autonomy.DocumentEnvelope;
import com.cymelia.docushare.index.server.autonomy.DocumentIdx;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is a container class storing data for a job. Get data is called for
 * each job (an instance of this class).
 */

public class JobData extends Thread {

  /**
   * The status values are ordered, and setStatus only moves forward. Any new state must be
   * numbered by where it falls in the lifecycle.
   */
  public static final int NOT_READY = 0;
  public static final int READY = 1;
  public static final int GETTINGDATA = 2;
  public static final int HASDATA = 3;
  public static final int RUNNING = 4;
  public static final int DONE = 7;
  public static final int STOPPING = 8;
  public static final int STOPPED = 9;

  public static final int NONE = 0;
  public static final int INDEX = 1;
  public static final int DELETE = 2;

  /** vector of JobEntry objects */
  public Vector entries = null;

  /** operation */
  public int operation = 0;

  /** the starting index (or "chunkStart") for this instance
   * of Document data objects. 0 means beginning of the entries queue.
   */
  public int chunkstart = 0;

  /**
   * This value is true when all entries in this job are for the same
   * class name.
   */
  public boolean sameClass = false;

  /* Status of this job */
  private int status = 0;

  /** Any exception will be logged here */
  private Exception exp = null;

  /** Track the start time of when get data is started */
  public long starttime = 0;

  /** The class name if sameClass is true. */
  public String classname = null;

  /** Number of indexed entries */
  public int indexedCount = 0;

  /** The Index Session ID */
  public Long sid = null;

  /**
   * A flag indicating that this job is checked for timing out
   * or force indexing on it.
   */
  public boolean checked = false;

  /**
   * Written by stopIt from another thread and polled by run. The flag is not volatile, so the poll
   * is best-effort.
   */
  private boolean stop = false;

  /** Get Data object to fetch data for indexing */
  private ObjectsData objdata = null;

  /** Value of first handle (to be used in error messages) */
  public String firstHandle = null;

  /** Report all errors. */
  public boolean reportAllErrors = false;

  static Logger cat = Logger.getLogger(JobData.class);

  /**
   * Create a job entry
   *
   * @param entries Vector of JobEntry objects
   * @param op operation (INDEX or DELETE)
   * @throws DSException if vector is empty
   */
  public JobData(Vector entries, int op)
  throws DSException {
    this(entries, op, 0, false, null, false);
  }

  /**
   * Create a job entry
   *
   * @param entries Vector of JobEntry objects
   * @param op operation (INDEX or DELETE)
   * @throws DSException if vector is empty
   */
  public JobData(Vector entries, int op, int chunkstart, boolean sameClass)
  throws DSException {
    this(entries, op, chunkstart, sameClass, null, false);
  }

  /**
   * Create a job entry
   *
   * @param entries Vector of JobEntry objects
   * @param op operation (INDEX or DELETE)
   * @throws DSException if vector is empty
   */
  public JobData(Vector entries, int op, int chunkstart, boolean sameClass,
                 Long sid)
  throws DSException {
    this(entries, op, chunkstart, sameClass, sid, false);
  }

  /**
   * Create a job entry
   *
   * @param entries Vector of entries
   * @param op operation (INDEX or DELETE)
   * @throws DSException if vector is empty
   */
  public JobData(Vector entries, int op, int chunkstart, boolean sameClass,
                 Long sid, boolean reportAllErrors)
  throws DSException {
    // The entries must be non-empty, because firstElement() below would otherwise fail. The first
    // entry must also have a non-null dshandle.
    if ((entries == null) || (entries.size() == 0)) {
      throw new DSException (DSException.INVALID_DATA,
                             "No entries.");
    }
    this.entries = entries;
    this.operation = op;
    this.chunkstart = chunkstart;
    this.sameClass = sameClass;
    this.sid = sid;
    this.reportAllErrors = reportAllErrors;
    if (sameClass) {
      // Only the first entry's class is recorded. The caller is trusted that sameClass really
      // holds for all of them.
      classname = ((JobEntry)entries.firstElement()).dshandle.getClassName();
    }

    starttime = System.currentTimeMillis();
    firstHandle = ((JobEntry)entries.firstElement()).dshandle.toString();
    setStatus(READY);
  }

  /**
   * Get data for indexing
   */
  @Override
  public void run() {
    if (cat.isDebugEnabled()) {
      cat.debug("JobData.run: Started...***");
    }

    IndexServerImpl.timeToGetDataStart (Thread.currentThread().getName());
    // Reset here so the timeout measures time spent getting data, not time spent waiting in the
    // queue.
    starttime = System.currentTimeMillis();
    setStatus(GETTINGDATA);
    try {
      // DELETE jobs (and any other operation) fetch nothing and go straight to HASDATA.
      if (operation == INDEX) {
        long t0 = System.currentTimeMillis();
        objdata = new ObjectsData(entries, sameClass);
        // Checked once before the fetch. Later stops are passed through objdata.stop, which stopIt
        // sets.
        if (stop) {
          setStatus(STOPPED);
          IndexServerImpl.timeToGetDataEnd (Thread.currentThread().getName(),entries.size());
          return;
        }
        objdata.getData();
        objdata.close();
        objdata = null;
        long t1 = System.currentTimeMillis();

        if (IndexServerConfig.isEnabled("timing")) {
          cat.info("JobData.getData: Time to get data = " + (t1-t0) +
                              " ms., count = " + entries.size());
        }
      }
      // STOPPED ranks above HASDATA, so a stop that came during the fetch wins. setStatus would
      // reject a move back from STOPPED anyway.
      setStatus(stop ? STOPPED : HASDATA);
      if (cat.isDebugEnabled()) {
        cat.debug("JobData.run: Get data is " +
                            (stop ? "stopped." : "done."));
      }
    } catch (Exception e) {
      cat.error("JobData.run: Error getting data. " +
                          "Chunk start = " + chunkstart + ", size = " +
                          entries.size() + ", Exception: " + e.getMessage());
      cat.error("JobData: Error getting data for the following " +
                          "handle(s): " + getStringHandles());
      exp = e;
      // A failed fetch puts every handle in the job on the recovery list before the job is marked
      // STOPPED.
      submitToRecovery(e);
      setStatus(STOPPED);
      cat.info("JobData.run: Stopped.");
    }
    IndexServerImpl.timeToGetDataEnd (Thread.currentThread().getName(),entries.size());
  }

  /**
   * Add this job to the JobDataMgr
   *
   * @throws DSException on error
   */
  public void submit() throws DSException {
    // This polls every 100 ms with no upper limit, so the caller blocks until the manager has a
    // free slot.
    while (!JobDataMgr.getJobDataMgr().hasAvailableSlot2()) {
      try {
        Thread.sleep(100);
      } catch (Exception te) { }
    }
    JobDataMgr.getJobDataMgr().add2(this);
  }

  /**
   * Check if all done
   *
   * @return a boolean
   */
  public boolean isDone() {
    return (((status == DONE) || (status == STOPPED)) ? true : false);
  }

  /**
   * Check if this job has timed out while getting data.
   *
   * @return a boolean
   */
  public boolean timedOut() {
    // Only jobs still in GETTINGDATA can time out. For example, a timeout of 10 minutes becomes
    // 600000 ms after starttime.
    if ((status == GETTINGDATA) && ((System.currentTimeMillis() - starttime) >
                                    (JobDataMgr.timeout * 60 * 1000))) {
      cat.error("JobData: This job starting with " + firstHandle + "; " +
                          "chunk(" + chunkstart + " - " +
                          (chunkstart + entries.size()) +
                          ") has timed out while getting data.****");
      return true;
    }
    return false;
  }


  /**
   * Close this object
   */
  public void close() {
    if (cat.isDebugEnabled()) {
      cat.debug("JobData.close() called...");
    }
    // Safe to call more than once, because each field is null-checked and then cleared. After
    // close, getCount would throw.
    if (objdata != null) {
      objdata.close();
      objdata = null;
    }
    if (entries != null) {
      for (int i = 0; i < entries.size(); i++) {
        JobEntry ent = (JobEntry)entries.elementAt(i);
        if (ent != null) {
          ent.close();
        }
        ent = null;
      }
      entries.clear();
      entries = null;
    }
    sid = null;
    exp = null;
    classname = null;
    firstHandle = null;
    // This writes the field directly, bypassing setStatus, which would never let status fall back
    // to 0.
    status = 0;
  }

  /**
   * Get the string of handles (comma delimited) for this job
   *
   * @return string representation of handles for this job
   */
  public String getStringHandles() {

    if ((entries == null) || (entries.size() == 0)) {
      return null;
    }

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < entries.size(); i++) {
      JobEntry vent = (JobEntry)entries.elementAt(i);
      if ((vent != null) && (vent.dshandle != null)) {
        buf.append(vent.dshandle.toString() + ", ");
      }
    }
    // This trims the trailing ", ". For example, "a, b, " becomes "a, b". It returns null when no
    // entry had a handle.
    if (buf.length() > 2) {
      return buf.substring(0, buf.length()-2);
    }
    else {
      return null;
    }
  }

  /**
   * Get any exceptions thrown during data fetching or this
   * job's processing
   * 
   * @return Exception Any exceptions thrown during data fetching or this job's processing
   */
  public Exception getException() {
    return exp;
  }

  /** 
   * Set the exception
   * 
   * @param exception The exception
   */
  public void setException(Exception exception) {
    this.exp = exception;
  }

  /**
   * Get count of objects in this job.
   * 
   * @return count The number of objects
   */
  public int getCount() {
    return entries.size();
  }
  
  /** 
   * Get the indexed count
   * 
   * @return The number of indexed objects
   */
  public int getIndexedCount() {
    return indexedCount;
  }
  
  /**
   * Get the chunk start
   * 
   * @return chunkstart The chunk start
   */
  public int getChunkStart() {
    return chunkstart;
  }
  
  /** 
   * Get the status
   * 
   * @return status The status
   */
  public int getStatus() {
    return status;
  }
  
  /** Stop this */
  public void stopIt() {
    stop = true;
    if (objdata != null) {
      objdata.stop = true;
    }
  }
  
  /**
   * Set the status
   * 
   * @param stat The status
   */
  public void setStatus(int stat) {
    // Status only ever increases. For example, after STOPPED (9) a late call with HASDATA (3) is
    // ignored and only logged.
    if (stat > status) {
      if (cat.isDebugEnabled()) {
        cat.debug("*** JobData.setStatus: Setting status to " +
                            stat + ";previous status is " + status);
      }
      status = stat;
    } else {
      if (cat.isDebugEnabled()) {
        cat.debug("*** JobData.setStatus: Called with stat = " + stat +
                            " but current status is " + status);
      }
    }
  }

  /**
   * Clear the clientData from all entries right away.
   */
  private void clearEntriesClientData() {

    if ((entries == null) || (entries.size() == 0)) {
      return;
    }

    JobEntry ent = null;

    for (int i = 0; i < entries.size(); i++) {
      ent = (JobEntry)entries.elementAt(i);
      if ((ent == null) || (ent.clientData == null)) {
        continue;
      }

      // Only these two clientData types are closed and cleared. Other types are left attached to
      // the entry.
      if (ent.clientData instanceof DocumentIdx) {
        ((DocumentIdx)ent.clientData).close();
        ent.clientData = null;
      } else if (ent.clientData instanceof DocumentEnvelope) {
        ((DocumentEnvelope)ent.clientData).close();
        ent.clientData = null;
      }
    }

  }

  /**
   * Add the handles to the recovery list
   * <p>
   * This method is called in this class (from run()) to add the document handles
   * to the recovery list.
   *
   * @param ex the exception
   */
  public void submitToRecovery(Exception ex) {
    Date now = new Date();
    DSSession session = null;
    try {
      // If creating the session fails, session stays null. The close below then throws, and that
      // exception is swallowed.
      session = IndexUtil.createNewSession2();
      // One failing add stops the loop, so the remaining handles are not recorded. The error is
      // only logged.
      for (int i=0; i < entries.size(); i++) {
        JobEntry entry = (JobEntry)entries.elementAt(i);
        cat.info("JobData.submitToRecovery: adding " +
                           entry.dshandle.toString() + " to recovery list...");
        ((DSAdminSession)session).indexRecoveryAdd(entry.dshandle,
                                "Error getting data: " + ex.getMessage(),
                                ex.toString(),
                                now);
      }
    } catch (Exception re) {
      cat.error("JobData.submitToRecovery: Error submitting " +
                                    "to recovery list: " + re + ": " + re.getMessage());
    }
    try {
      session.close();
    } catch (Exception ce) { }
    session = null;
  }
}
