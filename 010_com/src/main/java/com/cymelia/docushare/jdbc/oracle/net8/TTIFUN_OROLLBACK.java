/*
 * Rollback function message with an empty body both ways. streamOut and streamIn do nothing, so
 * only the codes set in the constructor tell it apart.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

public class TTIFUN_OROLLBACK extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   3.1.8.0  $";

    public TTIFUN_OROLLBACK() {
    this.TTCCode = 3;
    this.FUNCode = 15;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    }

    public void streamIn(OracleDataProvider p) throws UtilException {
    }
}
