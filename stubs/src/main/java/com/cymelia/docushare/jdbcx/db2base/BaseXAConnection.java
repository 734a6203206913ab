/*
 * Stand-in for BaseXAConnection of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/** A pooled connection that takes part in distributed (XA) transactions. */
public class BaseXAConnection extends BasePooledConnection implements XAConnection {

    protected BaseXADataSource xaDataSource;

    public BaseXAConnection() {
    }

    public void init(BaseXADataSource xaDataSource, BaseConnection connection) {
        this.xaDataSource = xaDataSource;
        init(connection);
    }

    /** The XA resource comes from the driver's transaction protocol, which is not shipped. */
    public XAResource getXAResource() throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
