/*
 * Stand-in for DB2ImplBlob of the bundled DB2 driver's implementation layer, whose DRDA wire protocol is not
 * shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.jdbc.db2base.BaseImplBlobEmulated;

/** A DB2 BLOB value read in whole into a temporary buffer. */
public class DB2ImplBlob extends BaseImplBlobEmulated {

    private final UtilPagedTempBuffer data;

    public DB2ImplBlob(long length, DB2ImplConnection implConn, UtilPagedTempBuffer data) throws java.sql.SQLException {
        super(implConn.exceptions, data);
        this.data = data;
    }

    public UtilPagedTempBuffer getData() {
        return data;
    }
}
