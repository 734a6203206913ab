package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 * EventReceiverUncaughtExceptionHandler.java: Logs exceptions left uncaught in the
 * SubscriptionEventReceiver thread and records them as that receiver's last exception.
 */
class EventReceiverUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    DSLogger logger = null;

    public EventReceiverUncaughtExceptionHandler(DSLogger logger) {
        this.logger = logger;
    }
    @Override
    public void uncaughtException(Thread theThread, Throwable t) {
        logger.error("EventReceiverUncaughtExceptionHandler: Caught this uncaught exception in SubscriptionEventReceiver: " + t.getMessage());
        t.printStackTrace();
        ((SubscriptionEventReceiver) theThread).setLastException(t);
    }

} // end EventReceiverUncaughtExceptionHandler
