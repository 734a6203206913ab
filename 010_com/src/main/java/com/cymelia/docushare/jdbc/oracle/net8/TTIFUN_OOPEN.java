/*
 * Sends an open request made of two fixed bytes and reads a two-byte id back into cid. cid holds
 * -1 until a reply has been read.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_OOPEN extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   3.3.6.0  $";
    public short cid;

    public TTIFUN_OOPEN() {
    this.TTCCode = 3;
    this.FUNCode = 2;
    this.cid = -1;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeByte((byte) 1);
    consumer.writeByte((byte) 0);
    }

    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    this.cid = p.readB2();
    }
}
