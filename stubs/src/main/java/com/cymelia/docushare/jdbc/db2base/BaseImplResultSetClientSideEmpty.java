/*
 * Stand-in for BaseImplResultSetClientSideEmpty of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** A result set without rows. */
public class BaseImplResultSetClientSideEmpty extends BaseImplResultSet {

    public BaseImplResultSetClientSideEmpty() {
        maxCursorPosition = 0;
    }

    public int getColumnAccess() {
        return 0;
    }
}
