/*
 * Runs one background loop that pulls event batches from the server's named queue subscriptionQ
 * and finds the subscriptions each batch applies to. Immediate email subscriptions go to the email
 * handler, daily and weekly ones are forwarded back to the queue as subscribed batches, script
 * subscriptions start one runner thread per event handle, and workflow subscriptions with rules
 * enabled go to the content rule manager. A static accessor keeps a single shared instance, and
 * run must be executing before updateEventsReceived can reach the queue, because that method only
 * talks to the server once the receiver field is set. Shutdown clears the loop flag and joins the
 * run thread, whose finally block closes the receiver, the content rule manager and the private
 * admin session. Static counters and ranked timing arrays record throughput for the current run.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends Thread so callers can start it directly; run itself returns at once if the running flag
 * shows a loop is already active.
 */
class SubscriptionEventReceiver extends Thread {
    /**
     * Shared instance handed out by getSubscriptionEventReceiver; shutdown sets it back to null so
     * the next call builds a new receiver.
     */
    private static SubscriptionEventReceiver eventReceiver = null;
    private SubscriptionUtils utils = null;
    private DSLogger logger = null;
    private ContentRuleManager contentRuleManager = null;
    /**
     * Thread that executes run, recorded so shutdown can join it.
     */
    private Thread runThread = null;
    // private session used by the event loop
    private DSSessionSpecial dssession = null;
    /**
     * Loop condition for run, cleared by shutdown; it is tested after each blocking getBatches
     * call, so shutdown waits for the current block period and any batches already in progress.
     */
    private boolean keepGoing = true;
    /**
     * Receiver attached to subscriptionQ; it is non-null only between setup in run and the close
     * in run's finally block.
     */
    private DSEventReceiver receiver = null;
    /**
     * Bit mask of event types the queue is registered for; it is passed to createNamedEventQueue
     * both in run and in updateEventsReceived.
     */
    private int receivedEventsMask = 0;
    /**
     * Container link type names loaded from the server when run starts;
     * eventTypeMatchesSubEventType compares link events against them.
     */
    private Set<String> containerLinks = new HashSet<String>();
    
    /**
     * This class handles the receiving of the map of events, their conversion
     * to a collection of notifications and reacting to the appropriate action.
     * 
     * @param utils
     *            The utils object for this service.
     */
    public static SubscriptionEventReceiver getSubscriptionEventReceiver(
            SubscriptionUtils utils, int eventMask) throws DSException,
            RemoteException {
        // Lazily creates the shared instance; later calls return it unchanged and ignore their
        // utils and eventMask arguments.
        if (eventReceiver == null) {
            eventReceiver = new SubscriptionEventReceiver(utils, eventMask);
        }
        return eventReceiver;
    }

    /**
     * Stores the utils and starting event mask, takes the service logger and fetches the content
     * rule manager for these utils, which run closes when it ends.
     */
    private SubscriptionEventReceiver(SubscriptionUtils utils, int eventMask) {
        this.utils = utils;
        this.receivedEventsMask = eventMask;
        this.logger = SubscriptionSvc.getLogger();
        contentRuleManager=ContentRuleManager.getContentRuleManager(utils);

    }

    /**
     * Stops the loop and waits for run to finish its teardown before clearing the shared instance.
     */
    public void shutdown() {
        if (logger.isTraceEnabled()) {
            logger.trace("Shutting down SubscriptionEventReceiver");
        }
        keepGoing = false;
        try {
            // join returns once run's finally block has closed the receiver, the content rule
            // manager and the session.
            runThread.join();
        } catch (InterruptedException intExc) {
            if (logger.isTraceEnabled()) {
                logger.trace("shutdown: clearing interrupted state");
            }
            // Clears the interrupt flag of the calling thread; the join is abandoned at that
            // point, so run may still be closing its resources when shutdown returns.
            Thread.interrupted();
        }
        // Clearing the static reference lets getSubscriptionEventReceiver construct a fresh
        // receiver on its next call.
        eventReceiver = null;
        if (logger.isTraceEnabled()) {
            logger.trace("Finished shutdown for SubscriptionEventReceiver.");
        }
    }
    
    /**
     * Forwards the error to utils, and does nothing when utils is null.
     */
    public void setLastException(Throwable t){
        if (utils!=null){
            utils.setLastException(t);
        }
    }
    
