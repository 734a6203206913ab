/*
 * Stand-in for DRDAUtil of the bundled DB2 driver's DRDA wire protocol, which is not shipped; this holds
 * only the members the driver calls. Requests are never sent: no connection is ever opened.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilDataConversions;
import com.cymelia.docushare.db2util.UtilException;

/** Conversions between DB2 and JDBC type names and numbers. */
public class DRDAUtil {

    private final DRDACommunication comm;

    public DRDAUtil(DRDACommunication comm) {
        this.comm = comm;
    }

    public String byteToHex(byte b) {
        return UtilDataConversions.byteToHex(b);
    }

    public int DB2ToJdbcTypeName(String db2TypeName) {
        throw UtilException.runtimeNotShipped();
    }

    public int JdbcToDB2Type(int jdbcType, boolean nullable) {
        throw UtilException.runtimeNotShipped();
    }
}
