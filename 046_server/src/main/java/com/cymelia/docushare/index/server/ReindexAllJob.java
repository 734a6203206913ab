/*
 * Runs a full reindex as a background thread. init opens a counting session, puts the repository's
 * classes into processing order and computes the expected object total. run then walks that order,
 * creating one ClassIndexJob per class and calling its process method, and optimizes the index at
 * the end. The pause and stop flags, the counters, the status and the counting session are all
 * static, so the static helpers updateStatus, pauseProcessing and incrementTotalIxCount act on
 * whichever job was set up last, and they copy their values into the ReindexAllImpl singleton.
 * init must run before start, because run stops at once while the session or class list is null.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventRemainingCapacity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Extends Thread, so the caller runs the job with start(). Stopping works through the shared stop
 * flag, which is checked between classes.
 */
public class ReindexAllJob extends Thread {

    /**
     * Static counting session, used for instance counts and for the indexing queue capacity check.
     * init opens it and close releases it; each class job gets its own separate session.
     */
    private static DSSession session = null;
    /**
     * This list and baseclasses are parallel: index i holds a class name here and that class's
     * original class name there, and run reads both at the same index.
     */
    private Vector classes = null;
    private Vector baseclasses = null;

    /**
     * Expected number of objects to index, set by init. It is reported as the overall denominator
     * in each status update.
     */
    private static int totalObjCount = 0;
    /**
     * Running count of indexed objects. updateStatus and incrementTotalIxCount add to it, and run
     * also adds the full count of each class it skips when resuming.
     */
    private static int totalIxCount = 0;
    /**
     * Last recorded error. If it is non-null when the class loop ends, the run is reported as
     * STOPPED instead of done.
     */
    private static Exception ve = null;
    private static boolean pause = false;
    private static boolean stop = false;
    private static int status = XStatus.NOT_READY;
    public static final int defaultChunkSize = 500;
    public static int chunkSize = 0;
    private static String defaultLocale;
    /**
     * Single shared monitor for updateStatus, so concurrent status updates from any job are
     * serialized.
     */
    private static Boolean locked = new Boolean(false);
    /**
     * Holds the ClassIndexJob that is currently processing, so that stopJob, called from another
     * thread, can close it.
     */
    private Vector cache = null;
    public static boolean indexAllVersions = false;
    /**
     * Percentage of the indexing queue limit above which pauseProcessing reports a pause.
     */
    public static int indexingQThreshold = 30;
    /**
     * When set, run skips every class listed before this handle's class and counts those classes
     * as already indexed.
     */
    public static DSHandle startingHandle = null;
    /**
     * Settings map, handed unchanged to each ClassIndexJob.
     */
    private Map data = null;
    static Logger cat = Logger.getLogger(ReindexAllJob.class);

    public ReindexAllJob(int chunkSz) throws DSException {
        this(chunkSz, null);
    }

    /**
     * Chunk size rule: a positive argument wins. Otherwise the chunkSize property is used if it
     * parses to a positive number, and 500 is used if not. For example, chunkSz 0 with the
     * property "200" gives 200, and with "abc" or "-5" it gives 500.
     */
    public ReindexAllJob(int chunkSz, Object mydata) throws DSException {
        if (chunkSz > 0) {
            chunkSize = chunkSz;
        } else {
            chunkSize = defaultChunkSize;
            if (IndexServerConfig.hasProperty("chunkSize")) {
                String cs = IndexServerConfig.getProperty("chunkSize");
                if (cs != null && cs.length() != 0) {
                    int sz = 0;
                    try {
                        sz = Integer.parseInt(cs);
                    } catch (Exception e) {
                        //ignore
                    }
                    if (sz > 0) {
                        chunkSize = sz;
                    }
                }
            }
        }

        if (mydata == null) {
            data = new HashMap();
        } else {
            // mydata must be a Map or this cast throws. The map is kept by reference, so close
            // later clears the caller's own map.
            data = (Map) mydata;
        }

        startingHandle = (DSHandle) data.get("startingHandle");
        indexAllVersions = IndexServerConfig.isEnabled("indexAllVersions");

        // A missing or non-numeric property leaves the static value as it was, which is 30 unless
        // an earlier job changed it.
        String str = IndexServerConfig.getProperty("indexingQThreshold");
        if (str != null && str.length() != 0) {
            try {
                indexingQThreshold = Integer.parseInt(str);
            } catch (Exception ie) {
                /* ignore */
            }
        }
    }

