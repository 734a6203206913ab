/*
 * Encodes an XA transaction-control request for one Xid and reads the server's return code back
 * into xaRet. setInfo must be called before streamOut. The connection is held only so streamOut
 * can read its oracleServerVersion and add an extra field for newer servers. Unlike the start/end
 * message, timeout is written before flags, and the context comes from the caller.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class TTIFUN_OJTATRAN extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.4.1.0  $";
    private byte operation;
    private byte[] context;
    private Xid xid;
    public int xaRet;
    private int timeout;
    private int flags;
    private OracleImplConnection implConn;

    public TTIFUN_OJTATRAN(OracleImplConnection implConn) {
        this.xaRet = -1;
        this.timeout = 60;
    this.TTCCode = 3;
    this.FUNCode = 104;
    this.implConn = implConn;
    }

    public void setInfo(byte operation, int timeout, int flags, byte[] context, Xid xid) {
    this.operation = operation;
    this.timeout = timeout;
    this.flags = flags;
    this.context = context;
    this.xid = xid;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeB2((short) this.operation);
    // Operation 5 is sent with a zero marker and a zero context length, and its context bytes are
    // skipped even when one was supplied. A null context is handled the same way for other
    // operations.
    if (this.operation == 5) {
        consumer.writeByte((byte) 0);
    } else {
        consumer.writeByte((byte) 1);
    }

    if (this.operation != 5 && this.context != null) {
        consumer.writeB4(this.context.length);
    } else {
        consumer.writeB4(0);
    }

    consumer.writeB4(this.xid.getFormatId());
    byte[] gAddr = this.xid.getGlobalTransactionId();
    byte[] bAddr = this.xid.getBranchQualifier();
    consumer.writeB4(gAddr.length);
    consumer.writeB4(bAddr.length);
    consumer.writeByte((byte) 1);
    consumer.writeB4(128);
    consumer.writeB4(this.timeout);
    consumer.writeB4(this.flags);
    consumer.writeByte((byte) 1);
    if (this.operation != 5 && this.context != null) {
        consumer.writeBytes(this.context, 0, this.context.length);
    }

    // Servers at or above 1002000000 receive an extra four-byte zero before the identifier bytes;
    // older servers get none.
    if (this.implConn.oracleServerVersion >= 1002000000L) {
        consumer.writeB4(0);
    }

    consumer.writeBytes(gAddr, 0, gAddr.length);
    consumer.writeBytes(bAddr, 0, bAddr.length);
    // Zero-pads the global and branch ids up to the 128 declared above; nothing is added if they
    // are already longer.
    int pad = 128 - (gAddr.length + bAddr.length);
    if (pad > 0) {
        consumer.writeZeros(pad);
    }

    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
    this.xaRet = provider.readB4();
    }
}
