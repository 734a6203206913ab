/*
 * Runs one background thread that pulls indexing events from two receivers and drives them through
 * EventBlock objects held in two queues. blockq holds up to two blocks, filled by receive with a
 * chunk size, and blockq2 holds at most one block, filled by receive2. Each pass of run works only
 * in ReadWrite mode: it commits and removes finished blocks, opens new ones, and then steps the
 * blocks' event, index, delete and job queues in that order. getJobQMgr creates and starts the
 * single instance. close sets stop, waits for run to report status 9, then releases receivers,
 * blocks and the session.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;

import java.rmi.NoSuchObjectException;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Thread that receives indexing events and processes them in event blocks.
 */

public class JobQMgr extends Thread {

    /**
     * The single instance, created lazily by getJobQMgr. close sets it back to null, so the next
     * getJobQMgr call builds and starts a fresh thread.
     */
    private static JobQMgr qmgr = null;
    /**
     * Holds at most two blocks. checkBlockQ adds a block only when the queue is empty, or when it
     * has one block that has processed all its events or is a custom event block.
     */
    private Vector blockq = null;
    /**
     * Holds at most one block, because checkBlockQ2 adds a block only when this queue is empty.
     */
    private Vector blockq2 = null;
    /**
     * Filled with exactly two receivers by init. getNextReceiver reads index 0 and 1 directly, so
     * it depends on both being present.
     */
    private Vector rcvrq = null;
    private DSSession session = null;
    private DSException exp = null;
    /**
     * Set to 4 when run starts and to 9 whenever the loop exits, normally or by exception. close
     * polls for 9 to know the thread has stopped.
     */
    private int status = 0;
    /**
     * Checked at the top of each pass and again between the processing phases, so a close request
     * is seen within one phase rather than one full pass.
     */
    private boolean stop = false;
    /**
     * Static, so the first/second alternation carries over to a new instance created after close.
     */
    private static boolean rcvrSwitch = false;
    private static int consecfailedjobs = 0;
    private static int consecfailedjobslimit = 10;
    /**
     * Maximum number of events requested per receive call when filling a blockq block.
     * updateConfigData may replace it from the chunkSize property.
     */
    public static int chunksize = 500;
    public static int latency = 1000;
    /**
     * Idle sleep in milliseconds, used when a pass did nothing. Passes that did something pause
     * only 50 ms.
     */
    private static int mswait = 500;
    public static int eventWait = 1000;
    public static final int UNKNOWN = 0;
    public static final int INDEX_TYPE = 1;
    public static final int DELETE_TYPE = 2;
    public static final int COMBO_TYPE = 3;
    public static final int OTHER_TYPE = 4;
    private static int maxjob = 1;
    static Logger cat = Logger.getLogger(JobQMgr.class);

    /**
     * Initial capacities match the intended queue sizes. init clears the vectors anyway, and it
     * fails before any receiver is created if no session can be obtained.
     */
    private JobQMgr() throws DSException {
        blockq = new Vector(2);
        blockq2 = new Vector(1);
        rcvrq = new Vector(2);
        init();
    }

    /**
     * If the constructor throws, for example because no session is available, qmgr is never
     * assigned and stays null, so the next call tries again.
     */
    public static JobQMgr getJobQMgr() throws DSException {
        if (qmgr == null) {
            qmgr = new JobQMgr();
            qmgr.start();
        }
        return qmgr;
    }

    /**
     * The session is obtained before the receivers are built, so a missing session throws and
     * leaves no receivers behind. updateConfigData runs before the receivers so that the
     * configured values are already in place.
     */
    private void init() throws DSException {
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init called...");
        rcvrq.clear();
        blockq.clear();
        blockq2.clear();
        stop = false;
        session = IndexUtil.createNewSession();
        if (session == null)
            throw new DSException(DSException.CANNOT_GET_SESSION, "No session.");

        updateConfigData();

        // create the first receiver and add to rcvrq
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init: creating the first job receiver...");
        // The first receiver is built with the boolean constructor and the second with the
        // no-argument one. Both are reached through getNextReceiver.
        EventReceiver jr1 = new EventReceiver(true);
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init: adding first job receiver to rcvrq...");
        rcvrq.addElement(jr1);

        // create the second receiver and add to rcvrq
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init: creating the second job receiver...");
        EventReceiver jr2 = new EventReceiver();
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init: adding second job receiver to rcvrq...");
        rcvrq.addElement(jr2);

        if (cat.isDebugEnabled()) cat.debug("JobQMgr.init: Done.");
    }

