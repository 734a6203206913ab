/*
 * Builds and parses the message that starts or ends an XA transaction branch identified by a javax
 * Xid. A caller fills the fields with setInfo before calling streamOut, which writes a fixed
 * header and then the identifier bytes. streamIn stores the server's return code in xaRet and the
 * returned context bytes, which getContext exposes. The reply context is kept in the same field
 * that streamOut sends when operation is not 1.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class TTIFUN_OJTASTARTEND extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.3.4.0  $";
    private byte operation;
    private byte[] context;
    private Xid xid;
    public int xaRet;
    private int timeout;
    private int flags;

    public TTIFUN_OJTASTARTEND() {
        // xaRet stays -1 until streamIn reads a reply; timeout is 60 unless setInfo replaces it.
        this.xaRet = -1;
        this.timeout = 60;
    this.TTCCode = 3;
    this.FUNCode = 103;
    }

    public void setInfo(byte operation, int timeout, int flags, Xid xid) {
    this.operation = operation;
    this.timeout = timeout;
    this.flags = flags;
    this.xid = xid;
    }

    public byte[] getContext() {
        return this.context;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    boolean hasContext = false;
    consumer.writeB2((short) this.operation);
    // Operation 1 sends no context, only a zero marker and a zero length. Any other operation
    // sends a marker of 1 and the stored context's length, and the context bytes follow after the
    // fixed fields.
    if (this.operation == 1) {
        consumer.writeByte((byte) 0);
        consumer.writeB4(0);
    } else {
        consumer.writeByte((byte) 1);
        consumer.writeB4(this.context.length);
        hasContext = true;
    }

    consumer.writeB4(this.xid.getFormatId());
    byte[] gAddr = this.xid.getGlobalTransactionId();
    byte[] bAddr = this.xid.getBranchQualifier();
    consumer.writeB4(gAddr.length);
    consumer.writeB4(bAddr.length);
    consumer.writeByte((byte) 1);
    consumer.writeB4(128);
    consumer.writeB4(this.flags);
    consumer.writeB4(this.timeout);
    consumer.writeByte((byte) 1);
    consumer.writeByte((byte) 1);
    consumer.writeByte((byte) 1);
    if (hasContext) {
        consumer.writeBytes(this.context, 0, this.context.length);
    }

    consumer.writeBytes(gAddr, 0, gAddr.length);
    consumer.writeBytes(bAddr, 0, bAddr.length);
    // Pads the identifier area to the 128 declared above; for example, a 64-byte global id plus a
    // 16-byte branch gives 48 zero bytes. When the two together exceed 128, no padding is written.
    int pad = 128 - (gAddr.length + bAddr.length);
    if (pad > 0) {
        consumer.writeZeros(pad);
    }

    consumer.writeByte((byte) 0);
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
    this.xaRet = provider.readB4();
    int len = provider.readB4();
    this.context = new byte[len];
    provider.readBytes(this.context, 0, len);
    }
}
