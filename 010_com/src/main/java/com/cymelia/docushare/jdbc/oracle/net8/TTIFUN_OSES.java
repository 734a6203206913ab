/*
 * Builds a session function request from a session id and serial number, both given as decimal
 * strings and parsed in the constructor. The reply has no body to read.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_OSES extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.0.4.0  $";
    public int sessionId = 0;
    public int serialNum = 0;

    public TTIFUN_OSES(String sessId, String serialNumber) {
    this.TTCCode = 17;
    this.FUNCode = 107;
    // Integer.parseInt throws NumberFormatException on null or non-numeric input, so a bad value
    // fails at construction rather than while streaming.
    this.sessionId = Integer.parseInt(sessId);
    this.serialNum = Integer.parseInt(serialNumber);
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeB4(this.sessionId);
    consumer.writeB4(this.serialNum);
    consumer.writeB4(1);
    }

    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    }
}
