/*
 * Stands between a pooled connection's events and the pool's own listener. Each event is logged
 * and then forwarded as a new ConnectionEvent whose source is the SpyPooledConnection, not the
 * driver's connection. Error events keep the original SQLException. Each listener takes a sequence
 * id from a static counter for its log label.
 */
package com.cymelia.docushare.jdbcspydb2;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

public class SpyConnectionEventListener implements ConnectionEventListener {
    private static String footprint = "$Revision:   1.0.2.0  $";


    private ConnectionEventListener realConnectionEventListener;
    private SpyPooledConnection spyPooledConnection;
    private SpyLogger spyLogger;
    private int id;
    private static int Id = 0;


    public SpyConnectionEventListener(ConnectionEventListener realConnectionEventListener,
				      SpyPooledConnection spyPooledConnection,
				      SpyLogger spyLogger)
    {
		this.realConnectionEventListener = realConnectionEventListener;
		this.spyPooledConnection = spyPooledConnection;
		this.spyLogger = spyLogger;
		this.id = ++Id;
    }

    public final void connectionClosed (ConnectionEvent connectionEvent) {
		spyLogger.println(this + ".connectionClosed(ConnectionEvent connectionEvent)");
		// The incoming event's source is dropped, so the real listener only ever sees the spy
		// pooled connection.
		ConnectionEvent newEvent = new ConnectionEvent(spyPooledConnection);
		realConnectionEventListener.connectionClosed(newEvent);
    }

    public final void connectionErrorOccurred (ConnectionEvent connectionEvent) {
		spyLogger.println(this + ".connectionErrorOccurred(ConnectionEvent connectionEvent)");
		// This logs the exception's toString, or "null" when the event carries none.
		spyLogger.println("connectionEvent.getSQLException() = " + connectionEvent.getSQLException());
		ConnectionEvent newEvent = new ConnectionEvent(spyPooledConnection, connectionEvent.getSQLException());
		realConnectionEventListener.connectionErrorOccurred(newEvent);
    }

    public final String toString()
    {
	return "ConnectionEventListener[" + id + "]";
    }

}
