package com.cymelia.docushare.resource.jdbcdb2.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.resource.jdbc.spi.OracleManagedConnectionFactory;
import com.cymelia.docushare.resource.jdbc.spi.SQLServerManagedConnectionFactory;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;

import org.junit.Test;
import org.postgresql.ds.PGConnectionPoolDataSource;

/**
 * The JCA resource adapter of the bundled drivers: a factory refuses to create a connection when
 * its driver cannot reach a server, and a managed connection over a pooled connection (here one of
 * PostgreSQL on this machine) hands out handles until it is destroyed, then refuses with the
 * adapter's own messages.
 */
public class JCAManagedConnectionTest {

    /** A managed connection of the Oracle factory over a pooled connection of the local PostgreSQL. */
    private static JCAManagedConnection managedConnection() throws Exception {
        PGConnectionPoolDataSource pg = new PGConnectionPoolDataSource();
        pg.setUrl("jdbc:postgresql://127.0.0.1:5432/postgres");
        pg.setUser("postgres");
        OracleManagedConnectionFactory factory = new OracleManagedConnectionFactory();
        // The managed connection takes its exception messages and codes from the Oracle factory,
        // even though the connection underneath is PostgreSQL.
        return new JCAManagedConnection(pg.getPooledConnection(), null, null, factory,
            new JCALogger(), factory.getExceptions());
    }

    @Test
    public void handsOutConnectionsUntilDestroyed() throws Exception {
        SQLServerManagedConnectionFactory sqlServer = new SQLServerManagedConnectionFactory();
        sqlServer.setServerName("127.0.0.1");
        try {
            // No SQL Server may be listening on this machine; otherwise creation succeeds and the
            // test fails.
            sqlServer.createManagedConnection(null, null);
            fail("connected without a server");
        } catch (ResourceException e) {
            // refused
        }

        JCAManagedConnection mc = managedConnection();

        Connection handle = (Connection) mc.getConnection(null, null);
        // A round trip through the handle (41 + 1 = 42) proves the handle reaches the pooled
        // connection.
        try (ResultSet rs = handle.createStatement().executeQuery("SELECT 41 + 1")) {
            rs.next();
            assertEquals(42, rs.getInt(1));
        }
        try {
            // A String is not a handle of this adapter, so the call must be refused with code
            // 4306.
            mc.associateConnection("not a handle");
            fail("took a foreign handle");
        } catch (ResourceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not belong to this resource adapter"));
            assertEquals("4306", e.getErrorCode());
        }

        mc.destroy();
        try {
            mc.getConnection(null, null);
            fail("a destroyed connection handed out a handle");
        } catch (ResourceException e) {
            // After destroy, a new handle must be refused with the adapter's "has been destroyed"
            // message.
            assertTrue(e.getMessage(), e.getMessage().contains("has been destroyed"));
        }
    }

    @Test
    public void abortingAHandleReportsAConnectionError() throws Exception {
        JCAManagedConnection mc = managedConnection();
        final List<Integer> events = new ArrayList<Integer>();
        // The listener records the id of every event it receives, in the order they arrive.
        mc.addConnectionEventListener((ConnectionEventListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ConnectionEventListener.class },
            (proxy, method, args) -> { events.add(((ConnectionEvent) args[0]).getId()); return null; }));

        Connection handle = (Connection) mc.getConnection(null, null);
        // Runnable::run runs the abort on this thread, so its event has arrived before the
        // assertion.
        handle.abort(Runnable::run);
        // Exactly one event is expected: an error, with no close event after it.
        assertEquals(List.of(ConnectionEvent.CONNECTION_ERROR_OCCURRED), events);
        // Destroying the connection releases the PostgreSQL connection.
        mc.destroy();
    }
}
