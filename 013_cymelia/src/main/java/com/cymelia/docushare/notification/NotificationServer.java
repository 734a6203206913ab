package com.cymelia.docushare.notification;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventListener;

/**
 * Event server that handles registration and multi-casting of DSEvents.
 *
 * @see DSEvent
 * @see DSEventListener
 */
public interface NotificationServer {

    /**
     * Adds a <code>DSEventListener</code> to start receiving the events selected by
     * <code>mask</code>.
     *
     * @param l a <code>DSEventListener</code> to receive DocuShare events.
     * @param mask the events to receive.
	 * @exception  NotificationException
     */
    void addEventListener(DSEventListener l, int mask)
    		throws NotificationException;

    /**
     * Removes a <code>DSEventlistener</code> from receving any events.
     *
     * @param target A <code>DSEventListener</code> currently registered.
	 * @exception  NotificationException
     */
    void removeEventListener(DSEventListener target)
    		throws NotificationException;

	/**
	 * Gets an array of <code>DSEventListeners</code> currently receiving events.
	 */
	DSEventListener[] getEventListeners()
			throws NotificationException;

    /**
     * Post (accept) a <code>DSEvent</code> for delivery to a list of
	 * <code>DSEventListeners</code>.
     * 
     * @param event the DSEvent to be emitted.
     */
    void emitEvent( DSEventObj event )
		throws NotificationException;

} // interface NotificationServer
