/*
 * Stand-in for BaseDriverPropertyInfos of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

/** The connection properties the SQL Server driver lists for Driver.getPropertyInfo. */
public class BaseDriverPropertyInfos extends com.cymelia.docushare.jdbc.db2base.BaseDriverPropertyInfos {
}
