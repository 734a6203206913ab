/*
 * Stand-in for BaseImplResultSetClientSideInsensitiveMemory of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Caches the rows of another result set in memory, so they can be scrolled. */
public class BaseImplResultSetClientSideInsensitiveMemory extends BaseImplResultSetService {
}
