/*
 * Encodes a LOB operation request and decodes its reply; lobops holds one of the LOB_ constants.
 * Callers set the public fields after construction and before streamOut, and streamIn writes the
 * reply back into the same locator arrays and fields. The layout depends on the connection's
 * oracleServerVersion. At or above 1000000000, the offsets and amount come later in the message,
 * and at or above 1002000000 six zero bytes are added. Each optional value gets a presence marker
 * and length in the header, and its bytes follow later in the same order.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_OLOBOPS extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.8.1.0  $";
    public static final int LOB_GETLEN = 1;
    public static final int LOB_READ = 2;
    public static final int LOB_TRIM = 32;
    public static final int LOB_WRITE = 64;
    public static final int LOB_OPEN = 256;
    public static final int LOB_TMPCREATE = 272;
    public static final int LOB_TMPFREE = 273;
    public static final int LOB_CLOSE = 512;
    public static final int LOB_GETCHUNKSIZE = 16384;
    public static final int LOB_BFILEEXISTS = 32768;
    public byte[] SourceLobLocator;
    public byte[] DestinationLobLocator;
    public int SourceOffset;
    public int DestinationOffset;
    public int DestinationLength;
    public boolean brequestCharset;
    public boolean brequestLobamt;
    public boolean brequestIfnull;
    public int lobops;
    public boolean lobscnl;
    public short CharSet;
    public long LobAmt;
    public int[] lobscnldata;
    public short isNull;
    private OracleImplConnection implConn;

    /**
     * By default the amount is requested and the null flag is not. LOB_READ (2) starts at offset 1
     * instead of 0, so a read with no explicit offset begins at the first position.
     */
    public TTIFUN_OLOBOPS(int lobOPs, OracleImplConnection childConn) {
        this.isNull = 0;
        this.TTCCode = 3;
        this.FUNCode = 96;
        this.SourceLobLocator = null;
        this.DestinationLobLocator = null;
        this.SourceOffset = 0;
        this.DestinationOffset = 0;
        this.DestinationLength = 0;
        this.brequestLobamt = true;
        this.brequestIfnull = false;
        this.lobops = lobOPs;
        this.CharSet = 0;
        this.LobAmt = 0L;
        this.lobscnldata = null;
        if (this.lobops == 2) {
            this.SourceOffset = 1;
        }

        this.implConn = childConn;
    }

    /**
     * Also sets the source locator. streamIn reads into this array, so its length fixes how many
     * bytes the reply must supply.
     */
    public TTIFUN_OLOBOPS(int lobOPs, byte[] lobLocator, OracleImplConnection childConn) {
        this(lobOPs, childConn);
        this.SourceLobLocator = lobLocator;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    int i;
    // A locator is announced by a boolean that is true only when it is non-empty, followed by its
    // length. An absent locator is sent as two zero bytes.
    if (this.SourceLobLocator != null) {
        consumer.writeBoolean(this.SourceLobLocator.length > 0);
        consumer.writeB4(this.SourceLobLocator.length);
    } else {
        consumer.writeByte((byte) 0);
        consumer.writeByte((byte) 0);
    }

    if (this.DestinationLobLocator != null) {
        consumer.writeBoolean(this.DestinationLobLocator.length > 0);
        consumer.writeB4(this.DestinationLobLocator.length);
    } else if (this.DestinationLength != 0) {
        consumer.writeByte((byte) 0);
        consumer.writeB4(this.DestinationLength);
    } else {
        consumer.writeByte((byte) 0);
        consumer.writeByte((byte) 0);
    }

    // Older servers take the two offsets here. Newer ones get two zero bytes here and the offsets
    // after the SCN data.
    if (this.implConn.oracleServerVersion >= 1000000000L) {
        consumer.writeByte((byte) 0);
        consumer.writeByte((byte) 0);
    } else {
        consumer.writeB4(this.SourceOffset);
        consumer.writeB4(this.DestinationOffset);
    }

    // CharSet is sent, and read back, only when it is nonzero; the marker says a two-byte value
    // follows.
    consumer.writeBoolean(this.CharSet != 0);
    // Older servers get the amount marker here. Newer ones receive it as a boolean after the
    // offsets below.
    if (this.brequestLobamt && this.implConn.oracleServerVersion < 1000000000L) {
        consumer.writeByte((byte) 1);
    } else {
        consumer.writeByte((byte) 0);
    }

    consumer.writeBoolean(this.brequestIfnull);
    consumer.writeB4(this.lobops);
    if (this.lobscnldata != null) {
        consumer.writeBoolean(this.lobscnldata.length > 0);
        consumer.writeB4(this.lobscnldata.length);
    } else {
        consumer.writeByte((byte) 0);
        consumer.writeByte((byte) 0);
    }

    if (this.implConn.oracleServerVersion >= 1000000000L) {
        consumer.writeB4(this.SourceOffset);
        consumer.writeB4(this.DestinationOffset);
        consumer.writeBoolean(this.brequestLobamt);
        if (this.implConn.oracleServerVersion >= 1002000000L) {
        consumer.writeZeros(6);
        }
    }

    if (this.SourceLobLocator != null) {
        consumer.writeBytes(this.SourceLobLocator, 0, this.SourceLobLocator.length);
    }

    if (this.DestinationLobLocator != null) {
        consumer.writeBytes(this.DestinationLobLocator, 0, this.DestinationLobLocator.length);
    }

    if (this.CharSet != 0) {
        consumer.writeB2(this.CharSet);
    }

    // LobAmt is narrowed to int, so only its low 32 bits are sent.
    if (this.brequestLobamt && this.implConn.oracleServerVersion < 1000000000L) {
        consumer.writeB4((int) this.LobAmt);
    }

    if (this.lobscnldata != null) {
        for (i = 0; i < this.lobscnldata.length; ++i) {
        consumer.writeB4(this.lobscnldata[i]);
        }
    }

    if (this.brequestLobamt && this.implConn.oracleServerVersion >= 1000000000L) {
        consumer.writeB4((int) this.LobAmt);
    }

    }

    /**
     * Reads the reply in the order the optional parts were sent. Locators are overwritten in
     * place, CharSet is read only if one was sent, the amount is read as a signed four-byte value,
     * and the null flag is read only when requested.
     */
    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
    if (this.SourceLobLocator != null) {
        provider.readBytes(this.SourceLobLocator, 0, this.SourceLobLocator.length);
    }

    if (this.DestinationLobLocator != null) {
        provider.readBytes(this.DestinationLobLocator, 0, this.DestinationLobLocator.length);
    }

    if (this.CharSet != 0) {
        this.CharSet = provider.readB2();
    }

    if (this.brequestLobamt) {
        this.LobAmt = provider.readSB4();
    }

    if (this.brequestIfnull) {
        this.isNull = provider.readB2();
    }

    }
}
