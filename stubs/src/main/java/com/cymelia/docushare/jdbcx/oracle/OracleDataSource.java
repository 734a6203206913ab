/*
 * Stand-in for OracleDataSource of the bundled Oracle driver's javax.sql data source. That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.oracle;

public class OracleDataSource extends com.cymelia.docushare.jdbcx.db2base.BaseDataSource {
}
