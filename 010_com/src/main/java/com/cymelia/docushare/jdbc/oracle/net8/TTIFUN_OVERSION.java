/*
 * Asks the server for its version. streamOut sends a fixed request, and streamIn reads a
 * length-prefixed version string into RdbmsVersion and a four-byte number into RetVerNum. The
 * constructor flag chooses how the string bytes are decoded.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.SQLException;

public class TTIFUN_OVERSION extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   3.4.6.0  $";
    public String RdbmsVersion;
    public int RetVerNum;
    private boolean wireCSmatchesOracleCS;

    public TTIFUN_OVERSION(boolean wireCSmatchesOracleCS) {
        this.wireCSmatchesOracleCS = wireCSmatchesOracleCS;
    this.TTCCode = 3;
    this.FUNCode = 59;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeByte((byte) 1);
    consumer.writeB2((short) 256);
    consumer.writeByte((byte) 1);
    consumer.writeByte((byte) 1);
    }

    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    short length = p.readB2();
    // When the wire character set matches the server's, the string is read directly. Otherwise the
    // raw bytes are read and decoded with the provider's transliterator.
    if (this.wireCSmatchesOracleCS) {
        this.RdbmsVersion = p.readString(length);
    } else {
        UtilTransliterator transliterator = p.getTransliterator();
        byte[] versionStringBytes = p.readCLR(length);
        this.RdbmsVersion = transliterator.decode(versionStringBytes, 0, versionStringBytes.length);
    }

    this.RetVerNum = p.readB4();
    }
}