    /**
     * Each property is read and parsed on its own. A missing or empty value keeps the current
     * setting, and a value that does not parse is logged and also keeps it; for example, a
     * chunkSize of "abc" throws NumberFormatException, which is caught, and chunksize stays 500.
     * The first two properties are checked with hasProperty before getProperty, while the last two
     * rely only on the null and empty check.
     */
    public void updateConfigData() {
        if (IndexServerConfig.hasProperty("chunkSize")) {
            String cs = IndexServerConfig.getProperty("chunkSize");
            if (cs != null && cs.length() != 0) {
                try {
                    chunksize = Integer.parseInt(cs);
                    cat.info("JobQMgr.updateConfigData: setting chunk size to " + chunksize);
                } catch (Exception e) {
                    cat.error("JobQMgr: Error parsing chunksize.");
                }
            }
        }
        if (IndexServerConfig.hasProperty("jobLatency")) {
            String lat = IndexServerConfig.getProperty("jobLatency");
            if (lat != null && lat.length() != 0) {
                try {
                    latency = Integer.parseInt(lat);
                    cat.info("JobQMgr.updateConfigData: setting jobLatency to " + latency);
                } catch (Exception e) {
                    cat.error("JobQMgr: Error parsing job latency.");
                }
            }
        }
        String str = IndexServerConfig.getProperty("consecutiveFailedJobsLimit");
        if (str != null && str.length() != 0) {
            try {
                consecfailedjobslimit = Integer.parseInt(str);
                cat.info("JobQMgr.updateConfigData: setting consecutive failed jobs limit to " + consecfailedjobslimit);
            } catch (Exception e) {
                cat.error("JobQMgr: Error parsing consecive failed jobs limit.");
            }
        }
        str = IndexServerConfig.getProperty("eventWait");
        if (str != null && str.length() != 0) {
            try {
                eventWait = Integer.parseInt(str);
                cat.info("JobQMgr.updateConfigData: setting eventWait to " + eventWait);
            } catch (Exception e) {
                cat.error("JobQMgr: Error parsing eventWait.");
            }
        }
    }

