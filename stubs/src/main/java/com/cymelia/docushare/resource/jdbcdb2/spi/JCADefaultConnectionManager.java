/*
 * Stand-in for JCADefaultConnectionManager of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/** The connection manager outside an application server: every request opens a new managed connection. */
public class JCADefaultConnectionManager implements ConnectionManager, Serializable {

    private final transient JCAExceptions exceptions;

    public JCADefaultConnectionManager(JCAExceptions exceptions) {
        this.exceptions = exceptions;
    }

    public Object allocateConnection(ManagedConnectionFactory factory, ConnectionRequestInfo info) throws ResourceException {
        ManagedConnection mc = factory.createManagedConnection(null, info);
        return mc.getConnection(null, info);
    }
}