    /**
     * Resets the shared state, then classifies classes. Object is skipped and Rendition-based
     * classes are only counted. Version-based classes are counted, and queued only when
     * indexAllVersions is set. Document-based classes are counted and queued. All other classes
     * are queued first, in the order the session returns them.
     */
    public void init() throws DSException {
        session = null;
        classes = null;
        totalObjCount = 0;
        totalIxCount = 0;
        ve = null;
        pause = false;
        stop = false;
        status = XStatus.NOT_READY;
        baseclasses = null;
        cache = null;

        try {
            IndexUtil.getIndexUtil();
            session = IndexUtil.createNewSession();
            defaultLocale = IndexServerConfig.getProperty("defaultLocale");
            cache = new Vector();

            DSClass[] cls = session.getDSClasses();
            classes = new Vector();
            baseclasses = new Vector();
            String classname = null;
            String baseclsname = null;
            int totalRenditionCount = 0;
            int totalVersionCount = 0;
            int totalDocumentCount = 0;
            // Document and Version classes are gathered here and appended after all other classes,
            // so they are processed last.
            Vector clslast = new Vector();
            Vector bclslast = new Vector();
            for (int i = 0; i < cls.length; i++) {
                classname = cls[i].getName();
                baseclsname = cls[i].getOriginalClassName();
                if (classname.equals("Object")) {
                    continue;
                } else if (baseclsname.equals("Rendition")) {
                    totalRenditionCount += session.getInstanceCount(classname, true);
                    continue;
                } else if (baseclsname.equals("Version")) {
                    totalVersionCount += session.getInstanceCount(classname, true);
                    if (indexAllVersions) {
                        clslast.addElement(classname);
                        bclslast.addElement(baseclsname);
                    }
                    continue;
                } else if (baseclsname.equals("Document")) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ReindexAllJob.init: calling getInstanceCount for " + classname + "...");
                    }
                    totalDocumentCount += session.getInstanceCount(classname, true);
                    clslast.addElement(classname);
                    bclslast.addElement(baseclsname);
                    continue;
                } else {
                    classes.addElement(classname);
                    baseclasses.addElement(baseclsname);
                }
            } //for

	    	if(cat.isDebugEnabled()) {
				cat.debug("ReindexAllJob.init: calling getInstanceCount(null) and  getDeletedObjectCount()...");
			}
            // Worked example: 1000 instances minus 50 deleted gives 950. Subtracting 100
            // renditions leaves 850, and subtracting 30 versions when versions are not indexed
            // leaves 820 as the total.
            int totaldbcount = session.getInstanceCount(null) - session.getDeletedObjectCount();
			
