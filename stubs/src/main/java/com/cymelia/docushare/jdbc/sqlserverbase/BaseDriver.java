/*
 * Stand-in for BaseDriver of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 * It shares the DB2 driver's stand-in of the same base class.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

/** The JDBC entry point of the SQL Server driver (jdbc:docushare:sqlserver: URLs); it refuses to connect. */
public class BaseDriver extends com.cymelia.docushare.jdbc.db2base.BaseDriver {
}
