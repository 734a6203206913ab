/*
 * Stand-in for BaseDataSourceFactory of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA connections, wrappers). That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

public class BaseDataSourceFactory implements javax.naming.spi.ObjectFactory {
}
