/*
 * Stand-in for JCAExceptions of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.IllegalStateException;

/**
 * Builds the resource adapter's exceptions. The kind says which: 0 a ResourceException, 1 an error of
 * the database (EISSystemException), 2 a call in the wrong state (IllegalStateException).
 */
public class JCAExceptions {

    private final String connectorName;
    private JCAMessages messages;

    public JCAExceptions(String connectorName) {
        this.connectorName = connectorName;
    }

    private static ResourceException create(String text, int kind, String errorCode) {
        switch (kind) {
        case 1:
            return new EISSystemException(text, errorCode);
        case 2:
            return new IllegalStateException(text, errorCode);
        default:
            return new ResourceException(text, errorCode);
        }
    }

    /** The exception for the adapter's message number. */
    public ResourceException getException(int messageId, int kind) {
        if (messages == null) {
            messages = new JCAMessages(connectorName);
        }
        return create(messages.getMessage(messageId, null), kind, Integer.toString(messageId));
    }

    /** The exception for a database error, keeping it as the cause. */
    public ResourceException getException(SQLException e, int kind) {
        ResourceException r = create(e.getMessage(), kind, e.getSQLState());
        r.initCause(e);
        return r;
    }

    /** The exception for a database error met while doing what the message number names. */
    public ResourceException getException(SQLException e, int messageId, int kind) {
        if (messages == null) {
            messages = new JCAMessages(connectorName);
        }
        ResourceException r = create(messages.getMessage(messageId, new String[] { e.getMessage() }), kind, e.getSQLState());
        r.initCause(e);
        return r;
    }
}
