/*
 * Stand-in for BaseXid of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/** A transaction branch id: format, global transaction id and branch qualifier. */
public class BaseXid implements Xid {

    protected int formatId;
    protected byte[] gtrid;
    protected byte[] bqual;

    public BaseXid(int formatId, byte[] gtrid, byte[] bqual) {
        this.formatId = formatId;
        this.gtrid = gtrid;
        this.bqual = bqual;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    public byte[] getBranchQualifier() {
        return bqual;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Xid)) {
            return false;
        }
        Xid x = (Xid) o;
        return formatId == x.getFormatId() && Arrays.equals(gtrid, x.getGlobalTransactionId())
                && Arrays.equals(bqual, x.getBranchQualifier());
    }

    public int hashCode() {
        return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
    }
}
