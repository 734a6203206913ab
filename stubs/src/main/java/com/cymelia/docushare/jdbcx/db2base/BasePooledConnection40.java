/*
 * Stand-in for BasePooledConnection40 of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

/** A pooled connection of a JDBC 4.0 driver (with statement event listeners). */
public class BasePooledConnection40 extends BasePooledConnection {
}
