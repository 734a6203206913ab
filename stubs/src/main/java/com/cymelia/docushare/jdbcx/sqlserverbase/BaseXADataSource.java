/*
 * Stand-in for BaseXADataSource of the bundled SQL Server driver's javax.sql layer (pooled and XA connections, wrappers). That layer (it speaks the database
 * servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.sqlserverbase;

public class BaseXADataSource {
}
