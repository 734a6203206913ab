/*
 * Stand-in for BasePooledConnection of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A physical connection in a pool. getConnection hands out a handle (BaseConnectionWrapper) over it;
 * closing a handle, or a fatal error on it, is told to the registered listeners.
 */
public class BasePooledConnection implements PooledConnection {

    protected BaseConnection connection;
    protected BaseConnectionWrapper handle;
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
    /** Tells the statement event listeners about closed and failed prepared statements. */
    public final StatementEvents statementEventListenerCommon = new StatementEvents();

    public BasePooledConnection() {
    }

    public void init(BaseConnection connection) {
        this.connection = connection;
    }

    /** A new handle; a handle still open is closed first. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            throw new SQLException("The pooled connection is closed", "08003");
        }
        if (handle != null) {
            handle.close();
        }
        handle = BaseClassUtility.classCreator.createConnectionWrapper(this, connection.getExceptions());
        return handle;
    }

    public synchronized void close() throws SQLException {
        if (connection != null) {
            try {
                connection.close();
            } finally {
                connection = null;
            }
        }
    }

    public String getCurrentUser() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setCurrentUser(String user) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    void connectionClosed(BaseConnectionWrapper closed) {
        if (closed == handle) {
            handle = null;
        }
        ConnectionEvent e = new ConnectionEvent(this);
        for (ConnectionEventListener l : listeners) {
            l.connectionClosed(e);
        }
    }

    void connectionErrorOccurred(SQLException error) {
        ConnectionEvent e = new ConnectionEvent(this, error);
        for (ConnectionEventListener l : listeners) {
            l.connectionErrorOccurred(e);
        }
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
        statementEventListenerCommon.listeners.add(listener);
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        statementEventListenerCommon.listeners.remove(listener);
    }

    /** The statement event listeners of this pooled connection. */
    public class StatementEvents {

        final List<StatementEventListener> listeners = new CopyOnWriteArrayList<StatementEventListener>();

        public void statementClosed(PreparedStatement statement) {
            StatementEvent e = new StatementEvent(BasePooledConnection.this, statement);
            for (StatementEventListener l : listeners) {
                l.statementClosed(e);
            }
        }

        public void statementErrorOccurred(PreparedStatement statement, SQLException error) {
            StatementEvent e = new StatementEvent(BasePooledConnection.this, statement, error);
            for (StatementEventListener l : listeners) {
                l.statementErrorOccurred(e);
            }
        }
    }
}
