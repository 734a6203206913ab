/*
 * Stand-in for SpyLoggerForDataSource of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

/** The logger of a spied data source and its pooled connections; logCEL turns on the logging of connection events. */
public class SpyLoggerForDataSource extends SpyLogger {

    boolean logCEL;

    public SpyLoggerForDataSource() {
    }

    public SpyLoggerForDataSource(SpyConfigInterface config) {
        super(config);
    }
}
