/*
 * Stand-in for BaseXADataSource of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/** A data source whose connections can take part in distributed (XA) transactions. */
public class BaseXADataSource extends BaseDataSource implements XADataSource {

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(getUser(), getPassword());
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
        Connection c = getConnection(user, password);
        if (!(c instanceof BaseConnection)) {
            c.close();
            throw new SQLException("The connection is not one of the bundled driver's", "08001");
        }
        return BaseClassUtility.classCreator.createXaConnection(this, (BaseConnection) c);
    }
}
