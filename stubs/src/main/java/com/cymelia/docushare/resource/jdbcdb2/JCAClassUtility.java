/*
 * Stand-in for JCAClassUtility of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAConnectionRequestInfo;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAExceptions;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCALogger;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnection;
import com.cymelia.docushare.resource.jdbcdb2.spi.JCAManagedConnectionFactoryCommon;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.sql.DataSource;

/** Creates the objects the resource adapter hands to applications: connection factories and connection handles. */
public final class JCAClassUtility {

    private JCAClassUtility() {
    }

    /** A connection handle (the JDBC 4.0 one) of a managed connection. */
    public static JCAConnection getConnection(JCAManagedConnection mc, JCALogger logger, JCAExceptions exceptions) {
        JCAConnection c = new JCAConnection40();
        c.init(mc, logger, exceptions);
        return c;
    }

    /** The connection factory of a managed connection factory: a DataSource whose connections come from the connection manager. */
    public static Object createConnectionFactoryCommon(ConnectionManager manager, JCAManagedConnectionFactoryCommon factory,
            JCALogger logger, JCAExceptions exceptions) {
        return new ConnectionFactory(manager, factory, logger);
    }

    private static final class ConnectionFactory implements DataSource, Serializable {

        private final ConnectionManager manager;
        private final JCAManagedConnectionFactoryCommon factory;
        private transient PrintWriter logWriter;
        private int loginTimeout;

        ConnectionFactory(ConnectionManager manager, JCAManagedConnectionFactoryCommon factory, JCALogger logger) {
            this.manager = manager;
            this.factory = factory;
            this.logWriter = logger.getLogWriter();
        }

        private Connection allocate(JCAConnectionRequestInfo info) throws SQLException {
            try {
                return (Connection) manager.allocateConnection(factory, info);
            } catch (ResourceException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SQLException) {
                    throw (SQLException) cause;
                }
                throw new SQLException(e.getMessage(), "08001", e);
            }
        }

        public Connection getConnection() throws SQLException {
            return allocate(null);
        }

        public Connection getConnection(String user, String password) throws SQLException {
            return allocate(new JCAConnectionRequestInfo(user, password));
        }

        public PrintWriter getLogWriter() {
            return logWriter;
        }

        public void setLogWriter(PrintWriter out) {
            logWriter = out;
        }

        public int getLoginTimeout() {
            return loginTimeout;
        }

        public void setLoginTimeout(int seconds) {
            loginTimeout = seconds;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException("The resource adapter does not log through java.util.logging");
        }

        public boolean isWrapperFor(Class<?> iface) {
            return BaseWrapperImpl.isWrapperFor(iface, this);
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            Object o = BaseWrapperImpl.unwrap(iface, this);
            if (o == null) {
                throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
            }
            return iface.cast(o);
        }
    }
}
