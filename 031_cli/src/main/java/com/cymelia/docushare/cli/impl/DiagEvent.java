/*
 * Command-line diagnostic for server event queues: the constructor connects once, runTest
 * dispatches on the first argument, and main calls cleanup after runTest returns. The constructor
 * loads the monitor configuration, looks up and builds a DSServer, gets a credential from the
 * DSService connection and opens a long-lived session held in dssession. Each run method uses that
 * session through its admin session, except runDrop, which casts it to DSSessionImpl. Arguments
 * are read by position: command, queue name, then batch ID and sequence for remove or a count for
 * drop. The run methods catch and print their own exceptions, so the process still reaches cleanup
 * and exits with status 0.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.property.DSModifySchemaDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import com.cymelia.docushare.config.ServiceLocator;

public class DiagEvent {
    /**
     * Built by the constructor and closed last by cleanup; it stays null if construction failed
     * before it was assigned.
     */
    private DSServer server = null;

    /**
     * Opened by the constructor from server; every queue command goes through it, and cleanup
     * closes it before the server.
     */
    private DSSession dssession = null;

    /**
     * Raw command-line arguments, which runTest reads by position through COMMANDINDEX to
     * SEQINDEX.
     */
    private String[] inputs = null;

    /**
     * Queue-name wildcard. display and summary accept it to cover every queue, while remove, drop
     * and delete reject it and print help; all comparisons ignore case.
     */
    private static final String ALLQUEUE = "all";
    private static final String DISPLAY = "display";
    private static final String SUMMARY = "summary";
    private static final String REMOVE = "remove";
    private static final String DROP = "drop";
    private static final String DELETE = "delete";
    private static final String BLOCKING = "blocking";
    private static final String DEFERREDEVENT = "deferredevent";

    /**
     * Argument positions. BIDINDEX and SEQINDEX are read only by remove when exactly four
     * arguments are given; drop reads its count from position 2 directly.
     */
    private static final int COMMANDINDEX = 0;
    private static final int QNAMEINDEX = 1;
    private static final int BIDINDEX = 2;
    private static final int SEQINDEX = 3;

    /**
     * Queue names that the delete command refuses. runTest checks them with List.contains, so a
     * name must match exactly, including case.
     */
    private static ArrayList<String> KeptQueueName = new ArrayList<String>();
    static {
        KeptQueueName.add("AutoClassifyService");
        KeptQueueName.add("contextSearchQ");
        KeptQueueName.add("indexingQ");
        KeptQueueName.add("subscriptionQ");
        KeptQueueName.add("dayQ");
        KeptQueueName.add("weekQ");
    }

    /**
     * Order matters: the config is loaded before the connect lookups, and the server must exist
     * before createSession. Any exception prints its type and message, closes whatever was already
     * opened through cleanup, and ends the process with status -1, so a returned instance holds
     * the session that createSession produced.
     */
    public DiagEvent(String[] input) {
        try {
            this.inputs = input;

            MonitorConfig.getConfig(DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml"));

            String connectKey = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);
            server = (new DSFactorySpiImpl()).createServer(connectKey);

            DSService dss = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            DSCredential dsc = dss.getCredential("123");

            dssession = server.createSession(dsc, "DSServer-Long-Lived");
        } catch (Exception e) {
            System.out.println("Caught this Exception trying to create the server: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            cleanup();
            System.exit(-1);
        }
    }

    /**
     * Returns the label the code pairs with an event type code, comparing against fixed values one
     * by one. For example, 32 gives OBJECT_PROP_CHANGED, while an unmatched value such as 3 falls
     * through to "UNKNOW>3<".
     */
    private static String parseType(int type) {
        if (type == 32) {
            return "OBJECT_PROP_CHANGED";
        } else if (type == 262144) {
            return "OBJECT_PUBLISHED";
        } else if (type == 4) {
            return "OBJECT_CREATED";
        } else if (type == 65536) {
            return "SUBSCRIBE_DAILY";
        } else if (type == 512) {
            return "DOCUMENT_LOCKED";
        } else if (type == 1024) {
            return "DOCUMENT_UNLOCKED";
        } else if (type == 2048) {
            return "LINK_CHANGED";
        } else if (type == 16) {
            return "OBJECT_ACL_CHANGED";
        } else if (type == 64) {
            return "OBJECT_DELETED";
        } else if (type == 256) {
            return "OBJECT_EXPUNGED";
        } else if (type == 8) {
            return "OBJECT_OWNER_CHANGED";
        } else if (type == 128) {
            return "OBJECT_RESTORED";
        } else if (type == 131072) {
            return "SUBSCRIBE_WEEKLY";
        } else if (type == 8192) {
            return "CLASS_LABEL_CHANGED";
        } else if (type == 32768) {
            return "CONFIG_CHANGED";
        } else if (type == 2) {
            return "LOGIN_FAILED";
        } else if (type == 1) {
            return "LOGIN_SUCCEEDED";
        } else if (type == 4096) {
            return "CLASSES_CHANGED";
        } else if (type == 524288) {
            return "OBJECT_CLASS_CHANGED";
        } else if (type == 1048576) {
            return "CLASSIFICATION_CHANGED";
        } else if (type == 2097152) {
            return "FEDERATION_MEMBER_ADDED";
        } else if (type == 4194304) {
            return "FEDERATION_MEMBER_DROPPED";
        } else if (type == 8388608) {
            return "USER_MAPPING_ADDED";
        } else if (type == 16777216) {
            return "USER_MAPPING_DROPPED";
        } else if (type == 33554432) {
            return "CUSTOM_EVENT";
        } else if (type == 67108864) {
            return "CHANGE_USER";
        } else if (type == 134217728) {
            return "SYSTEM_RESOURCE";
        }

        return "UNKNOW>" + String.valueOf(type) + "<";
    }

    /**
     * Covers each queue whose name matches targetQueue ignoring case, or every queue when
     * targetQueue is "all". For each it prints the event count, the handled types and the receiver
     * status; with includeEventsInfo it also lists the queued events and the distinct handles they
     * touch. display passes true and summary passes false. A name that matches no queue prints
     * nothing, and an exception stops the loop over the remaining queues after printing.
     */
    private void runDisplay(String targetQueue, boolean includeEventsInfo) {
        try {
            DSAdminSession adminSession = this.dssession.getAdminSession();
            DSEventInfo[] queueInfo = adminSession.getQueueInfo();

            for (int i = 0; i < queueInfo.length; i++) {
                if (targetQueue.equalsIgnoreCase(ALLQUEUE) || queueInfo[i].getQueueName().equalsIgnoreCase(targetQueue)) {
                    System.out.println("-----------------------------------------------------------");
                    System.out.println("Queue named " + queueInfo[i].getQueueName() + " has " + queueInfo[i].getNumberOfEvents() + " events queued on it");
                    System.out.println("Event types managed by queue " + queueInfo[i].getQueueName() + ":");

                    int[] types = queueInfo[i].getTypes();

                    for (int j = 0; j < types.length; j++) {
                        System.out.println("    " + parseType(types[j]));
                    }

                    // Declared per queue so that the UNATTENDED branch can reuse the list already
                    // fetched in display mode instead of asking the server again.
                    DSEventObj[] events = null;

                    if (includeEventsInfo) {
                        // Fetched once here and then used by both loops below and by the
                        // unattended check.
                        events = adminSession.getQueuedEvents(queueInfo[i].getQueueName());

                        System.out.println(" ");
                        System.out.println("Here are the events queued on queue " + queueInfo[i].getQueueName() + ": ");

                        for (int k = 0; k < events.length; k++) {
                            System.out.println("    Event type: " + parseType(events[k].getType()) + ", batchID: " + events[k].getBatchID() + ", sequence number: " + events[k].getSequenceNumber());
                        }

                        System.out.println("Affected handles: ");

                        // The set collapses handles that occur in several events, so each one
                        // prints once according to DSHandle's equals and hashCode.
                        HashSet handles = new HashSet();

                        for (int k = 0; k < events.length; k++) {
                            DSHandle[] interestingHandles = null;

                            // Each case casts the event to the subclass that carries handles for
                            // its type. Types not listed, such as login or federation events, add
                            // nothing. A cast that does not fit throws ClassCastException, which
                            // the outer catch reports, ending the display.
                            switch (events[k].getType()) {
                            case DSEventObj.OBJECT_PROP_CHANGED:
                            case DSEventObj.OBJECT_ACL_CHANGED:
                            case DSEventObj.OBJECT_OWNER_CHANGED:
                            case DSEventObj.CLASSIFICATION_CHANGED:
                            case DSEventObj.OBJECT_CREATED:
                            case DSEventObj.OBJECT_PUBLISHED:
                                interestingHandles = ((DSObjectEvent) events[k]).getObjectHandles();

                                for (int m = 0; m < interestingHandles.length; m++) {
                                    handles.add(interestingHandles[m]);
                                }
                                break;

                            case DSEventObj.OBJECT_DELETED:
                            case DSEventObj.OBJECT_EXPUNGED:
                            case DSEventObj.OBJECT_RESTORED:
                                interestingHandles = ((DSDeleteEvent) events[k]).getObjectHandles();

                                for (int m = 0; m < interestingHandles.length; m++) {
                                    handles.add(interestingHandles[m]);
                                }
                                break;

                            case DSEventObj.DOCUMENT_LOCKED:
                            case DSEventObj.DOCUMENT_UNLOCKED:
                                handles.add(((DSDocumentEvent) events[k]).getObjectHandle());
                                break;

                            // Link events contribute both ends, the destination handles and then
                            // the source handles.
                            case DSEventObj.LINK_CHANGED:
                                DSHandle[] destinations = ((DSLinkEvent) events[k]).getDestinationHandles();

                                for (int m = 0; m < destinations.length; m++) {
                                    handles.add(destinations[m]);
                                }
                                DSHandle[] sources = ((DSLinkEvent) events[k]).getSourceHandles();

                                for (int m = 0; m < sources.length; m++) {
                                    handles.add(sources[m]);
                                }
                                break;

                            case DSEventObj.CLASS_LABEL_CHANGED:
                            case DSEventObj.CLASSES_CHANGED:
                                // A class event with no instance details is skipped; continue here
                                // advances the enclosing for loop to the next event.
                                if (((DSClassEvent) events[k]).getInstanceDetails() == null) {
                                    continue;
                                }

                                DSModifySchemaDetails[] details = ((DSClassEvent) events[k]).getInstanceDetails();

                                for (int m = 0; m < details.length; m++) {
                                    handles.add(details[m].getHandle());
                                }
                                break;

                            case DSEventObj.CUSTOM_EVENT:
                                DSHandle[] backOfTheEnvelope = ((DSCustomEvent) events[k]).getHandles();

                                for (int m = 0; m < backOfTheEnvelope.length; m++) {
                                    handles.add(backOfTheEnvelope[m]);
                                }
                                break;

                            default:
                                break;
                            }
                        }

                        // Output order follows HashSet iteration, not the order of the events.
                        Iterator iter = handles.iterator();

                        while (iter.hasNext()) {
                            System.out.println((DSHandle) iter.next());
                        }
                    }

                    // The receiver status is fetched for every matching queue, whether or not
                    // events were listed.
                    DSReceiverStatus receiverStatusOb = adminSession.getReceiverStatus(queueInfo[i].getQueueName());

                    System.out.println(" ");
                    System.out.println("Here's the status of receivers/listeners on this queue: ");

                    // A state with no case here prints only the heading above.
                    switch (receiverStatusOb.getState()) {
                    case DSReceiverStatus.RECEIVER_BLOCKED:
                        System.out.println("    There is a receiver connected, but it is currently blocked, waiting for some events to eat.");
                        break;

                    case DSReceiverStatus.RECEIVER_BUSY:
                        System.out.println("    There is a receiver connected, and it is currently processing some events.  It has been given "
                                + receiverStatusOb.getNumberOfReceivedEvents()
                                + " events, and has been processing them for " 
                                + receiverStatusOb.getReceiverProcessingTimeMS() + " ms so far.");
                        break;

                    case DSReceiverStatus.LISTENER_CONNECTED:
                        System.out.println("    This queue has a DSListener attached to it, but there are no events for that listener to process.");
                        break;

                    case DSReceiverStatus.LISTENER_BUSY:
                        System.out.println("    This queue has a DSListener attached to it, and it has been processing an event for " 
                                            + receiverStatusOb.getListenerProcessingTime()
                                            + " ms and counting.  It is working on a " 
                                            + parseType(receiverStatusOb.getListenersCurrentEvent().getType()) + " event.");
                        break;

                    case DSReceiverStatus.UNATTENDED:
                        System.out.println("    This queue is unattended.  It's accumulating events and nobody's alive to drain events from it.");

                        // Summary mode has not fetched events yet, so they are fetched here;
                        // display mode reuses the list from above.
                        if (!includeEventsInfo) {
                            events = adminSession.getQueuedEvents(queueInfo[i].getQueueName());
                        }

                        // Only whether any events remain is reported, not how many.
                        if ((events == null) || (events.length == 0)) {
                            System.out.println("    Holding 0 events.");
                        } else {
                            System.out.println("\tWarning: there were events left with status of no listener or receiver! Please remove them!");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Collects (batch ID, sequence) pairs from the events on targetQueue and removes them in one
     * removeEvents call, as parallel arrays where batches[j] pairs with seqNums[j]. With a null or
     * empty targetBatchID every event is taken. Otherwise only events whose batch ID equals
     * targetBatchID ignoring case and whose sequence is at most startSequence are taken; for
     * example, batch b1 with startSequence 5 takes b1's events numbered 5 or lower and leaves 6.
     * If nothing qualifies, nothing is removed and a not-found message prints.
     */
    private void runRemove(String targetQueue, String targetBatchID, int startSequence) {
        try {
            DSAdminSession adminSession = this.dssession.getAdminSession();
            DSEventInfo[] queueInfo = adminSession.getQueueInfo();

            // Both lists are appended in the same branch, so their indices stay aligned.
            ArrayList batchids = new ArrayList();
            ArrayList sequences = new ArrayList();

            boolean msgAll = true;
            
            if (targetBatchID != null && targetBatchID.length() > 0) {
                msgAll = false;
            }
            // The loop does not stop at the first match, so every queue whose name matches
            // ignoring case is scanned. removeEvents still receives targetQueue exactly as typed.
            for (int i = 0; i < queueInfo.length; i++) {
                if (queueInfo[i].getQueueName().equalsIgnoreCase(targetQueue)) {
                    DSEventObj[] events = adminSession.getQueuedEvents(queueInfo[i].getQueueName());
                    for (int k = 0; k < events.length; k++) {
                        String myBatch = events[k].getBatchID();
                        int mySeq = events[k].getSequenceNumber();
                        if (msgAll == true) {
                            batchids.add(myBatch);
                            sequences.add(new Integer(mySeq));
                            System.out.println("\tEvent with batchID=" + String.valueOf(myBatch) + " sequence number =" + String.valueOf(mySeq) + " will be removed.");
                        }
                        else if (myBatch.equalsIgnoreCase(targetBatchID) && mySeq <= startSequence) {
                            batchids.add(myBatch);
                            sequences.add(new Integer(mySeq));
                            System.out.println("\tEvent with batchID=" + String.valueOf(myBatch) + " sequence number =" + String.valueOf(mySeq) + " will be removed.");
                        }
                    }
                }
            }

            // The lists become arrays, and the Integers are unboxed into int[] below because
            // removeEvents takes primitive sequence numbers.
            String[] batches = (String[]) batchids.toArray(new String[batchids.size()]);
            Integer[] sequenceN = (Integer[]) sequences.toArray(new Integer[sequences.size()]);

            // The server is called only when at least one event was selected.
            if (batches.length > 0) {
                int[] seqNums = new int[sequenceN.length];
                for (int j = 0; j < sequenceN.length; j++) {
                    seqNums[j] = sequenceN[j].intValue();
                }

                adminSession.removeEvents(targetQueue, batches, seqNums);
                System.out.println("Above events were removed!");
            } 
            else {
                if (msgAll == true) {
                    System.out.println("Did not find any event to remove in " + targetQueue + " queue!");
                }
                else {
                    System.out.println("Did not find any events with batchID =" + String.valueOf(targetBatchID) + " sequence number <=" + String.valueOf(startSequence));
                }
            }
        } catch (Exception e) {
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Passes startSequence unchanged to dropEvents on the session cast to DSSessionImpl: -1 when
     * runTest got no count, otherwise the parsed third argument. It then prints the number
     * returned. Unlike remove and delete, it does not look the queue up first. A session of
     * another class fails the cast, and the catch below reports it.
     */
    private void runDrop(String targetQueue, int startSequence) {
        try {
            int droppednum = ((DSSessionImpl) this.dssession).dropEvents(targetQueue, startSequence);
            System.out.println("Dropped " + droppednum + " events from queue " + targetQueue);
        } catch (Exception e) {
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Checks the name against getQueueInfo, ignoring case, before calling destroyNamedEventQueue,
     * so an unknown name prints a message instead of reaching the server. The destroy call uses
     * the name exactly as typed.
     */
    private void runDelete(String targetQueue) {
        try {
            DSAdminSession adminSession = this.dssession.getAdminSession();
            DSEventInfo[] queueInfo = adminSession.getQueueInfo();

            boolean findQueue = false;

            for (int i = 0; i < queueInfo.length; i++) {
                if (queueInfo[i].getQueueName().equalsIgnoreCase(targetQueue)) {
                    findQueue = true;
                    break;
                }
            }

            if (findQueue == true) {
                adminSession.destroyNamedEventQueue(targetQueue);
                System.out.println(targetQueue + " was deleted!");
            }
            else {
                System.out.println("There is no queue named " + targetQueue);
            }
        } catch (Exception e) {
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For each queue, prints its held handle count, its limit and its remaining capacity, with an
     * arrow marker when the remaining capacity is 0. It also sums the handle counts; for example,
     * queues holding 10 and 25 handles give a total of 35. It then calls displayDeferedEvents with
     * false.
     */
    private void runBlocking() {
        try {
            DSEventRemainingCapacity[] eventCapacity = this.dssession.getAdminSession().getEventRemainingCapacity();

            int totalHandles = 0;

            for (int i = 0; i < eventCapacity.length; i++) {
                System.out.println("Queue " + eventCapacity[i].getQueueName() + " is holding this many handles: " + eventCapacity[i].getTotalHandleCount()
                        + ", is limited to a maximum of " + eventCapacity[i].getQueueLimit()
                        + " events, and has this far to go: " + eventCapacity[i].getRemainingCapacity()
                        + ((eventCapacity[i].getRemainingCapacity() == 0) ? "            <----------------------- " : ""));

                totalHandles += eventCapacity[i].getTotalHandleCount();
            }

            System.out.println();
            System.out.println("total count of held handles: " + totalHandles);

            displayDeferedEvents(false);
        } catch (Exception e) {
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on inputs[COMMANDINDEX], ignoring case. blocking is tested first because it is
     * the only command without a queue name. Fewer than two arguments, including none, print help,
     * and so does "blocking" with extra arguments, because it then reaches the final else. remove
     * accepts 2 or 4 arguments and drop accepts 2 or 3; any other count prints help.
     */
    public void runTest() {
        if (inputs.length == 1 && inputs[COMMANDINDEX].equalsIgnoreCase(BLOCKING)) {
            runBlocking();
            return;
        }
        
        if (inputs.length < 2) {
            printHelp();
            return;
        }

        String operation = inputs[COMMANDINDEX];
        String queueName = inputs[QNAMEINDEX];

        if (operation.equalsIgnoreCase(DISPLAY)) {
            runDisplay(queueName, true);
        } else if (operation.equalsIgnoreCase(SUMMARY)) {
            runDisplay(queueName, false);
        } else if (operation.equalsIgnoreCase(DEFERREDEVENT)) {
            // deferredevent still needs a second argument to pass the length check above, although
            // the queue name is not used.
            displayDeferedEvents(true);
        } else if (operation.equalsIgnoreCase(REMOVE)) {
            if (queueName.equalsIgnoreCase(ALLQUEUE)) {
                printHelp();
                return;
            }

            if (inputs.length == 2) {
                runRemove(queueName, null, 0);
            } else if (inputs.length == 4) {
                // A non-numeric value makes parseInt throw NumberFormatException, which nothing
                // here catches, so the exception leaves runTest before main reaches cleanup; the
                // same holds for drop's count.
                int startSequence = Integer.parseInt(inputs[SEQINDEX]);

                runRemove(queueName, inputs[BIDINDEX], startSequence);
            } else {
                printHelp();
                return;
            }
        } else if (operation.equalsIgnoreCase(DROP)) {
            if (queueName.equalsIgnoreCase(ALLQUEUE)) {
                printHelp();
                return;
            }

            if (inputs.length == 2) {
                runDrop(queueName, -1);
            } else if (inputs.length == 3) {
                runDrop(queueName, Integer.parseInt(inputs[2]));
            } else {
                printHelp();
                return;
            }
        } else if (operation.equalsIgnoreCase(DELETE)) {
            if (queueName.equalsIgnoreCase(ALLQUEUE)) {
                printHelp();
                return;
            }

            // The match is exact and case-sensitive, unlike the command comparisons above.
            if (KeptQueueName.contains(queueName)) {
                System.out.println("There is no permit to delete Queue " + queueName);
                return;
            }

            runDelete(queueName);
        } else {
            printHelp();
            return;
        }
    }

    /**
     * Closes the session before the server and ignores any DSException; an exception from the
     * session close skips the server close. The null checks let the constructor's failure path
     * call it with either one unset.
     */
    private void cleanup() {
        try {
            if (dssession != null) {
                dssession.close();
            }

            if (server != null) {
                server.close();
            }
        } catch (DSException dse) {
        }
    }

    /**
     * The usage text that runTest prints for any argument combination it rejects.
     */
    public static void printHelp() {
        System.out.println("Usage: diagevent summary[display remove delete blocking] queue-name[all] [batch-id] [sequence-number]");
        System.out.println("       diagevent drop queue-name count");
        System.out.println("summary:: print queue properties. Accept queue-name = all.");
        System.out.println("display:: print queue properties and all of events. Accept queue-name = all.");
        System.out.println("remove:: removes events from persisted storage only the named queue. Don't enter 'all'. Events still block.");
        System.out.println("drop:: drops the top n events from the given queue. This un-persists and unblocks.");
        System.out.println("delete:: delete named queue. Do not accept queue-name=all.");
        System.out.println("blocking:: print a summary indicating how close each queue is to blocking event emission");
        System.out.println("all: all of queues");
        System.out.println("Example: print all of queues properties.");
        System.out.println("diagevent summary all");
    }

    /**
     * Construction either connects or exits with -1. After runTest returns, cleanup closes the
     * session and server, and the process exits with 0 whether or not the chosen command
     * succeeded.
     */
    public static void main(String[] args) {
        DiagEvent de = new DiagEvent(args);

        de.runTest();

        de.cleanup();

        System.exit(0);
    }

    private void displayDeferedEvents(boolean displayDeferred) {
    }
}
