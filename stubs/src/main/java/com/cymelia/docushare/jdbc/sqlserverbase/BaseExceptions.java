/*
 * Stand-in for BaseExceptions of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

/** Builds the SQL Server driver's SQLExceptions from message numbers, as the DB2 driver's BaseExceptions does. */
public class BaseExceptions extends com.cymelia.docushare.jdbc.db2base.BaseExceptions {

    public BaseExceptions() {
    }

    public BaseExceptions(String vendorProperty) throws SQLException {
        init(vendorProperty);
    }

    public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        init(messages, returnVendorCode);
    }
}
