/*
 * Stand-in for DB2ImplClob of the bundled DB2 driver's implementation layer, whose DRDA wire protocol is not
 * shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.jdbc.db2base.BaseImplClobEmulated;

/** A DB2 CLOB value read in whole into a temporary buffer (UCS-2). */
public class DB2ImplClob extends BaseImplClobEmulated {

    private final UtilPagedTempBuffer data;
    /** Whether the value came from a LONG VARCHAR column presented as a CLOB. */
    private boolean isEmulatedClob;

    public DB2ImplClob(DB2ImplConnection implConn, UtilPagedTempBuffer data) throws java.sql.SQLException {
        super(implConn.exceptions, data);
        this.data = data;
    }

    public UtilPagedTempBuffer getData() {
        return data;
    }

    public boolean getIsEmulatedClob() {
        return isEmulatedClob;
    }

    public void setIsEmulatedClob(boolean emulated) {
        isEmulatedClob = emulated;
    }
}
