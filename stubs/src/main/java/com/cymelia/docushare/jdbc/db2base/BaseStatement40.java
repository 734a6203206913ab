/*
 * Stand-in for BaseStatement40 of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** A statement of a JDBC 4.0 connection: BaseStatement with the JDBC 4.0 wrapper methods. */
public class BaseStatement40 extends BaseStatement {

    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object o = BaseWrapperImpl.unwrap(iface, this);
        if (o == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(o);
    }
}