    /**
     * One pass: manage blockq, manage blockq2, advance event queues, then the index, delete and
     * job queues of both block queues, then sleep. Each phase has its own try/catch, so an
     * exception in one phase is logged and the later phases still run in the same pass.
     */
    public void run() {
        cat.info("JobQMgr.run: Started...***");
        status = 4;
        boolean action = false;
        try {
            while (true) {
                if (stop) {
                    cat.info("JobQMgr.run: Stopped.***");
                    status = 9;
                    break;
                }
                action = false;
                // Outside ReadWrite mode no queue work is done, action stays false, and the loop
                // just sleeps mswait between stop checks.
                if (IndexServerImpl.getServer().getMode().equals("ReadWrite")) {
                    // check new events to create newBlocks
                    if (cat.isDebugEnabled()) cat.debug("JobQMgr.run: calling checkblockq...");
                    try {
                        // action is always false here, so checkBlockQ always runs.
                        action = action || checkBlockQ();

                    } catch (Exception ae) {
                        cat.error("JobQMgr.run: Error checking block queue: " + ae);
                        // Only a NoSuchObjectException cause is escalated to the server through
                        // setException. Other errors are logged and the loop carries on with the
                        // next phase.
                        if (ae.getCause() != null && ae.getCause() instanceof NoSuchObjectException) {
                            cat.error("***JobQMgr.run: checkBlockQ: FATAL: java.rmi.NoSuchObjectException. Calling the monitor to stop the server.");
                            IndexServerImpl
                                    .setException(new DSException(
                                                                  DSException.INTERNAL_ERROR,
                                                                  "****** JobQMgr.run: FATAL: Caught java.rmi.NoSuchObjectException. Calling the monitor to stop the server..."));
                        }
                    }
                    // check new events in second queue
                    if (cat.isDebugEnabled()) cat.debug("JobQMgr.run: calling checkblockq2...");
                    try {
                        // Because || short-circuits, checkBlockQ2 is not called in any pass where
                        // checkBlockQ already returned true; it gets its turn on a later pass.
                        action = action || checkBlockQ2();

                    } catch (Exception ae) {
                        cat.error("JobQMgr.run: Error checking block queue2: " + ae);
                        if (ae.getCause() != null && ae.getCause() instanceof NoSuchObjectException) {
                            cat.error("***JobQMgr.run: checkBlockQ2: FATAL: java.rmi.NoSuchObjectException. Calling the monitor to stop the server.");
                            IndexServerImpl
                                    .setException(new DSException(
                                                                  DSException.INTERNAL_ERROR,
                                                                  "****** JobQMgr.run: FATAL: Caught java.rmi.NoSuchObjectException. Calling the monitor to stop the server..."));
                        }
                    }

                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        // The second block in blockq reads its event queue only after the first
                        // block has processed all its events. This keeps the first block's events
                        // ahead of the second's.
                        for (int i = 0; i < blockq.size(); i++) {
                            EventBlock block = (EventBlock)blockq.elementAt(i);
                            if (block != null) {
                                if (i == 0) {
                                    action0 = block.checkEventQ();
                                } else {
                                    // do 1 only if action 0 is done processing its blocks and queues
                                    EventBlock b0 = (EventBlock)blockq.elementAt(0);
                                    if (b0 != null && b0.processedAllEvents && i == 1) {
                                        action1 = block.checkEventQ();
                                    }
                                }
                            }
                        }
                        action = action || action0 || action1;
                    } catch (Exception ae) {
                        cat.error("JobQMgr.run: Error checking indexing event queue: " + ae);
                    }
                    try {
                        boolean action0 = false;
                        // -- assume we will allow only one block on this queue..
                        for (int i = 0; i < blockq2.size(); i++) {
                            EventBlock block = (EventBlock)blockq2.elementAt(i);
                            if (block != null) {
                                if (i == 0) {
                                    action0 = block.checkEventQ();
                                }
                            }
                        }
                        action = action || action0;
                    } catch (Exception ae) {
                        cat.error("JobQMgr.run: Error checking indexing event queue2: " + ae);
                    }

                    // A second stop check between phases avoids starting index, delete and job
                    // work after close has been requested.
                    if (stop) {
                        cat.info("JobQMgr.run: Stopped.");
                        status = 9;
                        break;
                    }

                    // queue 1
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        // The loop runs to the queue size, which checkBlockQ keeps at two or
                        // fewer, so only indexes 0 and 1 are handled.
                        for (int i = 0; i < blockq.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockIndexQ(i);
                            } else if (i == 1) {
                                action1 = checkBlockIndexQ(i);
                            }
                        }
                        action = action || action0 || action1;
                    } catch (Exception ie) {
                        cat.error("JobQMgr.run: Error checking indexQ: " + ie);
                    }
                    // queue 2
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        for (int i = 0; i < blockq2.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockIndexQ2(i);
                            } // No else statement, because we have only one processing queue in blockq2
                        }
                        action = action || action0 || action1;
                    } catch (Exception ie) {
                        cat.error("JobQMgr.run: Error checking indexQ2: " + ie);
                    }

                    // queue 1
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        // Delete queues are handled after index queues and before job queues, in
                        // both block queues.
                        for (int i = 0; i < blockq.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockDeleteQ(i);
                            } else if (i == 1) {
                                action1 = checkBlockDeleteQ(i);
                            }
                        }
                        action = action || action0 || action1;
                    } catch (Exception de) {
                        cat.error("JobQMgr.run: Error checking deleteQ: " + de);
                    }
                    // queue2
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        for (int i = 0; i < blockq2.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockDeleteQ2(i);
                            } // No else statement, because we have only one processing queue in blockq2
                        }
                        action = action || action0 || action1;
                    } catch (Exception de) {
                        cat.error("JobQMgr.run: Error checking deleteQ2: " + de);
                    }

                    // queue 1
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        // Job queues are checked last in the pass, after index and delete work for
                        // the same blocks.
                        for (int i = 0; i < blockq.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockJobQ(i);
                            } else if (i == 1) {
                                action1 = checkBlockJobQ(i);
                            }
                        }
                        action = action || action0 || action1;
                    } catch (Exception je) {
                        cat.error("JobQMgr.run: Error checking jobQ: " + je);
                    }
                    // queue 2
                    try {
                        boolean action0 = false;
                        boolean action1 = false;
                        for (int i = 0; i < blockq2.size(); i++) {
                            if (i == 0) {
                                action0 = checkBlockJobQ2(i);
                            } // No else statement, because we have only one processing queue in blockq2
                        }
                        action = action || action0 || action1;
                    } catch (Exception je) {
                        cat.error("JobQMgr.run: Error checking jobQ2: " + je);
                    }

                    if (stop) {
                        cat.info("JobQMgr.run: Stopped.");
                        status = 9;
                        break;
                    }
                }
                if (stop) {
                    cat.info("JobQMgr.run: Stopped.");
                    status = 9;
                    break;
                }
                // Any activity in the pass leads to only a 50 ms pause, so a busy queue is polled
                // quickly, while an idle one waits mswait (500 ms by default).
                if (!action) {
                    try {
                        Thread.sleep(mswait); // sleep if no action
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(50); // short pause after an action
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            try {
                // close here waits its full timeout, because status becomes 9 only after close
                // returns. Any exception from close is ignored so that exp and status are still
                // set.
                close();
            } catch (Exception ce) {
            }
            cat.error("JobQMgr.run: Exception: " + e.getMessage());
            // exp is assigned after close, which resets it to null, so the recorded exception
            // survives for getException.
            exp = new DSException(DSException.CAUGHT_EXCEPTION, "JobQMgr.run: Exception: " + e.getMessage());
            status = 9;
            if (cat.isDebugEnabled()) cat.debug("JobQMgr.run: Stopped. Exception: " + exp.getMessage());
        }

    }

    /**
     * First pass over blockq: null entries are dropped, and done blocks are committed, removed,
     * timed and closed. Second step: a new block is opened if there is room. Returns true when a
     * block was committed or created. The ListIterator is used so that removal during iteration
     * does not break the loop.
     */
    private boolean checkBlockQ() throws Exception {

        if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ called: size = " + blockq.size());

        boolean action = false; // return true if there is block committed or a new block created

        if (!blockq.isEmpty()) {
            // check here for completed block...
            ListIterator lit = blockq.listIterator();
            if (lit != null) {
                while (lit.hasNext()) {
                    EventBlock block = (EventBlock)lit.next();
                    if (block == null) {
                        lit.remove();
                        continue;
                    }
                    if (block.isDone()) {
                        action = true;
                        cat.info("JobQMgr.checkBlockQ: calling commit for a done block.");
                        try {
                            // A failed commit is logged. The block's jobs have finished, so it is
                            // still removed, counted in the stats and closed rather than retried.
                            block.commit();
                        } catch (Exception ce) {
                            cat.error("JobQMgr.checkBlockQ: Error committing block: " + ce);
                        }
                        lit.remove();
                        // Timing uses block.created as the start time, so the logged duration
                        // covers the block's whole life from creation to commit.
                        if (IndexServerConfig.isEnabled("timing")) {
                            cat.info("JobQMgr.checkBlockQ: Block processing time = "
                                    + (System.currentTimeMillis() - block.created)
                                    + " ms., events count = "
                                    + block.getEventsCount() + ", objects count = " + block.getObjectCount());
                        }
                        IndexServerImpl.updateEventBlockProcessingStats(block.created,
                                                                        block.getEventsCount(),
                                                                        block.getObjectCount());
                        block.close();
                        block = null;
                    }
                } // end while
            }
        } // end if (!blockq.isEmpty())

        // if it is the beginning, we check a new event from the
        // corresponding receiver and create a new block
        EventBlock block = null;

        // With no blocks in the queue, the next receiver in rotation is asked for up to chunksize
        // events. No block is created if it returns nothing.
        if (blockq.isEmpty()) {

            EventReceiver rcvr = getNextReceiver();
            Vector events = getEvents(rcvr);
            if (events != null && events.size() != 0) {
                block = new EventBlock(session, rcvr, events);
                if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ: Created a new block with receiver sid = "
                        + rcvr.sid);
                blockq.addElement(block);
                action = true;
            }

        } else if (blockq.size() == 1) {
            // only allow a second block if there is only one block in the queue
            // and it has processed all of its events
            EventBlock blk = (EventBlock)blockq.firstElement();
            // A second block is opened only once the first has processed all its events or is a
            // custom event block.
            if (blk.processedAllEvents || blk.isCustomEvent) {

                EventReceiver rcvr = getNextReceiver();
                // check first if it is the same receiver, if yes, get again
                if (blk.getReceiverSid().equals(rcvr.sid)) {
                    rcvr = getNextReceiver();
                }
                Vector events = getEvents(rcvr);
                if (events != null && events.size() != 0) {
                    block = new EventBlock(session, rcvr, events);
                    if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ: Created a new block with receiver sid = "
                            + rcvr.sid);
                    blockq.addElement(block);
                    action = true;
                }

            }
        }
        return action;
    }

    /**
     * Same commit-and-refill cycle as checkBlockQ, but blockq2 never takes a second block and
     * events come from receive2 with no chunk size. It also advances the shared receiver rotation,
     * so calls from both methods interleave in one first/second sequence.
     */
    private boolean checkBlockQ2() throws Exception {

        if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ2 called: size = " + blockq2.size());

        boolean action = false; // return true if there is a block committed or a new block is created

        if (!blockq2.isEmpty()) {
            // check here for completed block...
            ListIterator lit = blockq2.listIterator();
            if (lit != null) {
                while (lit.hasNext()) {
                    EventBlock block = (EventBlock)lit.next();
                    if (block == null) {
                        lit.remove();
                        continue;
                    }
                    if (block.isDone()) {
                        action = true;
                        if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ2: calling commit for a done block.");
                        try {
                            block.commit();
                        } catch (Exception ce) {
                            cat.error("JobQMgr.checkBlockQ2: Error committing block: " + ce);
                        }
                        lit.remove();
                        if (IndexServerConfig.isEnabled("timing")) {
                            cat.info("JobQMgr.checkBlockQ2: Block processing time = "
                                    + (System.currentTimeMillis() - block.created)
                                    + " ms., events count = "
                                    + block.getEventsCount() + ", objects count = " + block.getObjectCount());
                        }
                        IndexServerImpl.updateEventBlockProcessingStats(block.created,
                                                                        block.getEventsCount(),
                                                                        block.getObjectCount());
                        block.close();
                        block = null;
                    }
                } // end while
            }
        }

        // if it is the beginning, we check a new event from the
        // corresponding receiver and create a new block
        EventBlock block = null;
        if (blockq2.isEmpty()) {
            // only allow one block in the queue.
            EventReceiver rcvr = getNextReceiver();
            Vector events = getEvents2(rcvr);
            if (events != null && events.size() != 0) {
                block = new EventBlock(session, rcvr, events);
                if (cat.isDebugEnabled()) cat.debug("JobQMgr.checkBlockQ2: Created a new block with receiver sid = "
                        + rcvr.sid);
                blockq2.addElement(block);
                action = true;
            }
        }
        return action;
    }

    /**
     * Normalizes an empty result to null so callers test a single condition. Each event is logged
     * only when debug logging is on.
     */
    private Vector getEvents(EventReceiver rcvr) throws DSException {
        Vector events = rcvr.receive(chunksize);
        if (events == null || events.size() == 0) {
            return null;
        } else {
            if (cat.isDebugEnabled()) cat.debug("JobQMgr.getEvents: This block with receiverId " + rcvr.sid
                    + " has the following events: ");
            for (int i = 0; i < events.size(); i++)
                if (cat.isDebugEnabled()) cat.debug("   " + i + ": " + (DSEventObj)events.elementAt(i));
            return events;
        }
    }

    /**
     * Same as getEvents but uses receive2, which takes no chunk size, for the second block queue.
     */
    private Vector getEvents2(EventReceiver rcvr) throws DSException {
        Vector events = rcvr.receive2();
        if (events == null || events.size() == 0) {
            return null;
        } else {
            if (cat.isDebugEnabled()) cat.debug("JobQMgr.getEvents: This block with receiverId " + rcvr.sid
                    + " has the following events: ");
            for (int i = 0; i < events.size(); i++)
                if (cat.isDebugEnabled()) cat.debug("   " + i + ": " + (DSEventObj)events.elementAt(i));
            return events;
        }
    }

    /**
     * Callers pass only indexes below blockq.size(), so elementAt does not go out of range. A null
     * entry counts as no action.
     */
    private boolean checkBlockIndexQ(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq.elementAt(ix);
        if (block == null) return false;
        return block.checkIndexQ(false);
    }

    private boolean checkBlockIndexQ2(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq2.elementAt(ix);
        if (block == null) return false;
        return block.checkIndexQ(false);
    }

    private boolean checkBlockDeleteQ(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq.elementAt(ix);
        if (block == null) return false;
        return block.checkDeleteQ();
    }

    private boolean checkBlockDeleteQ2(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq2.elementAt(ix);
        if (block == null) return false;
        return block.checkDeleteQ();
    }

    private boolean checkBlockJobQ(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq.elementAt(ix);
        if (block == null) return false;
        return block.checkJobQ();
    }

    private boolean checkBlockJobQ2(int ix) throws Exception {
        EventBlock block = (EventBlock)blockq2.elementAt(ix);
        if (block == null) return false;
        return block.checkJobQ();
    }

    /**
     * Alternates between the two receivers: successive calls return the first, second, first
     * receiver and so on, with the position kept in the static rcvrSwitch.
     */
    private EventReceiver getNextReceiver() {
        if (!rcvrSwitch) {
            rcvrSwitch = true;
            return (EventReceiver)rcvrq.firstElement();
        } else {
            rcvrSwitch = false;
            return (EventReceiver)rcvrq.elementAt(1); // assume size is 2
        }
    }

    /**
     * Sets stop and then waits for run to report status 9, polling every 200 ms. The count check
     * allows ten continues and breaks on the eleventh sleep, so it gives up after about 2200 ms
     * even if the thread has not stopped. After that it closes receivers and blocks and drops the
     * singleton. Once this returns, rcvrq and blockq are null.
     */
    public void close() throws DSException {
        if (cat.isDebugEnabled()) cat.debug("JobQMgr.close() is called...");
        stop = true;
        int count = 0;
        while (true) {
            // When close is called from inside run, status is not yet 9, so this loop runs to its
            // timeout.
            if (status == 9) break;
            try {
                Thread.sleep(200);
                if (count++ < 10) continue;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        // close receivers...
        if (rcvrq != null) {
            for (int i = 0; i < rcvrq.size(); i++)
                ((EventReceiver)rcvrq.elementAt(i)).close();
            rcvrq.clear();
            rcvrq = null;
        }
        // clean event blocks
        if (blockq != null) {
            for (int i = 0; i < blockq.size(); i++)
                ((EventBlock)blockq.elementAt(i)).close();
            blockq.clear();
            blockq = null;
        }
        qmgr = null;
        if (session != null) {
            try {
                // Session close errors are ignored so that the reference is still cleared below.
                session.close();
            } catch (Exception se) {
            }
            session = null;
        }
        exp = null;
    }

    /**
     * Returns 0 before run starts, 4 while running, and 9 after the loop has exited.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Non-null only after run ended on an unexpected exception. close resets it otherwise.
     */
    public DSException getException() {
        return exp;
    }

    /**
     * Clears only the first receiver's queue. Does nothing after close, when rcvrq is null.
     */
    public void clearQ() throws DSException {
        if (rcvrq == null || rcvrq.size() == 0) return;
        EventReceiver r = (EventReceiver)rcvrq.firstElement();
        r.clearQ();
    }

}
