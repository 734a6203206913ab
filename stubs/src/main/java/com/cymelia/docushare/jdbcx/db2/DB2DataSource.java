/*
 * Stand-in for DB2DataSource of the bundled DB2 driver's javax.sql data source. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2;

public class DB2DataSource extends com.cymelia.docushare.jdbcx.db2base.BaseDataSource {
}
