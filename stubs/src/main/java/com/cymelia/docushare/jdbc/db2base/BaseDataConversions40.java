/*
 * Stand-in for BaseDataConversions40 of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/** Conversions of a value to the JDBC 4.0 types SQLXML and NClob. */
public final class BaseDataConversions40 {

    private BaseDataConversions40() {
    }

    public static SQLXML getSQLXML(BaseData data, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return data.isNull ? null : new BaseSQLXML(data.getString(-1, exceptions), exceptions);
    }

    public static NClob getNClob(BaseData data, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        if (data.isNull) {
            return null;
        }
        BaseNClob clob = new BaseNClob(new BaseImplClobEmulated(exceptions, new UtilPagedTempBuffer()), connection, exceptions);
        clob.setString(1, data.getString(-1, exceptions));
        return clob;
    }
}
