/*
 * Wraps one named event queue of a DSSessionImpl so callers can count, receive and commit events
 * or event batches without passing the queue name each time. Every operation except getQueueName
 * reaches a check of the isClosed flag, then forwards to the session with queueName as the first
 * argument. After close has run, those calls throw DSException with CANNOT_USE_A_CLOSED_DSSESSION.
 * The overloads narrow to two entry points: receiving funnels into the three-argument
 * receiveEvents, and batch commits flatten into commitEvent(DSEventObj[]), which hands the session
 * parallel arrays of batch IDs and sequence numbers.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;

import java.util.ArrayList;

public class DSEventReceiverImpl implements DSEventReceiver {
    /**
     * The name of this receiver's queue.
     */
    String queueName;

    DSSessionImpl dssession;

    /**
     * Set only by close and never cleared, so a receiver cannot be reopened, and a second close
     * throws.
     */
    boolean isClosed = false;

    public DSEventReceiverImpl(DSSessionImpl dssession, String queueName) {
        this.dssession = dssession;
        this.queueName = queueName;
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#getQueuedEventCount
     */
    @Override
    public int getQueuedEventCount() throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSEventReceiver");
        }
        // The count comes from the session for this queue on every call; nothing is cached here.
        return dssession.getQueuedEventCount(queueName);
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#receiveEvents(int, long)
     */
    @Override
    public com.cymelia.docushare.event.DSEventObj[] receiveEvents(
            int eventCount, long blockThisManyMilliseconds) throws DSException {
        // Passes -1 as the handle count, so this overload leaves that limit to whatever the
        // session does with -1.
        return receiveEvents(-1, eventCount, blockThisManyMilliseconds);
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#receiveEvents(int, int,
     *      long)
     */
    @Override
    public com.cymelia.docushare.event.DSEventObj[] receiveEvents(
            int handleCount, int eventCount, long blockThisManyMilliseconds)
            throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSEventReceiver");
        }
        return dssession.receiveEvents(queueName, handleCount, eventCount,
                blockThisManyMilliseconds);
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#receiveEvents(int)
     */
    @Override
    public com.cymelia.docushare.event.DSEventObj[] receiveEvents(int count)
            throws DSException {
        // Blocks for 0 milliseconds and, through the two-argument overload, passes handleCount -1,
        // so receiveEvents(5) becomes receiveEvents(-1, 5, 0).
        return receiveEvents(count, 0);
    }

    @Override
    public void commitEvent(com.cymelia.docushare.event.DSEventObj[] events)
            throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSEventReceiver");
        }
        // An empty array returns without contacting the session.
        if (events.length == 0)
            return;

        // Parallel arrays where index i identifies events[i]; for example, two events from batch B
        // with sequence numbers 3 and 4 give {B, B} and {3, 4}.
        String[] batchIDs = new String[events.length];
        int[] sequenceNumbers = new int[events.length];

        for (int i = 0; i < events.length; i++) {
            batchIDs[i] = events[i].getBatchID();
            sequenceNumbers[i] = events[i].getSequenceNumber();
        }

        dssession.commitEvent(queueName, batchIDs, sequenceNumbers);
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#commitEvent
     */
    @Override
    public void commitEvent(com.cymelia.docushare.event.DSEventObj event)
            throws DSException {
        // Wraps the single event in a one-element array so the closed check and ID extraction stay
        // in one place.
        commitEvent(new DSEventObj[] { event });
    }

    /*--------------- batch receiver methods -------------------------*/
    /**
     * @see DSEventReceiver#getBatch()
     */
    @Override
    public DSEventBatch getBatch() throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSEventReceiver");
        }

        // Asks for at most one event, with Long.MAX_VALUE for both the extra wait and the blocking
        // time, and keeps only the first batch. It returns null when the session gives null or an
        // empty array.
        DSEventBatch[] batches = getBatches(1, Long.MAX_VALUE, Long.MAX_VALUE);
        if (batches != null && batches.length != 0) {
            return batches[0];
        }
        return null;
    }

    @Override
    public DSEventBatch[] getBatches(int maxEventCount,
            long extraMillisecondsIfIncompleteBatch,
            long blockThisManyMilliseconds) throws DSException {
        if (isClosed)
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSEventReceiver");

        return dssession.getBatches(queueName, maxEventCount,
                extraMillisecondsIfIncompleteBatch, blockThisManyMilliseconds);
    }

    @Override
    public void commitBatch(DSEventBatch eb) throws DSException {
        // The closed check is done by commitBatches.
        DSEventBatch[] ebs = new DSEventBatch[1];
        ebs[0] = eb;
        commitBatches(ebs);
    }

    @Override
    public void commitBatches(DSEventBatch[] ebs) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSEventReceiver");
        }

        // Null or empty input is a no-op, but only after the closed check, so a closed receiver
        // still throws.
        if (ebs == null || ebs.length == 0) {
            return;
        }

        ArrayList<DSEventObj> events = new ArrayList<DSEventObj>();
        DSEventObj[] nextEvents;

        // Flattens the events of every batch, in batch order, into one list; a batch whose
        // getEvents returns null or an empty array adds nothing.
        for (int i = 0; i < ebs.length; i++) {
            nextEvents = ebs[i].getEvents();
            if (nextEvents != null && nextEvents.length > 0) {
                for (int j = 0; j < nextEvents.length; j++) {
                    events.add(nextEvents[j]);
                }
            }

        }

        // If every batch was empty, the array has length 0 and commitEvent returns without a
        // session call.
        commitEvent(events.toArray(new DSEventObj[events.size()]));
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#close
     */
    @Override
    public void close() throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSEventReceiver");
        }
        // The session is told first and isClosed is set only after closeEventReceiver returns, so
        // if it throws, the receiver stays usable and close can be called again.
        dssession.closeEventReceiver(queueName);
        isClosed = true;
    }

    /**
     * @see com.cymelia.docushare.event.DSEventReceiver#getQueueName
     */
    @Override
    public String getQueueName() {
        return queueName;
    }
}
