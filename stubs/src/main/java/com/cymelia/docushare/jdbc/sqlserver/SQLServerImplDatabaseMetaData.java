/*
 * Stand-in for SQLServerImplDatabaseMetaData of the bundled SQL Server driver's implementation layer. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.sqlserver;

public class SQLServerImplDatabaseMetaData extends com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData {
}
