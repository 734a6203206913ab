/*
 * Stand-in for BaseImplResultSetClientSideInsensitive of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Caches the rows of another result set so they can be scrolled; the cache spills to disk past the buffer size. */
public class BaseImplResultSetClientSideInsensitive extends BaseImplResultSetService {

    protected final BaseConnection connection;
    protected final int bufferSize;

    public BaseImplResultSetClientSideInsensitive(BaseConnection connection) {
        this(-1, connection);
    }

    public BaseImplResultSetClientSideInsensitive(int bufferSize, BaseConnection connection) {
        this.bufferSize = bufferSize;
        this.connection = connection;
    }
}
