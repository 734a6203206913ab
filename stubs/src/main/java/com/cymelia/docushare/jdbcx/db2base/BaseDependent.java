/*
 * Stand-in for BaseDependent of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

/** An object handed out through a connection handle (a result set or metadata wrapper) that is closed with it. */
public interface BaseDependent {

    void doClose();

    Object realObject();
}