			if(cat.isDebugEnabled()) {
				cat.debug("ReindexAllJob.init: back from getInstanceCount(null).");
			}
            totalObjCount = totaldbcount - totalRenditionCount;
            if (!indexAllVersions) {
                totalObjCount = totalObjCount - totalVersionCount;
            }
            classes.addAll(clslast);
            baseclasses.addAll(bclslast);
            ReindexAllImpl.getReindexAllImpl();
            status = XStatus.READY;
            ReindexAllImpl.state = XStatus.READY;
            stop = false;
            pause = false;
        } catch (Exception e) {
            // On any failure the counting session is closed, the state becomes STOPPED in both
            // places, and the error is rethrown as a DSException that carries the original
            // message.
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (Exception ex) {
                    session = null;
                }
            }
            ReindexAllImpl.getReindexAllImpl();
            status = XStatus.STOPPED;
            ReindexAllImpl.state = XStatus.STOPPED;
            cat.error("ReindexAllJob.init: Caught Exception : " + e.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION, "ReindexAllJob.init: Caught Exception : " + e.getMessage());
        }
    }

    /**
     * Processes each queued class in turn, honouring the starting handle and the stop flag. It
     * then optimizes the index and reports the outcome to ReindexAllImpl's close callback.
     */
    public void run() {
        if (cat.isDebugEnabled()) {
            cat.debug("ReindexAllJob.run called...");
        }
        try {
            ReindexAllImpl.getReindexAllImpl();
            ReindexAllImpl.started = new Date();
            long t1 = System.currentTimeMillis();
            if (session == null || classes == null) {
                ReindexAllImpl.getReindexAllImpl();
                ReindexAllImpl.ve = ve = new DSException(DSException.NOT_INITIALIZED, "ReindexAllJob.run: Not initialized.");
                ReindexAllImpl.getReindexAllImpl();
                status = XStatus.STOPPED;
                ReindexAllImpl.state = XStatus.STOPPED;
                return;
            }
            cat.info("ReindexAllJob.run: RUNNING.");
            ReindexAllImpl.getReindexAllImpl();
            status = XStatus.RUNNING;
            ReindexAllImpl.state = XStatus.RUNNING;
            String classname = null;
            String baseclass = null;

            // With no starting handle, processing begins at the first class. Otherwise classes are
            // skipped until the handle's class name matches, and the handle's class itself is
            // processed.
            boolean foundStartingPoint = false;
            String startingClass = null;
            if (startingHandle == null) {
                foundStartingPoint = true;
            } else {
                startingClass = startingHandle.getClassName();
            }

            for (int clsIndex = 0, numClasses = classes.size(); clsIndex < numClasses; ++clsIndex) {
                classname = (String) classes.elementAt(clsIndex);

                if (!foundStartingPoint) {
                    if (classname.equals(startingClass)) {
                        cat.info("ReindexAllJob.run: found starting classname = " + classname);
                        foundStartingPoint = true;
                    } else {
                        int ccount = session.getInstanceCount(classname, true);
                        cat.info("ReindexAllJob.run: classname = " + classname + "; count = " + ccount + "; adding count to totalIxCount");
                        totalIxCount += ccount;
                        continue;
                    }
                }

                baseclass = (String) baseclasses.elementAt(clsIndex);

                // Checked before a class job is created, so a stop issued between classes starts
                // no new work.
                if (stop) {
                    ve = new DSException(DSException.REINDEXALL_JOB_EXISTS, "Stopping reindexall.");
                    cat.info("ReindexAllJob.run: Stopped.");
                    break;
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("ReindexAllJob.run: creating ClassIndexJob for " + classname + "...");
                }
                // This local session hides the static counting session inside the loop body; each
                // class gets a freshly created session.
                DSSession session = null;
                ClassIndexJob cij = null;
                try {
                    session = IndexUtil.createNewSession();
                    if (session == null) {
                        throw new DSException(DSException.CANNOT_GET_SESSION, "Session is null.");
                    }
                    // The starting handle reaches the class job through data under the key
                    // startingDSHandle.
                    data.put("startingDSHandle", startingHandle);
                    cij = new ClassIndexJob(session, classname, data);
                    // Registered before process runs, so stopJob can reach and close it while it
                    // works.
                    cache.addElement(cij);
                    if (cat.isDebugEnabled()) {
                        cat.debug("ReindexAllJob.run: calling ClassIndexJob.process()...");
                    }
                    cij.process();
                    if (cat.isDebugEnabled()) {
                        cat.debug("ReindexAllJob.run: ClassIndexJob for " + classname + " is done.");
                    }
                } catch (DSException de) {
                    // A DSException ends the whole run, not only this class. Setting ve makes the
                    // end of run report STOPPED.
                    cat.error("ReindexAllJob.run: Caught Exception: " + de.getMessage() + ". Skipping " + classname);
                    ReindexAllImpl.getReindexAllImpl();
                    ve = ReindexAllImpl.ve = de;
                    break;
                }
                // cache can already be null here if stopJob called close while process was
                // running.
                if (cache != null) {
                    cache.remove(cij);
                }
                cij.close();
                cij = null;
                session.close();
                session = null;
                // Checked again after each class, so a stop during processing ends the loop once
                // that class finishes.
                if (stop) {
                    ve = new DSException(DSException.REINDEXALL_JOB_EXISTS, "Stopping reindexall.");
                    cat.info("ReindexAllJob.run: Stopped.");
                    break;
                }
            } //for loop in classes

            // The index is optimized even when the loop ended early because of a stop or an error.
            IndexServerImpl.getIndexer().optimizeIndex(null);
            ReindexAllImpl.getReindexAllImpl();
            ReindexAllImpl.ended = new Date();
            // This is the static counting session; a stopJob() during the run has already closed
            // it and set it to null.
            if (session != null) {
                session.close();
                session = null;
            }
            long t2 = System.currentTimeMillis();
            if (cat.isDebugEnabled()) {
                cat.debug("ReindexAllJob.run: Elapsed time = " + (t2 - t1) + " ms.");
            }

            if (cat.isDebugEnabled()) {
                cat.debug("ReindexAllJob.run: Total objects indexed = " + totalIxCount);
            }
            ReindexAllImpl.getReindexAllImpl();
            status = 5;
            ReindexAllImpl.state = 5;
            // ve holds the last error recorded by a stop, a failed class or updateStatus. A
            // non-null value ends the run as STOPPED and passes that exception to the callback.
            if (ve == null) {
                cat.info("ReindexAllJob.run: DONE.");
                ReindexAllImpl.getReindexAllImpl().closeCallback(5, null);
            } else {
                ReindexAllImpl.getReindexAllImpl();
                status = XStatus.STOPPED;
                ReindexAllImpl.state = XStatus.STOPPED;
                cat.error("ReindexAllJob.run: STOPPED. Caught Exception: " + ve.getMessage());
                ReindexAllImpl.getReindexAllImpl().closeCallback(XStatus.STOPPED, ve);
            }
            close();
        } catch (Exception e) {
            // Any other exception also ends the run as STOPPED; the error goes to the callback and
            // cleanup is attempted quietly.
            ReindexAllImpl.getReindexAllImpl();
            ReindexAllImpl.ended = new Date();
            ReindexAllImpl.getReindexAllImpl();
            status = XStatus.STOPPED;
            ReindexAllImpl.state = XStatus.STOPPED;
            cat.error("ReindexAllJob.run: Caught Exception: " + e.getMessage());
            ReindexAllImpl.getReindexAllImpl();
            ReindexAllImpl.ve = ve = new DSException(DSException.CAUGHT_EXCEPTION, "ReindexAllJob.run: caught Exception: " + e.getMessage());
            ReindexAllImpl.getReindexAllImpl().closeCallback(XStatus.STOPPED, e);
            try {
                close();
            } catch (Exception ignore) { /* Ignore */
            }
        }
    }

    /**
     * Sets stop first, so a running loop halts at its next check, then releases the session and
     * clears the lists and the data map.
     */
    public void close() throws DSException {
        stop = true;
        if (session != null) {
            session.close();
            session = null;
        }
        if (classes != null) {
            classes.clear();
            classes = null;
        }
        if (baseclasses != null) {
            baseclasses.clear();
            baseclasses = null;
        }
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    /**
     * run adds one job per class and removes it once the class finishes, so the first cached
     * element is the job currently running; closing it interrupts that class.
     */
    public void stopJob() {
        stop = true;
        if (cache != null && !cache.isEmpty()) {
            ClassIndexJob cij = (ClassIndexJob) cache.firstElement();
            if (cij != null) {
                try {
                    cij.close();
                } catch (Exception ce) {
                    /* ignore */
                }
                cij = null;
            }
        }
        try {
            close();
        } catch (Exception e) {
            /* ignore */
        }
    }

    /**
     * Records that the queue threshold caused the pause, so the PAUSED and RESUMED messages are
     * sent once per change instead of on every call.
     */
    public static boolean qthresholdexceeded = false;

    /**
     * Returns true while a manual pause is on or the indexing queue is above its threshold. A
     * manual pause returns before the queue is checked.
     */
    public static boolean pauseProcessing() {
        if (pause) {
            return true;
        }
        if (exceededQThreshold()) {
            if (qthresholdexceeded == false) {
                updateStatusForPause(true);
                qthresholdexceeded = true;
            }
            return true;
        }
        if (qthresholdexceeded) {
            updateStatusForPause(false);
            qthresholdexceeded = false;
        }
        return false;
    }

    /**
     * The PAUSED message is sent only on the change from running to paused; go does the same for
     * resuming.
     */
    public void pause() {
        if (!pause) {
            updateStatusForPause(true);
        }
        pause = true;
    }

    public void go() {
        if (pause) {
            updateStatusForPause(false);
        }
        pause = false;
    }

    public static int getChunkSize() {
        return chunkSize;
    }

    /**
     * Sends only a text message to the callback, with a null status object.
     */
    private static void updateStatusForPause(boolean paused) {
        String msg = paused ? "ReindexAll is PAUSED." : "ReindexAll is RESUMED.";

        cat.info("ReindexAllJob.updateStatusForPause: " + msg);
        try {
            if (ReindexAllImpl.getReindexAllImpl().cb != null) {
                ReindexAllImpl.getReindexAllImpl().cb.update(null, msg);
            }
        } catch (Exception e) {
            cat.error("ReindexAllJob.updateStatusForPause: Caught Exception: " + e.getMessage());
        }
    }

    /**
     * Copies progress into the ReindexAllImpl singleton and sends an XStatus to the callback, all
     * under the shared monitor. indexedCount is added to the running total: 1200 plus 500 gives
     * 1700. last is chstart plus chcount: 1000 plus 500 gives 1500. vex replaces ve, so a null
     * clears an earlier error.
     */
    public static void updateStatus(String clsname, int totClassObjCount, int clsIxCount, int chstart, int chcount, int indexedCount, Exception vex, String msg) {
        XStatus vs = null;
        synchronized (locked) {
            ReindexAllImpl.getReindexAllImpl().classname = clsname;
            ReindexAllImpl.getReindexAllImpl().totalClassObjCount = totClassObjCount;
            ReindexAllImpl.getReindexAllImpl().classIxCount = clsIxCount;
            ReindexAllImpl.getReindexAllImpl().start = chstart;
            ReindexAllImpl.getReindexAllImpl().last = chstart + chcount;
            ReindexAllImpl.getReindexAllImpl().totalIxCount = totalIxCount += indexedCount;
            ReindexAllImpl.getReindexAllImpl().totalObjCount = totalObjCount;
            ReindexAllImpl.getReindexAllImpl().ve = ve = vex;
            ReindexAllImpl.getReindexAllImpl().state = status;

            cat.info("ReindexAllJob.updateStatus: " + clsname +
                    ": class: (" + chstart + " - " + (chstart + chcount) +
                    ") " + clsIxCount + " / " + totClassObjCount +
                    ", total: " + totalIxCount + " / " + totalObjCount);

            // Send a status update
            vs = new XStatus();
            vs.classname = clsname;
            vs.totalClassCount = totClassObjCount;
            vs.totalClassIndexed = clsIxCount;
            vs.chunkstart = chstart;
            vs.size = chcount;
            vs.totalChunkIndexed = indexedCount;
            vs.totalIndexed = totalIxCount;
            vs.totalCount = totalObjCount;
            vs.excp = vex;
            vs.status = status;
            vs.msg = msg;

            try {
                if (ReindexAllImpl.getReindexAllImpl().cb != null) {
                    ReindexAllImpl.getReindexAllImpl().cb.update(vs, msg);
                }

            } catch (Exception e) {
                cat.error("ReindexAllJob.updateStatus: Caught Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Adds to the running total without sending a status update.
     */
    public static void incrementTotalIxCount(int count) {
        totalIxCount += count;
    }

    /**
     * Uses the static counting session. It returns true only when the class exists and its
     * original class name equals orgclsname; a null or empty name gives false.
     */
    private static boolean isCloneOf(String clsname, String orgclsname) throws DSException {
        if (clsname == null || clsname.length() == 0 || orgclsname == null || orgclsname.length() == 0) {
            return false;
        }
        DSClass cls = session.getDSClass(clsname);
        if (cls == null) {
            return false;
        }
        String origname = cls.getOriginalClassName();
        if (origname.equals(orgclsname)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The queue count is the limit minus the remaining capacity, and the threshold is
     * indexingQThreshold percent of the limit, truncated. For example, limit 1000 and remaining
     * 650 give a count of 350 against a threshold of 300, so the result is true. Any exception,
     * including one from a session that is already closed, gives false.
     */
    private static boolean exceededQThreshold() {
        try {
            DSEventRemainingCapacity qcap = session.getAdminSession().getEventRemainingCapacity("indexingQ");
            if (qcap == null) {
                return false;
            }
            int limit = qcap.getQueueLimit();
            int remain = qcap.getRemainingCapacity();
            int count = limit - remain;
            int threshold = (int) (limit * indexingQThreshold / 100.0);
            if (cat.isDebugEnabled()) {
                cat.debug("*** ReindexAllJob.exceededQThreshold: threshold = " + threshold + "; indexingQ events count = " + count);
            }
            if (count > threshold) {
                if (cat.isDebugEnabled()) {
                    cat.debug("*** ReindexAllJob.exceededQThreshold: returning TRUE.");
                }
                return true;
            } else {
                if (cat.isDebugEnabled()) {
                    cat.debug("*** ReindexAllJob.exceededQThreshold: returning FALSE.");
                }
                return false;
            }
        } catch (Exception e) {
            cat.error("ReindexAllJob.exceededQThreshold: caught exception: " + e.getMessage());
            return false;
        }

    }
}
