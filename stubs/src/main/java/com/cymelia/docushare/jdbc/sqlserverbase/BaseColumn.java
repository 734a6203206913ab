/*
 * Stand-in for BaseColumn of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

/** The description of a result set column. */
public class BaseColumn extends com.cymelia.docushare.jdbc.db2base.BaseColumn {

    public BaseColumn() {
    }

    public BaseColumn(int type) {
        super(type);
    }
}
