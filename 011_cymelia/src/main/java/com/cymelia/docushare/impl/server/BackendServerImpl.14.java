package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbEventObjEnvelope;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.monitor.DSService;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener {

    public DSServerPropertyBean b = new DSServerPropertyBean();

    public Logger logger = null;

    //handles dispatching of DSEventObjs from a single queue
    class DSBlockingQueueDispatcher extends Thread {

        /**
         * Constructor
         *
         * @param q   the DSBlockingQueueEmitter queue feeding this beast
         * @param proxy  the client-side proxy to call
         * @param bserver  the server that owns the queue
         */
        DSBlockingQueueDispatcher(DSBlockingQueueEmitter q, DSClientEventListenerProxy proxy, BackendServerImpl bserver) {
            queue = q;
            this.proxy = proxy;
            this.bserver = bserver;
        }

        /**
         * starts the thread running.
         */
        public synchronized void startIt() {
            start();
            while (running == false) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    //just keep spinning
                }
            }

        }

        /**
         * Shut it down
         */
        public void shutdown() throws DSException {
            // Set before the pill is queued, so that whichever event wakes the run loop next makes
            // it exit.
            allDone = true;
            bserver.logger.trace("DSBlockingQueueDispatcher: shutdown called for " + queue.getQueueName());

            //feed my run loop a poison pill (i.e., break out of the 'while (not allDone)' loop by sending in an event
            try {
                bserver.logger.trace("DSBlockingQueueDispatcher.shutdown: feeding my queue, "
                                             + queue.getQueueName() + ", buddy a poison pill to shut him down.  "
                                             + "He's got: "
                                             + queue.size()
                                             + " events with a remaining capacity of "
                                             + queue.remainingCapacity());

                // A named queue keeps its events for a later dispatcher, so instead of a poison
                // pill the event this dispatcher failed to deliver goes back in front of the rest.
                if (queue.isNamedQueue()) {
                    // put the unprocessed event back at the head of the queue
                    if (null != notProcessedEvent) {
                        // Rebuilds the queue as notProcessedEvent followed by everything still
                        // queued, in the same order. For example, a failed E1 with E2 and E3
                        // waiting ends up as E1, E2, E3.
                        ArrayList<DSEventObj> temp = new ArrayList<DSEventObj>();
                        temp.add(notProcessedEvent);
                        // Holding the queue's lock while draining and refilling keeps other code
                        // that also locks the queue from slipping an event into the middle of the
                        // rebuild.
                        synchronized(queue){
                            DSEventObj item;
                            while( null != (item = queue.poll())){
                                temp.add(item);
                            }

                            queue.addAll(temp);
                        }
                        bserver.logger.trace("DSBlockingQueueDispatcher.shutdown for named Queue: notProcessedEvent size: "+queue.size() );
                    }
                }
                else {
                    //allDone makes us exit the run() loop,
                    //feed this poison pill as our next event
                    queue.stopAnyBlockedEmitters();
                    // The pill only makes the blocked poll() in run() return. run() sees allDone
                    // right after the poll and leaves, so the pill itself is never dispatched or
                    // committed.
                    queue.emitEvents(new DSEventObj[]{
                            new DSCustomEvent(getID(),
                                              33554432,
                                              new DSHandle("User-2"),
                                              "DS_POISON_PILL",
                                              "Stop!!!")});
                }
            } catch (Exception e) { e.printStackTrace(); //should never happen
                bserver.logger.trace("DSBlockingQueueDispatcher.shutdown: got this exception feeding my run() loop a poison pill: "
                                             + e.getClass().getName() + ", with message: "+e.getMessage());
                // Any failure while re-queueing or feeding the pill reaches the caller as a
                // DSException.
                throw new DSException("DSBlockingQueueDispatcher.shutdown", e);
            }

        }

        /**
         * Return proxy that is wrapped
         *
         * @return the DSClientEventListenerProxy that we're proxying for
         */
        DSClientEventListenerProxy getProxy() {
            return proxy;
        }

        /**
         * Asks the server whether admin mode is needed; while it is, dispatching waits.
         */
        boolean inAdminMode() {
            // An error from the server counts as not in admin mode, so dispatching goes on rather
            // than waiting forever.
            boolean inAdminMode;
            try {
                inAdminMode = bserver.adminModeNeeded();
            } catch (DSException e) {    //would not expect any of these
                inAdminMode = false;
            }
            return inAdminMode;
        }

        /**
         * Sets running under this object's monitor and wakes startIt(), which cannot return until
         * this point, so a dispatcher is never handed back before its loop has begun.
         */
        @Override
        public void run() {
            //set the running boolean
            synchronized (this) {
                running = true;
                notifyAll();
            }

            while (!allDone) {

                //get event
                DSEventObj eventObject = null;
                try {
                    //wait up to 10 minutes for an event; on timeout we ping the client instead, so that a
                    //client that went away is noticed even when the queue is quiet
                    eventObject = queue.poll(600L, TimeUnit.SECONDS);

                    //if allDone, we've got a poison pill, just get outta here
                    if (allDone) break;

                } catch (InterruptedException ex) {
                    //either way, go back to the top of the loop; if we're done the loop ends there

                    if (allDone) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException.  Shutting down "+queue.getQueueName()+", bye. ");
                        // Both branches go back to the loop test. allDone decides whether the loop
                        // ends, and nothing is dispatched for an interrupted poll.
                        continue;
                    }
                    else
                    {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException on queue "+queue.getQueueName()+".  For now, I'll keep trying " );
                        continue;
                    }
                }
                //do the external dispatch.  This is in an enclosing retry loop because the event dispatch
                //may fail due to temporary networking problems and we want to recover if that happens.
                int tries = 5;
                boolean failedDispatch = false;
                while (tries-- > 0) {
                    try {
                        //if we're in admin mode, we block here, slowly waiting for the admin mode flag to go away
                        while (inAdminMode() && !allDone) {
                            //chill, waiting for admin mode to go
                            try {
                                // Admin mode is polled every 2 seconds and does not use up any of
                                // the 5 attempts. Setting allDone ends the wait.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (!allDone) {
                            if (eventObject != null) {
                                //normal dispatch case
                                dispatch(eventObject);
                            } else {
                                //time out case.  We still want to ping over the wire just to make sure the other side
                                //of this connection hasn't died with 'dispatched' but unprocessed events
                                ping();
                            }
                        }

                    } catch (RemoteException e) {
                        failedDispatch = true;
                        if ((logEventSystem())) {
                            bserver.logger.info("DSBlockingQueueDispatcher: Dispatch failed, queue "+queue.getQueueName()+".  We'll give it another try.  This remote exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                        }
                        //sleep a bit
                        try { Thread.sleep(1000); } catch (InterruptedException e1) { }
                        //then try the dispatch again
                        continue;
                    }
                    catch (Exception e) {
                        //if it's not a RemoteException, then don't worry -- something else, unrecoverable, has happened
                        bserver.logger.trace("DSBlockingQueueDispatcher: Dispatch failed, queue "+queue.getQueueName()+".  This exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                        //fall through, the listener will get the next event in the list
                    }
                    // Reached after a success or a non-remote failure. Only a RemoteException
                    // skips this break and goes around again.
                    break;  //if we got here, then we got either great success, or a non-recoverable failure, so break out of loop
                }

                // Once the listener is taken to be gone, the event is kept in notProcessedEvent
                // and is not committed. That lets shutdown() put it back on a named queue.
                if (failedDispatch) {
                    //if we had failed, then get out of main dispatch loop
                    notProcessedEvent = eventObject;
                    bserver.logger.info("DSBlockingQueueDispatcher: Listener seems to be gone, disconnecting it now.  It was queue "+queue.getQueueName());
                    allDone = true;
                    // The thread returns straight afterwards, so nothing further is read from this
                    // queue by this dispatcher.
                    try { bserver.removeEventListener(proxy); }
                    catch (DSException e) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: removeEventListener failed, queue "+queue.getQueueName()+".  This exception: " + e.getClass().getName() + " with message: "+e.getMessage());
                    }
                    return;
                }

                //cleanup the event from the database
                try {
                    if (eventObject != null) {
                        // The event is committed only after it was handed to the listener; a
                        // timeout (null event) has nothing to commit.
                        bserver.commitEventInternal(queue.getQueueName(), new String[]{eventObject.getBatchID()}, new int[]{eventObject.getSequenceNumber()});
                    }
                } catch (InterruptedException ex) {
                    if (allDone) {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException.  Shutting down "+queue.getQueueName()+", bye. ");
                        continue;
                    }
                    else
                    {
                        bserver.logger.trace("DSBlockingQueueDispatcher: got the InterruptedException trying to commit on queue "+queue.getQueueName()+".  For now, I'll keep trying " );
                    }
                }
            }
            if (bserver.logger.isTraceEnabled()) {
                bserver.logger.trace("DSBlockingQueueDispatcher: shutting down now.");
            }
        }

        /**
         * Does the actual dispatch of the event to the listener
         */
        private void dispatch(Object x) throws Exception {
            // currentEvent and dispatchStartTime describe the delivery now in progress and are
            // reset to null and 0 once the proxy call returns.
            currentEvent = (DSEventObj) x;
            dispatchStartTime = System.currentTimeMillis();
            proxy.doProcessProxy((DSEventObj) x);
            dispatchStartTime = 0;
            currentEvent = null;
        }

        /**
         * If the wait for an event timed out (likely because the queue is quiet), send a ping to the client
         */
        private void ping() throws Exception {
            proxy.ping();
        }

        private final DSBlockingQueueEmitter queue;
        private DSClientEventListenerProxy proxy;
        private BackendServerImpl bserver;
        private boolean allDone = false;
        private boolean running = false;

        public DSEventObj currentEvent = null;
        public DSEventObj notProcessedEvent = null;
        public long dispatchStartTime = 0;

    }

    /**
     * Keeps event tables clean.
     */
    class EventCleanupThread extends Thread {

        /**
         * Constructor.
         */
        public EventCleanupThread(BackendServerImpl bserver) {
            super("EventCleanupThread");
            this.bserver = bserver;
        }

        /**
         * Shut it down
         */
        public void shutdown() {
            keepGoing = false;
            bserver.logger.trace("EventCleanupThread: shutdown called");
            //interrupt this thread, in case we happen to be waiting on an empty events queue
            runThread.interrupt();

        }

        /**
         * Puts an event on a queue to have an eventually async commit.  Events of non-persistent queues
         * are not queued.  This blocks in case the queue is full.
         *
         * @param queueName       the name of the queue the event is going on
         * @param batchIDs        the event's batchID
         * @param sequenceNumbers the event's sequence number
         */
        public void commitEvent(String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException {
            try {
                commitEventInternal(queueName, batchIDs, sequenceNumbers);
            }
            catch (InterruptedException e) {
                bserver.logger.error("InterruptedException in commitEvent, throwing QUEUE_TIMED_OUT: "+e.getClass().getName() + " with this message: "+e.getMessage());
                throw new DSException(1156, e);
            }
        }

        /**
         * Queues the event for removal if its queue is persistable.  If the put is interrupted, it is tried once
         * more; a second interruption is only logged.
         * @param queueName       the name of the queue the event is to go on
         * @param batchIDs        the event's batchID
         * @param sequenceNumbers the event's sequence number
         */
        public void commitEventInternal(String queueName, String[] batchIDs, int[] sequenceNumbers) throws InterruptedException {
            try {
                if (bserver.getPersistableQueueNames().contains(queueName)) {
                    // put() blocks while removeThese holds 1000 envelopes, which pushes back on
                    // committers until the cleanup thread drains it.
                    removeThese.put(new DbEventObjEnvelope(queueName, batchIDs, sequenceNumbers));
                }
            } catch (InterruptedException e){
                try {
                    removeThese.put(new DbEventObjEnvelope(queueName, batchIDs, sequenceNumbers));
                } catch (InterruptedException e2) {
                    // After a second interruption the envelope is given up, and its event stays in
                    // the database. The log names only the first batchID.
                    bserver.logger.error("Got InterruptedException trying to cleanup event " + queueName + ", " + batchIDs[0]);
                }
            }
        }

        /**
         * Checks back with BackendServerImpl to see if it's OK to keep cleaning up events.
         *
         * @return true if I'm allowed to cleanup.
         */
        boolean inReadWriteMode() {
            boolean inReadWriteMode;
            try {
                inReadWriteMode = bserver.readWriteModeNeeded();
            } catch (DSException e) {//would not expect any of these
                inReadWriteMode = false;
            }
            return inReadWriteMode;
        }

        @Override
        public void run() {
            bserver.logger.trace("Starting EventCleanupThread run");
            runThread = Thread.currentThread();
            //prepare the connection
            boolean gotConnection = false;
            // Counting the failures: the give-up test runs after each failed attempt, so up to 11
            // attempts are made, about one second apart, before the thread gives up.
            int retries = 10;

            //try to get a connection, retrying once a second.  If we still can't get one after 10 retries,
            //we give up -- this probably reflects a bad situation that needs administrative attention
            while (gotConnection == false) {
                try {
                    connection = bserver.getUnpooledConnection();
                    gotConnection = true;
                } catch (Exception e) {
                    if (retries-- <= 0) {
                        bserver.logger.error("Failed to get a connection for the event cleanup thread after retries, Giving up now.");
                        //we can't get one.  Skip the cleanup loop.
                        keepGoing = false;
                        // With keepGoing false the cleanup loop below is skipped, but leaked-event
                        // removal is still attempted only if a connection exists.
                        break;
                    } else {
                        bserver.logger.info("Failed to get a connection for the event cleanup thread. Keep trying...");
                        //wait a second, then try again
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            // Try again
                        }
                    }
                }
            }
            try {
            //at this point, we've got a connection in hand (or we can't get one and we're outta here).
            //The loop collects committed events for up to the configured latency and then removes them
            //from the database in one batch.

            //remove events left over in the event storage
            if (connection != null) {
                try {
                    bserver.logger.info("EventCleanupThread: startup check: event storage");
                    // Clears events left in storage from earlier runs before new removals are
                    // batched.
                    int leakedEventCount = connection.removeLeakedEvents();
                    bserver.logger.info("EventCleanupThread: startup check event storage id (zero expected): " + leakedEventCount);
                }
                catch (DatabaseException de) {
                    bserver.logger.error("EventCleanup: Caught this error removing leaked events: " + de.getClass().getName() + " with this message: " + de.getMessage() + ".  Just going on.");
                    de.printStackTrace();
                }
            }

            ArrayList<DbEventObjEnvelope> env = new ArrayList<DbEventObjEnvelope>();

            long now = System.currentTimeMillis();

            //the clean-up loop
            while (keepGoing) {

                try {
                    //if we're not in readwrite mode, we block here, slowly waiting for readwrite mode
                    while (!inReadWriteMode()) {
                        //chill, waiting for readwrite mode
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                    }

                    DbEventObjEnvelope nextEnv = null;
                    long start = System.currentTimeMillis();
                    do {
                        try {
                            //clear a stray interrupt unless we are shutting down
                            if (Thread.currentThread().isInterrupted() && keepGoing) {
                                Thread.interrupted();
                            }
                            // Time left in this collection window. For example, with a 500 ms
                            // latency and 120 ms already gone, the poll waits at most 380 ms.
                            // Envelopes keep going into env until the window closes.
                            long delta = BackendServerImpl.this.b.getCommitEventMaxLatencyMS() - (System.currentTimeMillis() - start);
                            if (delta > 0) {
                                nextEnv = removeThese.poll(delta, TimeUnit.MILLISECONDS);
                                if (nextEnv != null) {
                                    env.add(nextEnv);
                                }
                            }
                        } catch (InterruptedException e) {}
                    } while ((System.currentTimeMillis() - start) < BackendServerImpl.this.b.getCommitEventMaxLatencyMS());

                    // The pre-decrement allows 5 removal attempts per batch. env is cleared only
                    // on success, so a batch that still fails stays in env and goes out with the
                    // next window's batch.
                    int removeTries = 5;
                    while (env.size() > 0 && --removeTries >= 0) {

                        try {
                            long startTime = System.currentTimeMillis();
                            connection.removeEvents(env, bserver.b.getEnableEventSystemLogging());
                            //and update the stopwatch...
                            long endTime = System.currentTimeMillis();
                            bserver.updateServerStats("removeEvents", (endTime - startTime), 0);
                            env.clear();
                        } catch (Exception ex) {
                            // see if the connection itself has failed, in which case we get a new one
                            boolean stillThere = true;
                            try {
                                // The connection is replaced only when a ping says it is dead;
                                // otherwise the failure is logged and the same batch is retried.
                                stillThere = connection.pingConnection(false);
                            } catch (Exception excp) {
                                stillThere = false;
                            }

                            if (stillThere == false) {
                                bserver.logger.error("EventCleanupThread.run, connection went bad, so we'll get a new one and keep going. Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                                try {
                                    bserver.releaseConnection(connection);
                                } catch (DSException ex2) { // take a shot, going down anyway
                                    bserver.logger.error("EventCleanupThread.run, failed releasing connection. Going on after this exception: " + ex2.getClass().getName() + " with this message: " + ex2.getMessage());
                                    ex2.printStackTrace();
                                }
                                boolean keepTrying = true;
                                // New connections are retried every 5 seconds for up to 30
                                // minutes, after which removeTries is set to 0 to end this batch's
                                // attempts.
                                long bailAfterThisTime = System.currentTimeMillis() + (30 * 60 * 1000); // 30 minutes to get a new connection, then give up
                                while (keepTrying) {
                                    try {
                                        connection = bserver.getConnection("EventCleanupThread");
                                        keepTrying = false;
                                    } catch (DSException ex3) {
                                        if (System.currentTimeMillis() > bailAfterThisTime) {
                                            bserver.logger.error("EventCleanupThread.run, failed getting new connection. GIVING UP after this exception: " + ex3.getClass().getName() + " with this message: " + ex3.getMessage());
                                            ex3.printStackTrace();
                                            removeTries = 0;
                                            break;
                                        } else {
                                            bserver.logger.error("EventCleanupThread.run, failed getting new connection but RETRYING after this exception: " + ex3.getClass().getName() + " with this message: " + ex3.getMessage());
                                        }
                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                            } else {
                                bserver.logger.error("EventCleanupThread.run, doing removeEvent: Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                                ex.printStackTrace();
                            }//end of if stillThere==false
                        }
                    }
                } catch (Exception e) {
                    bserver.logger.error("EventCleanup: Caught this error: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Just going on.");
                }
            }//while keepGoing

            }
            finally {
                // Runs however the loop ends, so the connection held at exit is always handed
                // back.
                if (connection != null) {
                    try {
                        bserver.releaseUnpooledConnection(connection);
                        connection = null;
                    } catch (DSException ex) {
                        bserver.logger.error("EventCleanupThread.run, trying to release my connection.  Got this exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                    }
                }
            }
            bserver.logger.error("EventCleanup: exiting EventCleanupThread.run.");
        }//end of the thread run method

        private BackendServerImpl bserver = null;
        private boolean keepGoing = true;

        private DbConnection connection = null;

        private Thread runThread = null;

        private ArrayBlockingQueue<DbEventObjEnvelope> removeThese =
                new ArrayBlockingQueue<DbEventObjEnvelope>(1000, true);
        //this is like a small event queue, where commitEvent adds events, to be drained by eventCleanupThread,
        //so the emitters dont have to block waiting for the db txn
    }

    /**************************** BEGIN GOVERNOR CODE *****************************/
    private List<governedThreadInfo> governedWaiters = new ArrayList<governedThreadInfo>();
    private List<governedThreadInfo> governedRunners = new ArrayList<governedThreadInfo>();
    private Map<String,Map<String,Integer>> blockedCommandReport = new HashMap<String,Map<String,Integer>>();
    private boolean governModes = true;

    /**
     * Same as the five-argument form, with no affected principals.
     */
    public long govern(final String commandName, final long sessionID,
            final HashSet<DSHandle> affectedHandlesRead, final HashSet<DSHandle> affectedHandlesWrite) throws DSException {
        return govern(commandName, sessionID, affectedHandlesRead, affectedHandlesWrite, new HashSet<DSHandle>());
    }

    /**
     * Returns the milliseconds this command waited to be let run; 0 when the governor is off or
     * the command may run at once.
     */
    public long govern(final String commandName, final long sessionID,
            final HashSet<DSHandle> affectedHandlesRead, final HashSet<DSHandle> affectedHandlesWrite, final HashSet<DSHandle> affectedPrincipals) throws DSException {

        // With the governor off, nothing is tracked, and unGovern() likewise returns at once.
        if (b.getEnableGovernor() == false) return 0;

        //just wait here
        long startTime = System.currentTimeMillis();

        if (b.getEnableGovernorLogging()) {
            logger.trace("BackendServerImpl.govern: starting this command: " +
                    commandName + " on this sessionID: " +
                    sessionID + " with " + affectedHandlesRead.size() + " read handles, and " +
                    affectedHandlesWrite.size() + " write handles, at " + startTime);
        }

        //unless the session and memory checks let this command go on, bail
        if (!((!userSession(sessionID) && !longLivedSession(sessionID)) || !worryAboutMemory())) throw new DSException(1159, commandName);

        //save who we want to wait for
        governedThreadInfo thisGovernedThread = new governedThreadInfo(commandName, sessionID,
                affectedHandlesRead, affectedHandlesWrite, affectedPrincipals, Thread.currentThread(), startTime);

        // governedWaiters is the one lock guarding the waiters, the runners and the
        // blocked-command report; govern, unGovern and decideWhoToRun all take it.
        synchronized (governedWaiters) {
            //put thisGovernedThread on the waiters list in case we have to wait
            governedWaiters.add(thisGovernedThread);

            //get diagnostics
            HashSet<Thread> allWaiters = new HashSet<Thread>();
            // Only diagnostic: the same thread listed twice as a waiter is logged, and nothing is
            // removed.
            for (int i = 0; i < governedWaiters.size(); i++) {
                governedThreadInfo nextThreadInfo = governedWaiters.get(i);
                if (allWaiters.contains(nextThreadInfo.theThread)) {

                    //get match
                    governedThreadInfo matchingOne = null;
                    for (int j=0; j<governedWaiters.size(); j++){
                        if (governedWaiters.get(j).theThread.equals(nextThreadInfo.theThread)) {
                            matchingOne = governedWaiters.get(j);
                            break;
                        }
                    }
                    logger.error("DUPLICATE GOVERNORSHIP:  This command: " + nextThreadInfo.commandName +
                            " is same thread as " + (matchingOne != null ? matchingOne.commandName : "Not sure") +
                            " and the threadID is " + nextThreadInfo.theThread.getName());

                } else allWaiters.add(nextThreadInfo.theThread);
            }

            //see if we can run this thread right now
            if (shouldIRunThis(Thread.currentThread().getName())) {
                //yes, just go run
                return 0;
            }

            //maintain the report of why commands are blocked, as a human-readable summary
            Map<String,Integer> reasonsAndCounts = blockedCommandReport.get(commandName);
            if (b.getEnableGovernorLogging()) {
                logger.trace("BackendServerImpl.govern: command " +
                        commandName + " on sessionID " +
                        sessionID + " blocked for this reason: " +
                        thisGovernedThread.reasonForBlockage);
            }
            if (reasonsAndCounts == null) {
                reasonsAndCounts = new HashMap<String,Integer>();
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(1));
                blockedCommandReport.put(commandName, reasonsAndCounts);
            }
            else if (reasonsAndCounts.containsKey(thisGovernedThread.reasonForBlockage)){
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(reasonsAndCounts.get(thisGovernedThread.reasonForBlockage).intValue()+1));
            }
            else {
                reasonsAndCounts.put(thisGovernedThread.reasonForBlockage, new Integer(1));
            }

            //otherwise, if governedRunners does NOT contain thisGovernedThread, just wait
            while (!governedRunners.contains(thisGovernedThread)) {
                try { governedWaiters.wait(); }
                catch (InterruptedException e) {}
            }
        } //release the governedWaiters lock here

        if (b.getEnableGovernorLogging()) {
            logger.trace("BackendServerImpl.govern:  command " +
                    commandName + " on sessionID " +
                    sessionID + " is free to run");
        }

        //check again after waiting; unless the checks still let this command go on, bail
        if (!((!userSession(sessionID) && !longLivedSession(sessionID)) || !worryAboutMemory())) throw new DSException(1159, commandName);
        return System.currentTimeMillis()-startTime;
    }

    /**
     * Removes only the first runner whose thread has this name, then lets decideWhoToRun() release
     * any waiters that can now go. The result is that count.
     */
    public int unGovern(String threadName) throws DSException {

        if (b.getEnableGovernor() == false) return 0;

        synchronized (governedWaiters) {
            //who's finished running?...
            for (int i = 0; i < governedRunners.size(); i++){
                governedThreadInfo nextInfo = governedRunners.get(i);
                if (nextInfo.theThread.getName().equals(threadName)) {

                    //if they're a user session, remember this as the last time that a user finished
                    if (userSession(nextInfo.sessionID)) {
                        // Records when a user session last finished, and only for user sessions.
                        registerUserCompleteTime(nextInfo.sessionID, System.currentTimeMillis());
                    }

                    //get rid of that guy from the runners list
                    governedRunners.remove(i);
                    break;
                }
            }

            //see who else can run
            return decideWhoToRun();
        }
    }


    //wakes the waiters once shouldIRunThis lets one of them run, e.g. after a thread has finished and
    //freed its slot; returns how many were let run
    public int decideWhoToRun() throws DSException {
        synchronized (governedWaiters) {
            int countWhoRan = 0;

            //see who can run (could be nobody), then notify
            if (governedWaiters.size() > 0) {
                int i = 0;
                while (i < governedWaiters.size()) {
                    //just ask 'shouldIRunThis' to do all the work...
                    governedThreadInfo nextThreadInfo = governedWaiters.get(i);
                    Thread nextThread = nextThreadInfo.theThread;

                    if (shouldIRunThis(nextThread.getName())) {
                        //time to run

                        //wake the waiters; each one waiting in govern() checks whether it is now on the
                        //governedRunners list before coming out

                        //tell 'em and be off
                        governedWaiters.notifyAll();
                        countWhoRan += 1;
                        // i is not advanced, so the same index is tried again. That relies on
                        // shouldIRunThis having taken the admitted entry off governedWaiters; an
                        // entry left in place would be admitted over and over.
                        continue;
                    }

                    //if we got here, then this waiting thread really should wait
                    i++;
                }
            }

            return countWhoRan;
        }
    }


    /**
     * Human-readable reasons used as keys in blockedCommandReport; the leading numbers order them
     * in that report.
     */
    private static String BLOCKED_FOR_READONLY = "#1. System is in readonly mode, and the command needs read-write mode";
    private static String BLOCKED_FOR_ADMIN = "#2. System is in admin mode, and this command can't run in admin mode";
    private static String BLOCKED_FOR_HANDLE = "#3. This command uses a handle that is in use by another operation";
    private static String BLOCKED_FOR_USER = "#4. This command is a background or long-running app and was blocked to favor a UI app";
    private static String BLOCKED_FOR_EXCLUSIVITY = "#5. Another command that needs exclusive access is already running";
    private static String BLOCKED_FOR_CHANGE_STATE = "#6. System is changing mode (e.g., readonly, admin, readwrite) and can't run new requests";
    private static String BLOCKED_FOR_EVENT_QUEUE = "#7. This command needs to wait because the event queue is at the configured limit to block unattended apps.";
    private static String BLOCKED_FOR_BACKGROUND = "#8. This command is a background app that was blocked to favor a background app";
    private static String BLOCKED_FOR_MEMORY = "#9. The system is too low on memory to run this request at this time";
    private static String BLOCKED_FOR_ONE_AT_A_TIME = "#10. This command is a 'one-at-a-time' command and another one-at-a-time command is running right now";
    private static String PRINCIPAL_IN_USE = "#11. This command applies to a user or group that is currently undergoing a change that will cause data inconsistency if this change is allowed at the same time";
}
