/*
 * Supplies one shared dummy notification server, created on the first createServer call and kept
 * in a static field for later calls.
 */
package com.cymelia.docushare.notification.dummy;

import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationServer;

public class NotificationFactorySpiImpl
    implements NotificationFactory.NotificationFactorySpi
{
    private static NotificationServerImpl server;

    public NotificationServer createServer(String configLoc)
	throws NotificationException
    {
	// The configuration location is ignored; once built, the cached server is returned again.
	if(server != null)
	    return server;
	try {
	    server = new NotificationServerImpl();
	} catch (Exception _x) {
	    throw new NotificationException(2502
, "dummy createServer failed.");
	}
	return server;
    }
}
