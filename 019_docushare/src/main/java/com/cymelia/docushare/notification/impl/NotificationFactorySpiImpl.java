package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationServer;

/**
 * NotificationFactorySpiImpl is the Notification Factory Service SPI
 * implementation provider.  It implements the interface
 * com.cymelia.docushare.notification.NotificationFactory.NotificationFactorySpi
 *
 * @see com.cymelia.docushare.notification.NotificationFactory
 *
 */
public class NotificationFactorySpiImpl implements
		    NotificationFactory.NotificationFactorySpi {

    /**
     * Holds the singleton NotificationServer implementation instance.
     */
    private static NotificationServerImpl server;

    /**
     * Creates and returns the NotificationServer implementation instance.
     * The instance is shared across all callers.
     *
     * @param serverHost - The docushare server location
     * @return NotificationServer
     * @throws NotificationException
     */
    public NotificationServer createServer(String serverHost)
	throws NotificationException {

	// Later calls return the first instance even when a different serverHost is passed.
	if (server != null) {
	    return server;
	} else {
	    try {
		server = new NotificationServerImpl(serverHost);
	    } catch (Exception e) {
		// Any construction failure is wrapped with code 2502. server stays null, so the next call
		// tries again.
		throw new NotificationException(2502,"createServer failed.", e);
	    }
	    return server;
	}
    }
}
