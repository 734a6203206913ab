/*
 * Stand-in for JCALocalTransaction of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.sql.Connection;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/** A local transaction on a managed connection: auto-commit off from begin until commit or rollback. */
public class JCALocalTransaction implements LocalTransaction {

    private final JCAManagedConnection managedConnection;

    public JCALocalTransaction(JCAManagedConnection managedConnection) {
        this.managedConnection = managedConnection;
    }

    private Connection connection() throws ResourceException {
        return managedConnection.getPhysicalConnectionHandle();
    }

    public void begin() throws ResourceException {
        try {
            connection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new JCAExceptions(null).getException(e, 1);
        }
    }

    public void commit() throws ResourceException {
        try {
            Connection c = connection();
            c.commit();
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new JCAExceptions(null).getException(e, 1);
        }
    }

    public void rollback() throws ResourceException {
        try {
            Connection c = connection();
            c.rollback();
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new JCAExceptions(null).getException(e, 1);
        }
    }
}
