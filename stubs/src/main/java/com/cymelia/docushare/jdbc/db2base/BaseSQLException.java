/*
 * Stand-in for BaseSQLException of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** A SQLException built without the message lookup (for logging outside synchronized code, and socket time-outs). */
public class BaseSQLException extends SQLException {

    public BaseSQLException(String message) {
        super(message);
    }

    public BaseSQLException(String message, String sqlState) {
        super(message, sqlState);
    }

    public BaseSQLException(String message, String sqlState, int vendorCode) {
        super(message, sqlState, vendorCode);
    }
}
