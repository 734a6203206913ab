/*
 * Stand-in for BaseWarnings of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** The chain of warnings of a connection, statement or result set; warnings are built from message numbers. */
public class BaseWarnings {

    protected final BaseMessages messages;
    private SQLWarning first;

    public BaseWarnings(BaseMessages messages) {
        this.messages = messages;
    }

    private void chain(SQLWarning w) {
        if (first == null) {
            first = w;
        } else {
            first.setNextWarning(w);
        }
    }

    public void add(int messageNumber) {
        add(messageNumber, (String[]) null);
    }

    public void add(int messageNumber, String[] replacements) {
        chain(new SQLWarning(messages.getMessage(messageNumber, replacements, false), "01000", messageNumber));
    }

    public void add(int messageNumber, String message, int severity) {
        chain(new SQLWarning(message, "01000", messageNumber));
    }

    /** A warning the server sent: its message, SQLState and native error number. */
    public void add(int messageNumber, String[] replacements, String sqlState, int nativeError) {
        chain(new SQLWarning(messages.getMessage(messageNumber, replacements, false), sqlState, nativeError));
    }

    public void addExceptionAsWarning(SQLException e) {
        chain(new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e));
    }

    /** The warning added last; null if there is none. */
    public SQLWarning getLast() {
        SQLWarning w = first;
        while (w != null && w.getNextWarning() != null) {
            w = w.getNextWarning();
        }
        return w;
    }

    public SQLWarning get() {
        return first;
    }

    public void clear() {
        first = null;
    }
}
