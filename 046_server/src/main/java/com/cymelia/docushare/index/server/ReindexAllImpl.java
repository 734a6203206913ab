/*
 * Keeps one ReindexAll job and its progress in static fields, and gates control calls by a numeric
 * state. init resets all counters and builds the job. startJob, pause, go and stopJob each check
 * the state before acting on the job, with pause moving state 2 to 3 and go moving 3 back to 2.
 * getStatus copies the fields into a status object, and close stops and drops the job so init can
 * be called again. An optional XStatusUpdate callback is started with the job and closed through
 * closeCallback.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Singleton that controls the ReindexAll job and reports its status.
 */

public class ReindexAllImpl {

    private static ReindexAllImpl xall = null;
    /**
     * Static and non-null from init until close. While it is set, init refuses to create another
     * job.
     */
    private static ReindexAllJob job = null;
    /**
     * Public and static, so it can be changed from outside this class. startJob refuses 0, 2 and
     * 5, pause needs 2, go needs 3, and stopJob does nothing in 0, 4 or 5.
     */
    public static int state = 0;
    public static String classname = null;
    public static int start = 0;
    public static int last = 0;
    public static int totalObjCount = 0;
    public static int classIxCount = 0;
    public static int totalClassObjCount = 0;
    public static int totalIxCount = 0;
    public static Exception ve = null;
    public static Date started = null;
    public static Date ended = null;
    /**
     * A single object reused by every getStatus call, so every caller receives the same instance,
     * cleared and refilled each time.
     */
    private static DSReindexAllStatus stat = null;
    public static XStatusUpdate cb = null;
    static Logger cat = Logger.getLogger(ReindexAllImpl.class);

    public ReindexAllImpl() {
        super();
        // The constructor is public and replaces the shared stat object each time an instance is
        // created.
        stat = new DSReindexAllStatus();
    }

    public static ReindexAllImpl getReindexAllImpl() {
        if (xall == null) xall = new ReindexAllImpl();
        return xall;
    }

    public void init(int chunkSize, XStatusUpdate cb) throws DSException {
        init(chunkSize, cb, null);
    }

    public void init(int chunkSize, XStatusUpdate cb, Object data) throws DSException {
        if (job != null) {
            cat.error("ReindexAllImpl.init: Job exists. Close first before calling init.");
            throw new DSException(DSException.REINDEXALL_JOB_EXISTS,
                                  "ReindexAllImpl.init: Job exists. Close first before calling init.");
        }
        // All progress fields are reset before the job is built, so getStatus does not report
        // figures from an earlier run.
        state = 0;
        classname = null;
        start = 0;
        last = 0;
        totalObjCount = 0;
        classIxCount = 0;
        totalClassObjCount = 0;
        totalIxCount = 0;
        ve = null;
        started = null;
        ended = null;
        ReindexAllImpl.cb = cb;
        job = new ReindexAllJob(chunkSize, data);
        job.init();
    }

    public void startJob() throws DSException {
        cat.debug("ReindexAllImpl.startJob called...");
        if (job == null) {
            cat.error("ReindexAllImpl.startJob: No job to start.");
            throw new DSException(DSException.CANNOT_START_JOB, "ReindexAllImpl.startJob: No job to start.");
        }
        // After init sets state to 0, this check rejects startJob until state has been set to
        // another value.
        if (state == 0 || state == 2 || state == 5) {
            cat.error("ReindexAllImpl.startJob: Cannot start job. Invalid state.");
            throw new DSException(DSException.CANNOT_START_JOB,
                                  "ReindexAllImpl.startJob: Cannot start job. Invalid state.");
        }
        cat.debug("ReindexAllImpl.startJob: calling job.start().");
        job.start();
        // A failing callback start is only logged, because the job has already been started at
        // this point.
        try {
            if (cb != null) cb.start();
        } catch (Exception e) {
            cat.error("ReindexAllImpl.startJob: Error starting callback: " + e.getMessage());
        }
    }

    public void stopJob() {
        if (job == null) return;
        // Returns quietly with no job or in states 0, 4 or 5. Otherwise it stops the job and
        // closes the callback with status 4.
        if (state == 0 || state == 4 || state == 5) return;
        job.stopJob();
        this.closeCallback(4, null);
    }

    public void pause() throws DSException {
        if (job == null) {
            cat.error("ReindexAllImpl.startJob: No job to pause.");
            throw new DSException(DSException.CANNOT_PAUSE_JOB, "ReindexAllImpl.pause: No job to pause.");
        }
        if (state != 2) {
            cat.error("ReindexAllImpl.pause: Cannot pause job. Invalid state.");
            throw new DSException(DSException.CANNOT_PAUSE_JOB,
                                  "ReindexAllImpl.pause: Cannot pause job. Invalid state.");
        }
        job.pause();
        state = 3;
    }

    public void go() throws DSException {
        if (job == null) {
            cat.error("ReindexAllImpl.startJob: No job to go.");
            throw new DSException(DSException.CANNOT_START_JOB, "ReindexAllImpl.go: No job to resume.");
        }
        if (state != 3) {
            cat.error("ReindexAllImpl.go: Cannot resume job. Invalid state.");
            throw new DSException(DSException.CANNOT_RESUME_JOB,
                                  "ReindexAllImpl.go: Cannot resume job. Invalid state.");
        }
        job.go();
        state = 2;
    }

    public DSReindexAllStatus getStatus() {
        stat.clear();
        stat.put("currentClassname", classname);
        stat.put("totalObjCount", new Integer(totalObjCount));
        stat.put("totalClsObjCount", new Integer(totalClassObjCount));
        stat.put("totalIxObjCount", new Integer(totalIxCount));
        stat.put("ixClsObjCount", new Integer(classIxCount));
        stat.put("currentChunkStartIndex", new Integer(start));
        stat.put("currentChunkLastIndex", new Integer(last));
        stat.put("state", new Integer(state));
        stat.put("startDate", started);
        stat.put("endDate", ended);
        // The error message reports a missing job first; otherwise it gives the message of the
        // last recorded exception, or null if none.
        stat.put("errorMsg",
                 (job == null ? "No ReindexAll Job submitted."
                             : (ve == null ? null : ve.getMessage())));
        return stat;
    }

    public void close() {
        if (job != null) {
            stopJob();
            job = null;
        }
    }

    /**
     * cb is cleared after a successful close, so repeated calls do nothing. If cb.close throws,
     * the exception is swallowed and cb stays set.
     */
    public synchronized void closeCallback(int stat, Exception ex) {
        try {
            if (cb != null) {
                cb.close(stat, ex);
                cb = null;
            }
        } catch (Exception e) {
        }
    }

}
