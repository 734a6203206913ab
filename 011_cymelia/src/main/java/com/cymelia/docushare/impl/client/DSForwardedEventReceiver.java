/*
 * Gives access to a named forwarded-event queue: receiving events or subscribed batches,
 * committing them, and counting pending events, each through a remote call on the session's
 * getbsession() object. Each of those methods first checks isClosed and throws
 * CANNOT_USE_A_CLOSED_DSSESSION after close. Any RemoteException is turned into a DSException with
 * NETWORK_COMMUNICATION_PROBLEM that keeps the cause. close only flips the local flag.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSubscribedBatch;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class gets the batches and event and provides the access to commit the
 * events and batches in the Forwarded queue.
 *
 */

public class DSForwardedEventReceiver {
    private String queueName = null;

    private DSSessionImpl dssession = null;

    /**
     * Set by close and never cleared; close itself does not test it, so calling close twice does
     * not throw.
     */
    private boolean isClosed = false;

    public DSForwardedEventReceiver(String queueName, DSSessionImpl dssession) {
        this.queueName = queueName;
        this.dssession = dssession;
    }

    public DSEventObj[] receiveEvents(int count) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }

        try {
            return dssession.getbsession().receiveForwardedEvents(queueName, count);
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    /**
     * The isDaily flag is also taken by commitBatches and getForwardedEventCount and is passed
     * through unchanged in each.
     */
    public List<DSSubscribedBatch> receiveSubscribedBatches(int maxEventCount, boolean isDaily) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }

        try {
            return dssession.getbsession().receiveSubscribedBatches(queueName, maxEventCount, isDaily);
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    /**
     * Wraps the event in a one-element array so commitEvents does the closed check and the
     * conversion.
     */
    public void commitEvent(DSEventObj event) throws DSException {
        commitEvents(new DSEventObj[] { event });
    }

    public void commitEvents(DSEventObj[] events) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }

        // Empty input returns before any remote call.
        if (events.length == 0)
            return;

        // Parallel arrays: index i carries the batch ID and sequence number of events[i].
        String[] batchIDs = new String[events.length];
        int[] sequenceNumbers = new int[events.length];

        for (int i = 0; i < events.length; i++) {
            batchIDs[i] = events[i].getBatchID();
            sequenceNumbers[i] = events[i].getSequenceNumber();
        }

        try {
            dssession.getbsession().commitForwardedEvents(queueName, batchIDs, sequenceNumbers);
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    /**
     * The queueName parameter shadows the field, so the commit goes to the queue the caller names,
     * which need not be this receiver's.
     */
    public void commitBatches(String queueName, String[] batchIDs, boolean isDaily) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }

        // Null or empty batchIDs is a no-op, checked only after the closed check.
        if (batchIDs == null || batchIDs.length == 0) {
            return;
        }
        try {
            dssession.getbsession().commitForwardedBatches(queueName, batchIDs, isDaily);
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    public int getForwardedEventCount(boolean isDaily) throws DSException {
        if (isClosed) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }

        try {
            return dssession.getbsession().getForwardedEventCount(queueName, isDaily);
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    /**
     * Only the local flag changes; no remote call is made.
     */
    public void close() throws DSException {
        isClosed = true;
    }

    public String getQueueName() {
        return queueName;
    }
}