    /**
     * Either replaces the mask or ORs new bits into it, and re-registers the queue only when the
     * mask actually changed and run has attached a receiver. Example: mask 0x6 with newEvents 0x2
     * and replace false stays 0x6, so the method returns early; newEvents 0x8 gives 0xE and the
     * queue is updated on the server.
     */
    public void updateEventsReceived(int newEvents,boolean replace) {
        int existingMask = receivedEventsMask;
        if (replace) {
            receivedEventsMask = newEvents;
            // The mask already held this exact value, so the server needs no update.
            if (newEvents==existingMask){
                return;
            }
        } else {
            receivedEventsMask |= newEvents;
            // Every new bit was already present, so the OR left the mask unchanged.
            if ((existingMask | newEvents)==existingMask){
                return;
            }
        }
        // Before run has attached the receiver only the field changes; run then registers the
        // queue with the updated mask when it starts.
        if (receiver != null) {
            try {
                boolean madeSession = false;
                // Outside run there is no private session, so a temporary admin session is opened
                // here and closed again below.
                if (dssession == null) {
                    madeSession = true;
                    dssession = (DSSessionSpecial) (utils.getAdminSession());
                }
                // Calling createNamedEventQueue again on the existing name is what applies the new
                // mask to the server-side queue.
                dssession
                        .createNamedEventQueue("subscriptionQ", receivedEventsMask);
                if (logger.isDebugEnabled()) {
                    logger.debug("SubscriptionEventReceiver: updated event receiver's event types to "
                            + receivedEventsMask);
                }
                // Only a session opened by this call is closed; the session owned by run stays
                // open, and errors while closing are ignored.
                if (madeSession){
                    try{utils.closeSession(dssession);}catch (Exception ex){}
                    dssession=null;
                }
            } catch (DSException e) {
                // The failure is logged and recorded, but the mask field keeps its new value even
                // though the server still holds the old one.
                utils.setLastException(e);
                logger.error("SubscriptionEventReceiver: Couldn't update receiver types, going on anyway after this exception: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    
    // Set while the run loop is active, so a second call to run returns at once
    protected boolean running = false;

    /**
     * These counters and timing statistics are static, shared by every instance, and reset at the
     * start of each run except emailImmedFinished and scriptsFinished.
     */
    protected static int batchesReceived = 0;
    protected static int batchesCommitted = 0;
    protected static int emailImmedProcessedNum = 0;
    protected static int emailImmedFinished = 0;
    protected static int dailyProcessedNum = 0;
    protected static int weeklyProcessedNum = 0;
    protected static int scriptProcessedNum = 0;
    protected static int scriptsFinished = 0;
    
    protected static int contentruleProcessedNum = 0;
    protected static int contentRulesFinished = 0;
    protected static int contentRulesDisabled = 0;
    
    // When did we go off to the server to ask for the next events?
    protected static Date lastEventLookup = null;
    // Is processing events?
    protected static boolean processingEvents = false;
    // Is the queue active?
    protected static boolean queueActive = false;
    // How many of each did we keep in tracking the gap and processing times?
    private static int MINMAXCOUNT = 4;
    // What's the total gap time (event time to time it gets enumerated)?
    protected static long totalGapTime = 0;
    // the total processing time of the batches
    protected static long totalProcessingTime = 0;
    // (for rules)
    protected static long totalCRTime = 0;
    // (for scripts)
    protected static long totalScriptTime = 0;

    // What are the max gap times?
    protected static long[] maxGapTimes = new long[] { 0, 0, 0, 0 };
    // What are the min gap times?
    protected static long[] minGapTimes = new long[] { 0, 0, 0, 0 };
    // What are the max proc times?
    protected static long[] maxProcessingTimes = new long[] { 0, 0, 0, 0 };
    // What are the min proc times?
    protected static long[] minProcessingTimes = new long[] { 0, 0, 0, 0 };


    /**
     * Sets up the private admin session, the named queue and the receiver, then loops: block for
     * batches, resolve the applicable subscriptions for each batch, dispatch them by notification
     * action, record timings and commit each batch whether or not its processing failed.
     */
    public void run() {
        // Check to see if there already is a thread running
        Thread.currentThread().setUncaughtExceptionHandler(new EventReceiverUncaughtExceptionHandler(logger));
        // The flag is set before any setup, so a later call while this loop is active returns
        // without touching the queue.
        if (running==true)
            return;
        running = true;

        // Statistics restart from zero for each run so the totals and rankings describe only this
        // loop.
        batchesReceived = 0;
        batchesCommitted = 0;
        emailImmedProcessedNum = 0;
        dailyProcessedNum = 0;
        weeklyProcessedNum = 0;
        scriptProcessedNum = 0;
        contentruleProcessedNum = 0;
        contentRulesFinished = 0;
        contentRulesDisabled = 0;
        lastEventLookup = null;
        processingEvents = false;
        queueActive = false;
        totalGapTime = 0;
        totalProcessingTime = 0;
        totalCRTime = 0;
        totalScriptTime = 0;
        maxGapTimes = new long[] { 0, 0, 0, 0 };
        minGapTimes = new long[] { 0, 0, 0, 0 };
        maxProcessingTimes = new long[] { 0, 0, 0, 0 };
        minProcessingTimes = new long[] { 0, 0, 0, 0 };

        if (logger.isTraceEnabled()) {
            logger.trace("Starting SubscriptionEventReceiver run loop");
        }
        DSEventBatch[] newBatches = null;
        // Recorded so shutdown can join the thread that is actually executing the loop.
        runThread = Thread.currentThread();
        // Use a separate session to access the DSEventReceiver
        try {
            // This session stays open for the whole loop and is closed only in the finally block
            // at the end of run.
            dssession = (DSSessionSpecial) (utils.getAdminSession());

            // call it subscriptionQ with the list of events
            boolean qcreated = dssession
                    .createNamedEventQueue("subscriptionQ", receivedEventsMask);
            // Print out that the event receiver is ready.
            if (qcreated) {
                if (logger.isDebugEnabled())
                    logger.debug("SubscriptionEventReceiver: created named event queue ");
            } else {
                if (logger.isDebugEnabled())
                    logger.debug("SubscriptionEventReceiver: found an existing queue");
            }
            // Log that the creation of the receiver is successful
            receiver = dssession
                    .addEventReceiver("subscriptionQ");
            // queueActive stays true until the receiver is closed in the finally block.
            queueActive = true;
            if (logger.isTraceEnabled()) {
                logger.trace("SubscriptionEventReceiver: Set up subscription event queue");
            }
            // Container link types are loaded once per run, so the link checks use the set that
            // existed when the loop started.
            String[] linkTypes = dssession.getContainerLinkTypes();
            for (int i=0;i<linkTypes.length;i++){
                containerLinks.add(linkTypes[i]);
            }
            
            // Properties loaded for each applicable subscription; the dispatch code reads the
            // action, period, events, script, script data and rulesEnabled values from them.
            final DSSelectSet applicableSelectSet = new DSSelectSet(new String[] {
                    "title", "notification_action", "events",
                    "subscription_scope", "period", "recipient_activity",
                    "external_recipients", "sender", "script", "script_data",
                    "workflow_name", "workflow_data","rulesEnabled", "rulesStarts"});
            // Infinite loop so that SubscriptionEventReceiver will keep
            // receiving events.
            while (keepGoing) {
                // This try keeps any throwable from a single iteration, including
                // OutOfMemoryError, from ending the loop; only keepGoing or a return from the
                // getBatches handlers ends it.
                try {
                    newBatches = null;
                    try {
                        // this is a blocking call
                        lastEventLookup = new Date();
                        // Blocks for up to the configured time; the three config values are passed
                        // as the maximum events to receive, the extra wait when a batch is
                        // incomplete and the block length. The timestamp taken just before records
                        // when this lookup started.
                        newBatches = receiver.getBatches(utils.getConfig()
                                .getMaxEventsToReceive(), utils.getConfig()
                                .getExtraMillisecondsIfIncompleteBatch(), utils
                                .getConfig().getBlockThisManyMilliseconds());
                    } catch (Exception e) {
                        utils.setLastException(e);
                        // A failure after shutdown was requested ends run at once; the finally
                        // block still closes the receiver and the session.
                        if (!keepGoing) {
                            logger.error("SubscriptionEventReceiver: Honoring shutdown request after this exception from getBatches: "
                                    + e.getClass().getName()
                                    + " with this message: " + e.getMessage());
                            return;
                        }
                        logger.error("SubscriptionEventReceiver: Continuing after this exception from getBatches: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                        e.printStackTrace();
                        // Otherwise the loop calls getBatches again straight away, with no pause
                        // between attempts.
                        continue;
                    } catch (Throwable e) {
                        utils.setLastException(e);
                        if (!keepGoing) {
                            logger.error("SubscriptionEventReceiver: Honoring shutdown request after this throwable from getBatches: "
                                    + e.toString());
                            return;
                        }
                        logger.error("SubscriptionEventReceiver: Continuing after this throwable from getBatches: "
                                + e.toString());
                        e.printStackTrace();
                        continue;
                    }
                    // An empty array loops back to block again; batches that arrive after shutdown
                    // was requested are neither processed nor committed.
                    if (keepGoing && newBatches.length > 0) {
                        processingEvents = true;
                        batchesReceived += newBatches.length;
                        for (int i = 0; i < newBatches.length; i++) {
                                try {
                                    long batchStart=System.currentTimeMillis();
                                    // Each batch is handled inside try/finally so that it is
                                    // committed even when its processing throws.
                                    List<DSEventObj> eventList = Arrays.asList(newBatches[i]
                                                        .getEvents());
                                    // OR of the types of all events in the batch; for example one
                                    // event of type 0x800 and one of type 8 give 0x808, and the
                                    // link filter below tests this combined mask.
                                    int eventMask=0;
                                    for (DSEventObj evt: eventList){
                                        eventMask |= evt.getType();
                                    }
                                    if ((eventMask | receivedEventsMask) != 0) {
                                        // While the server reports admin mode the batch waits
                                        // uncommitted, checking once a second; interrupts are
                                        // ignored, so only leaving admin mode or an error from
                                        // getSystemMode ends the wait.
                                        while (inAdminMode()) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException intExc) {
                                                // expected and ignored
                                            }
                                        }

                                        // log each event when debugging
                                        if (logger.isDebugEnabled()) {
                                            for (DSEventObj evt:eventList){
                                                logger.debug("+++Next event: "+evt.toString());
                                            }
                                        }
                                        // The server selects the subscriptions that apply to these
                                        // events and loads each with the select set built above.
                                        List<DSSubscription> subscriptions = dssession.getApplicableSubscriptions(eventList, applicableSelectSet);
                                         
                                        // With no subscriber, continue still passes through the
                                        // finally block, so the batch is committed, but its timing
                                        // is not counted.
                                        if (subscriptions.size()==0){
                                            continue;
                                        }


                                        if (logger.isDebugEnabled()) {
                                            logger.debug("Event loop: "
                                                    + (System.currentTimeMillis() - batchStart)
                                                    + " ms, applicable: "
                                                    + subscriptions.size());
                                        }

                                        // Subscriptions are grouped: immediate emails are sent
                                        // together after the loop, and daily and weekly handles
                                        // are each forwarded as one subscribed batch.
                                        List<DSSubscription> immediates = new ArrayList<DSSubscription>();
                                        List<DSHandle> forwardDaily = new ArrayList<DSHandle>();
                                        List<DSHandle> forwardWeekly = new ArrayList<DSHandle>();
                                        for (DSSubscription nextSub : subscriptions) {
                                            try {
                                                // Subscriptions whose rulesEnabled value is false
                                                // are skipped before any other test.
                                                if (!getIsEnabled(nextSub)) {
                                                    if (logger.isDebugEnabled()) {
                                                        logger.debug("Debug: SubscriptionEventReceiver.run filter Subscriptions. "
                                                                + nextSub
                                                                        .getTitle()
                                                                + " is disabled.");
                                                    }
                                                    continue;
                                                }
                                                // 0x800: link events
                                                if ((eventMask & 0x800)!=0 && !eventTypeMatchesSubEventType(eventMask, nextSub, eventList)) {
                                                    // Reached only when the batch holds a link event and
                                                    // none of the subscription's event names matched it,
                                                    // so this subscription gets nothing from the batch.
                                                    if (logger.isDebugEnabled()) {
                                                        logger.debug("SubscriptionEventReceiver: filtered out for unsupported link: "
                                                                + nextSub.getHandle());
                                                    }
                                                    continue;
                                                }

                                                // Email subscriptions are split by period; a period
                                                // other than Immediate, Daily or Weekly matches no
                                                // branch and the subscription gets nothing for this
                                                // batch.
                                                if (nextSub
                                                        .getNotificationAction()
                                                        .equals("email")) {
                                                    if (nextSub.getPeriod()
                                                            .equals("Immediate")) {
                                                        emailImmedProcessedNum++;
                                                        immediates
                                                                .add(nextSub);
                                                    } else if (nextSub
                                                            .getPeriod()
                                                            .equals("Daily")) {
                                                        dailyProcessedNum++;
                                                        forwardDaily
                                                                .add(nextSub
                                                                        .getHandle());
                                                    } else if (nextSub
                                                            .getPeriod()
                                                            .equals("Weekly")) {
                                                        weeklyProcessedNum++;
                                                        forwardWeekly
                                                                .add(nextSub
                                                                        .getHandle());
                                                    }

                                                } else if (nextSub
                                                        .getNotificationAction()
                                                        .equals("script")) {
                                                    // Scripts and content rules are behind the same
                                                    // license check; when it fails, only an error is
                                                    // logged for each subscription.
                                                    if (utils
                                                            .isLicensed(23L)) {
                                                        scriptProcessedNum++;
                                                        long start = System
                                                                .currentTimeMillis();
                                                        // Passes the handles selected by
                                                        // utils.getEventHandles, the principal of the first
                                                        // event as the caller, and the batch's trigger
                                                        // command as text.
                                                        runScript(nextSub,
                                                                utils.getEventHandles(newBatches[i].getEvents()),
                                                                newBatches[i]
                                                                        .getEvents()[0]
                                                                        .getPrincipal(),
                                                                newBatches[i]
                                                                        .getTriggerCommand()
                                                                        .toString());
                                                        // runScript only starts runner threads and does not
                                                        // wait for them, so this time covers launching the
                                                        // scripts, not their execution.
                                                        totalScriptTime += (System
                                                                .currentTimeMillis() - start);
                                                        scriptsFinished++;
                                                    }else{
                                                        logger.error("Site not licensed to run script for "+nextSub.getHandle());
                                                    }
                                                } else if (nextSub.getNotificationAction().equals("workflow") && nextSub.getRulesEnabled()){
                                                    if(utils
                                                            .isLicensed(23L)) {
                                                        contentruleProcessedNum++;
                                                        long start = System
                                                                .currentTimeMillis();
                                                        // The content rule gets the handles chosen by
                                                        // getEventHandlesForContentRule together with the
                                                        // batch's full event list.
                                                        contentRuleManager.runContentRule(nextSub,
                                                                utils.getEventHandlesForContentRule(newBatches[i].getEvents()),
                                                                eventList);
                                                        totalCRTime += (System
                                                                .currentTimeMillis() - start);
                                                        contentRulesFinished++;
                                                    }else{
                                                        logger.error("Site not licensed to run content rule for "+nextSub.getHandle());
                                                    }                                                 
                                                }
                                            } catch (Exception e) {
                                                // A failure for one subscription is logged and
                                                // recorded, and the rest of the batch's
                                                // subscriptions still run.
                                                utils.setLastException(e);
                                                logger.error("SubscriptionEventReceiver.run: CONTINUING after this exception at "
                                                        + nextSub.getHandle()
                                                        + ", enumerating subscriptions for batch: "
                                                        + e.getClass().getName()
                                                        + " with this message: "
                                                        + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                        // Gap runs from the first event's timestamp to batchStart;
                                        // processing time ends here, before the immediate emails
                                        // are sent and the daily and weekly batches are forwarded.
                                        countThroughput(newBatches[i]
                                                .getEvents()[0].getTimestamp(),
                                                batchStart, System
                                                        .currentTimeMillis());
                                        // send the immediate emails for this batch
                                        if (immediates.size() > 0) {
                                            DSSubscription[] subs = new DSSubscription[immediates.size()];
                                            immediates.toArray(subs);
                                            // All immediate subscriptions of the batch go to the
                                            // email handler in a single call together with the
                                            // original batch.
                                            utils.getEmailHandler().processSingleBatch(
                                                    subs, newBatches[i]);
                                            emailImmedFinished += immediates
                                                    .size();
                                        }
                                        // Daily and weekly subscriptions get nothing now: the
                                        // batch goes back to subscriptionQ paired with their
                                        // handles, so it can be handled again later.
                                        if (forwardDaily.size() > 0) {
                                            // forward daily subscriptions to the
                                            // queue (flag true here, false for
                                            // weekly below)
                                            dssession
                                                    .forwardSubscribedBatches(
                                                            "subscriptionQ",
                                                            Arrays
                                                                    .asList(new DSSubscribedBatch[] { new DSSubscribedBatch(
                                                                            newBatches[i],
                                                                            forwardDaily) }),
                                                            true);
                                        }
                                        if (forwardWeekly.size() > 0) {
                                            // see comments for daily
                                            dssession
                                                    .forwardSubscribedBatches(
                                                            "subscriptionQ",
                                                            Arrays
                                                                    .asList(new DSSubscribedBatch[] { new DSSubscribedBatch(
                                                                            newBatches[i],
                                                                            forwardWeekly) }),
                                                            false);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure anywhere in one batch is logged and recorded, and
                                    // the next batch still runs.
                                    utils.setLastException(e);
                                    logger.error("SubscriptionEventReceiver.run: CONTINUING after this exception enumerating batches: "
                                                    + e.getClass().getName()
                                                    + " with this message: "
                                                    + e.getMessage());
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        // The commit sits in finally, so each batch reached by the
                                        // loop is committed after success, after an error or after
                                        // a skip; a failed commit is only logged and
                                        // batchesCommitted is not incremented.
                                        receiver.commitBatch(newBatches[i]);
                                        batchesCommitted++;
                                    } catch (Exception e) {
                                        logger.error("SubscriptionEventReceiver.run: CONTINUING after this exception committing batches: "
                                                        + e.getClass().getName()
                                                        + " with this message: "
                                                        + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                        }
                        processingEvents = false;
                    }
                } catch (OutOfMemoryError oom) {
                    // pause briefly and try again
                    try {
                        // An OutOfMemoryError pauses the loop for one second before it retries;
                        // the empty catch keeps the handler itself from throwing.
                        logger.error("SubscriptionEventReceiver.run: got OutOfMemoryError, just try again");
                        Thread.sleep(1000);
                    } catch (Throwable t) {
                    } // don't let anything throw an exception in the
                      // OutOfMemoryError exception handler
                } catch (Throwable t) {
                    // Any other throwable is recorded and logged, and the loop continues without a
                    // pause.
                    utils.setLastException(t);
                    logger.error("SubscriptionEventReceiver.run: got this exception in loop: "
                            + t.toString()
                            + "."
                            + "  Continuing.");
                    t.printStackTrace();
                } finally {
                    // Resets the busy flag however the iteration ended, including the
                    // OutOfMemoryError path.
                    processingEvents = false;
                }
            }

        } catch (Exception e) {
            // Reached only when setup of the session, queue, receiver or link types fails, because
            // the loop body catches every throwable itself.
            utils.setLastException(e);
            logger.error("SubscriptionEventReceiver.run: got this exception outside loop: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            // Teardown runs on every exit: a normal end of the loop, a return from the getBatches
            // handlers or a setup failure.
            logger.info("SubscriptionEventReceiver.run: shutting down.");
            if (receiver != null) {
                try {
                    if (logger.isTraceEnabled()) {
                        logger.debug("About to close the event receiver...");
                    }
                    // The receiver is closed before the session it was added to, and the field is
                    // cleared so updateEventsReceived stops contacting the server.
                    receiver.close();
                    receiver = null;
                    queueActive = false;
                    if (logger.isTraceEnabled()) {
                        logger
                                .debug("Event receiver closed successfully.");
                    }
                } catch (Exception e) {
                    utils.setLastException(e);
                    logger.error("Caught this exception trying to close the receiver: "
                            + e.getClass().getName()
                            + " with this message: " + e.getMessage());
                }
            }
            // The manager is closed and the field cleared; the constructor is the only code here
            // that sets it.
            if (contentRuleManager!=null){
                contentRuleManager.close();
                contentRuleManager=null;
            }
            // clean up the private session
            try{utils.closeSession(dssession);}catch (Exception ex){}
            dssession=null;

            // Clearing running allows run to be entered again.
            running = false;
            logger.info("SubscriptionEventReceiver.run: done, outta here");
        }
    }

    /**
     * return status for subscription isEnable. 
     * @param sub
     * @return
     */
    private boolean getIsEnabled(DSSubscription sub){
    	// Reads rulesEnabled from the subscription's loaded properties; when reading it throws
    	// DSException, the error is logged and the subscription counts as enabled.
    	boolean isEnabled = true;
    	try{
    		Boolean obj = (Boolean)sub.get("rulesEnabled");
    		isEnabled = obj.booleanValue();
    	}catch(DSException e){
    		logger.error("SubscriptionEventReceiver.getIsEnabled(): fail to get 'isEnable' value. return 'true' by default. " + e.getMessage());
    	}
    	return isEnabled;
    }
    
    
    /**
     * Decides whether a batch with link events is relevant to a subscription by testing its event
     * names in turn and returning true at the first match: changeOwner or anyChange with bit 8 in
     * the mask, addNewVersion or anyChange when the first event's trigger is ADD_VERSION,
     * changeLocation or anyChange when any link event uses a container link type, and add when a
     * qualifying link event's source is the publisher or within its scope.
     */
    private boolean eventTypeMatchesSubEventType(int eventMask, DSSubscription sub, List<DSEventObj> eventList) throws DSException {
        String[] subEvents = sub.getEvents();
        for (int i=0;i<subEvents.length;i++){
            // changeOwner or anyChange for security events (mask 8)
            if ((subEvents[i].equals("changeOwner") ||
                    subEvents[i].equals("anyChange")) &&  
                    (eventMask & 8) != 0 ){
                return true;
            }
            
            // Only the first event's trigger command is used; a null one is replaced by
            // COMMAND_UNKNOWN so the ADD_VERSION test below is simply false.
            DSEventTriggerCommand tCmd=eventList.get(0).getTriggerCommand();
            if (tCmd == null){
                // just assume it was unknown
                tCmd=DSEventTriggerCommand.COMMAND_UNKNOWN;
            }
            // addNewVersion or anyChange for add version
            if (
                    (subEvents[i].equals("addNewVersion") ||
                            subEvents[i].equals("anyChange")) &&
                            (tCmd.equals(DSEventTriggerCommand.ADD_VERSION)) 
                       ){
                return true;
            }
            
            // changeLocation or anyChange for link events
            if ((subEvents[i].equals("changeLocation") ||
                    subEvents[i].equals("anyChange")) ){
                // Example: a link event whose link types include one loaded into containerLinks in
                // run matches here; link types outside that set do not.
                for (DSEventObj evt:eventList){
                    // match any link event (type 2048) with a container link type
                    if (evt.getType()==DSEventObj.LINK_CHANGED){
                        String[] evtLinkTypes = ((DSLinkEvent)evt).getLinkTypes();
                        for (int j=0;j<evtLinkTypes.length;j++){
                            if (containerLinks.contains(evtLinkTypes[j])){
                                return true;
                            }
                        }
                    }
                }
            }
            
            // if add, for link events, if the source is the publisher and the link type is one of the parent links -
            //   do this only for those that have a subscription listening to add
            if (subEvents[i].equals("add")){
                for (DSEventObj evt:eventList){
                    // link events only
                    if (evt.getType()==DSEventObj.LINK_CHANGED){
                    	// the system property 'com.cymelia.docushare.ignoreLinkChangeForSomethingAdded'
                    	// skips the check for location in scope
                    	String specialSwitch=System.getProperty("com.cymelia.docushare.ignoreLinkChangeForSomethingAdded");
                    	boolean ignoreLinkChangeForSomethingAdded=specialSwitch!=null && specialSwitch.equalsIgnoreCase("true");
                    	if (ignoreLinkChangeForSomethingAdded){
                    		// With the switch set, link events never satisfy an add subscription.
                    		continue;
                    	}
                    	int changeType = ((DSLinkEvent)evt).getChangeType();
                    	// Only these four change type codes are considered; link events with any
                    	// other code are passed over.
                    	if (changeType==2 ||
                    			changeType==0 ||
                    			changeType==5 ||
                    			changeType==3){
	                        String[] evtLinkTypes = ((DSLinkEvent)evt).getLinkTypes();
	                        for (int j=0;j<evtLinkTypes.length;j++){
	                            if (containerLinks.contains(evtLinkTypes[j])){
	                                //Common case - an add under publisher
	                                DSHandle[] sourceHandles = ((DSLinkEvent)evt).getSourceHandles();
	                                // The publisher is loaded with no properties, only to obtain
	                                // its handle for comparison.
	                                DSHandle publisher=sub.getPublisher(DSSelectSet.NO_PROPERTIES).getHandle();
	                                for (DSHandle h:sourceHandles){
	                                    if (h.equals(publisher)){
	                                        return true;
	                                    }
	                                }
	                                // otherwise check whether a source lies within the publisher's scope
	                                List<DSHandle> parentsInScope=dssession.isDestinationFrom(new HashSet<DSHandle>(Arrays.asList(sourceHandles)), 
	                                        dssession.getContainerAndInternalLinkTypes(), 0, publisher); 
	                                return parentsInScope.size()>0;
	                            }
	                        }
                    	}
                    }
                }
            }
            
            
        }
        // None of the subscription's event names matched the batch.
        return false;
    }

    /**
     * Adds the batch's gap and processing time to the totals and inserts each into fixed-size
     * ranked arrays, shifting lower entries down and dropping the last. Example: maxGapTimes
     * {50,30,0,0} with gap 40 stops at index 1 and becomes {50,40,30,0}.
     */
    private void countThroughput(long eventTimestamp, long batchStart,
            long batchEnd) {
        // The gap is negative when the event timestamp is later than the local clock's batchStart.
        long gap = batchStart - eventTimestamp;
        long procTime = batchEnd - batchStart;
        totalGapTime += gap;
        totalProcessingTime += procTime;
        for (int i = 0; i < MINMAXCOUNT; i++) {
            if (gap >= maxGapTimes[i]) {
                // place the old time at this position and the next, etc.,
                // removing
                // the last one
                for (int j = MINMAXCOUNT - 1; j > i; j--) {
                    maxGapTimes[j] = maxGapTimes[j - 1];
                }
                maxGapTimes[i] = gap;
                break;
            }
        }
        for (int i = 0; i < MINMAXCOUNT; i++) {
            // A zero entry counts as empty and is filled first. Example: minGapTimes {10,20,0,0}
            // with gap 15 stops at index 1 and becomes {10,15,20,0}.
            if (minGapTimes[i] == 0 || gap <= minGapTimes[i]) {
                // place the old time at this position and the next, etc.,
                // removing the last one
                for (int j = MINMAXCOUNT - 1; j > i; j--) {
                    minGapTimes[j] = minGapTimes[j - 1];
                }
                minGapTimes[i] = gap;
                break;
            }
        }
        // The same ranked insertion for processing time, largest first.
        for (int i = 0; i < MINMAXCOUNT; i++) {
            if (procTime >= maxProcessingTimes[i]) {
                // place the old time at this position and the next, etc.,
                // removing
                // the last one
                for (int j = MINMAXCOUNT - 1; j > i; j--) {
                    maxProcessingTimes[j] = maxProcessingTimes[j - 1];
                }
                maxProcessingTimes[i] = procTime;
                break;
            }
        }
        for (int i = 0; i < MINMAXCOUNT; i++) {
            // Smallest processing times first, with the same rule that a zero entry is an empty
            // slot.
            if (minProcessingTimes[i] == 0 || procTime <= minProcessingTimes[i]) {
                // place the old time at this position and the next, etc,
                // removing
                // the last one
                for (int j = MINMAXCOUNT - 1; j > i; j--) {
                    minProcessingTimes[j] = minProcessingTimes[j - 1];
                }
                minProcessingTimes[i] = procTime;
                break;
            }
        }
    }

    /**
     * A DSException counts as not being in admin mode, so the run loop's wait ends instead of
     * repeating on errors.
     */
    boolean inAdminMode() {
        try {
            // system mode 1 is admin mode
            return dssession.getSystemMode() == 1;
        } catch (DSException e) {
        }
        return false;
    }

    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved before the prefix
     * test; startsWith compares whole path elements, and the base directory itself does not count
     * as inside. Example: base /a with file /a/b/../c normalizes to /a/c and is inside, while
     * /a/../b is not.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return !filePath.equals(basePath) && filePath.startsWith(basePath);
        } catch (InvalidPathException e) {
            // A path string that cannot be turned into a Path is treated as outside the folder.
            return false;
        }
    }

    /**
     * Checks that the script path lies under the site extensions directory and exists, then starts
     * one ScriptRunner thread per event handle without waiting for any of them.
     */
    private void runScript(DSSubscription sub, List<DSHandle> eventHandles,
            DSHandle caller, String triggerCommand) {
        try {

            String script = sub.getScript();
            String dir = DSUtil.getSiteExtensionsLocation();

            // check to make sure the path is 'reasonable'
            if (script == null || script.length() == 0 || dir == null
                    || dir.length() == 0) {
                // An empty or missing script name or extensions location is logged and no script
                // is started.
                logger.error("Bad script path: "
                        + (dir == null ? "(null)" : dir) + File.separator
                        + (script == null ? "(null)" : script));
                return;
            }
            String scriptPath = dir + File.separator + script;
            File file = new File(scriptPath);
            // Rejects script names that resolve outside the extensions directory or to the
            // directory itself, for example through ".." segments.
            if (!isInsideFolder(new File(dir), file)) {
                logger.error("Bad script path: " + file.getAbsolutePath());
                return;
            }
            if (!file.exists()) {
                logger.error("Script does not exist: "
                        + file.getAbsolutePath());
                return;
            }

            // Arguments after the script path: handle, caller,
            // triggerCommand and the script data (always passed)
            final long MAX_IDLE_TIME_IN_MILLIS = 29800L;
            // Every runner gets the same 29800 ms constant and its own argument array; missing
            // script data is passed as an empty string so the argument count stays the same.
            for (DSHandle h: eventHandles){
                String[] scriptAndArgs = new String[] {
                        scriptPath,
                        h.toString(), 
                        caller.toString(), 
                        triggerCommand,
                        sub.getScriptData() == null ? "" : sub
                            .getScriptData() };
                ScriptRunner runner = new ScriptRunner(scriptAndArgs,
                        sub.getHandle(), MAX_IDLE_TIME_IN_MILLIS, utils);
                // Threads are named after the subscription handle and are not joined, so the run
                // loop continues while the scripts execute.
                Thread thread = new Thread(runner, sub.getHandle() + " script");
                thread.start();
            }
        } catch (DSException e) {
            // A DSException stops launching further runners for this subscription; runners already
            // started keep running.
            utils.setLastException(e);
            logger.error("SubscriptionEventReceiver: Unable to run script for "
                    + sub.getHandle() + " because of this exception: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }
}
