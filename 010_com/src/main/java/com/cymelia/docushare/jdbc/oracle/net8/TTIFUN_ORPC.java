/*
 * Sends a function request whose body is a constant sequence of marker bytes and four-byte values.
 * The reply is a two-byte count followed by that many four-byte values, all of them discarded.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_ORPC extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.2.6.0  $";

    public TTIFUN_ORPC() {
    this.TTCCode = 3;
    this.FUNCode = 67;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeB4(0);
    consumer.writeB4(3);
    consumer.writeByte((byte) 1);
    consumer.writeB4(3);
    consumer.writeByte((byte) 0);
    consumer.writeB4(0);
    consumer.writeByte((byte) 0);
    consumer.writeB4(0);
    consumer.writeByte((byte) 1);
    consumer.writeB4(3);
    consumer.writeByte((byte) 1);
    consumer.writeByte((byte) 0);
    consumer.writeB4(0);
    consumer.writeByte((byte) 0);
    consumer.writeByte((byte) 0);
    consumer.writeB4(0);
    consumer.writeByte((byte) 0);
    consumer.writeB4(7);
    consumer.writeB4(0);
    consumer.writeB4(0);
    }

    /**
     * The values are read only to move past them in the stream. A count of zero or less reads
     * nothing, because the loop runs only while i is below Argc.
     */
    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    short Argc = p.readB2();

    for(int i = 0; i < Argc; ++i) {
        p.readB4();
    }

    }
}
