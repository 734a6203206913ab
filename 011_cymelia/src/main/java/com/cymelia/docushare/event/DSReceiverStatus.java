package com.cymelia.docushare.event;

import java.io.Serializable;

/**
 * What is draining a named event queue: a receiver that polls it (blocked waiting for events, or
 * busy with the events it was given), a listener the server dispatches to (idle, or busy with an
 * event), or nobody.
 */
public class DSReceiverStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getState returns one of these five codes, from 1 to 5.
     */
    public static final int RECEIVER_BLOCKED = 1;
    public static final int RECEIVER_BUSY = 2;
    public static final int LISTENER_CONNECTED = 3;
    public static final int LISTENER_BUSY = 4;
    public static final int UNATTENDED = 5;

    private final int state;
    /**
     * A constructor that doesn't set these leaves them at zero or null.
     */
    private int numberOfReceivedEvents = 0;
    private long receiverProcessingTimeMS = 0;
    private DSEventObj receiversTopEvent = null;
    private long listenerProcessingTime = 0;
    private DSEventObj listenersCurrentEvent = null;

    /** A listener is attached and idle. */
    public DSReceiverStatus() {
        state = LISTENER_CONNECTED;
    }

    /** A listener is attached and has been dispatching the event for that many milliseconds. */
    public DSReceiverStatus(long listenerProcessingTime, DSEventObj listenersCurrentEvent) {
        state = LISTENER_BUSY;
        this.listenerProcessingTime = listenerProcessingTime;
        this.listenersCurrentEvent = listenersCurrentEvent;
    }

    /**
     * A receiver has polled the queue: with no events handed out it is blocked waiting, else it
     * has been busy that many milliseconds with the events it was given.
     */
    public DSReceiverStatus(int numberOfReceivedEvents, long receiverProcessingTimeMS, DSEventObj receiversTopEvent) {
        // Blocked only when both counts are zero: (0, 0, null) gives RECEIVER_BLOCKED, while (0,
        // 15, e) or (2, 0, e) gives RECEIVER_BUSY.
        state = (numberOfReceivedEvents == 0 && receiverProcessingTimeMS == 0) ? RECEIVER_BLOCKED : RECEIVER_BUSY;
        this.numberOfReceivedEvents = numberOfReceivedEvents;
        this.receiverProcessingTimeMS = receiverProcessingTimeMS;
        this.receiversTopEvent = receiversTopEvent;
    }

    /** No receiver is polling the queue; false when none ever did, so that it is unattended. */
    public DSReceiverStatus(boolean receiverPresent) {
        // Either way the counts stay zero and the events null; true reads as a receiver blocked
        // waiting.
        state = receiverPresent ? RECEIVER_BLOCKED : UNATTENDED;
    }

    public int getState() {
        return state;
    }

    public int getNumberOfReceivedEvents() {
        return numberOfReceivedEvents;
    }

    public long getReceiverProcessingTimeMS() {
        return receiverProcessingTimeMS;
    }

    public DSEventObj getReceiversTopEvent() {
        return receiversTopEvent;
    }

    public long getListenerProcessingTime() {
        return listenerProcessingTime;
    }

    public DSEventObj getListenersCurrentEvent() {
        return listenersCurrentEvent;
    }
}
