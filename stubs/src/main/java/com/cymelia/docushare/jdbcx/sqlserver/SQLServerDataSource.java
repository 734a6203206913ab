/*
 * Stand-in for SQLServerDataSource of the bundled SQL Server driver's javax.sql data source. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.sqlserver;

public class SQLServerDataSource extends com.cymelia.docushare.jdbcx.db2base.BaseDataSource {
}
