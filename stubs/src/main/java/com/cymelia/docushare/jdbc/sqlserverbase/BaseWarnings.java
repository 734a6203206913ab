/*
 * Stand-in for BaseWarnings of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

/** The warnings of a SQL Server connection, statement or result set. */
public class BaseWarnings extends com.cymelia.docushare.jdbc.db2base.BaseWarnings {

    public BaseWarnings(BaseMessages messages) {
        super(messages);
    }

    /** A warning the server sent: its message, SQLState and native error number. */
    public void add(int messageNumber, String[] replacements, String sqlState, int nativeError) {
        addExceptionAsWarning(new java.sql.SQLWarning(messages.getMessage(messageNumber, replacements, false), sqlState, nativeError));
    }
}
