/*
 * Handles protocol negotiation. streamOut sends the client's version list and identity bytes, and
 * streamIn parses the server's version, string, character set and flags. Character-set element
 * entries are read and discarded. A length-prefixed block is then scanned for
 * originalReportedOraNCharset, and bad lengths or offsets raise SQLException. Servers reporting
 * version 6 or higher send two more length-prefixed blocks, which are read into the same scratch
 * buffer and dropped.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIPRODataPacket extends TTIDataPacket {
    private static String footprint = "$Revision:   3.8.1.0  $";
    private byte[] proCliVerTTC9;
    private byte[] proCliStrTTC9;
    public short originalReportedOraNCharset;
    public int proSrvVer;
    public String proSrvStr;
    public int srvCharSet;
    public int srvFlags;
    public int noCharSetElems;
    public byte[] charSetElems;

    public TTIPRODataPacket() {
        this.proCliVerTTC9 = new byte[]{6, 5, 4, 3, 2, 1, 0};
        this.proCliStrTTC9 = new byte[]{74, 97, 118, 97, 95, 84, 84, 67, 45, 56, 46, 50, 46, 48, 0};
        this.originalReportedOraNCharset = 0;
    this.TTCCode = 1;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    consumer.writeBytes(this.proCliVerTTC9, 0, this.proCliVerTTC9.length);
    consumer.writeBytes(this.proCliStrTTC9, 0, this.proCliStrTTC9.length);
    }

    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    this.proSrvVer = p.readByte();
    p.readByte();
    this.proSrvStr = this.readNullTerminatedString(p);
    this.srvCharSet = p.readInt16Little();
    this.srvFlags = p.readByte();
    this.noCharSetElems = p.readInt16Little();

    // character set elements are skipped
    for(int i = 0; i < this.noCharSetElems; ++i) {
        p.readByte();
        p.readInt32Little();
    }

    // Reads a two-byte big-endian length, masking each byte so values above 127 are not
    // sign-extended; for example, bytes 1 and 4 give 260.
    int MoreInfoLength = 256 * (p.readByte() & 255) + (p.readByte() & 255);
    // Starts with a 100-byte scratch buffer and grows it only for a longer block. ensureCapacity
    // rejects negative lengths.
    byte[] MoreInfo = ensureCapacity(new byte[100], MoreInfoLength);
    p.readBytes(MoreInfo, 0, MoreInfoLength);
    // The two-byte value sits after a 9-byte fixed part plus the two lengths stored at positions 5
    // and 6; for example, values 3 and 4 put it at offset 16. The check requires both offset and
    // offset+1 to lie inside the buffer.
    int offset = 9 + MoreInfo[5] + MoreInfo[6];
    if (offset < 0 || offset + 1 >= MoreInfo.length) {
        throw new SQLException("Invalid protocol negotiation data offset: " + offset);
    }
    // Combines the high byte shifted left by 8 with the low byte; for example, 0x07 and 0xD0 give
    // 2000.
    this.originalReportedOraNCharset = (short)((MoreInfo[offset] & 255) << 8);
    this.originalReportedOraNCharset = (short)(this.originalReportedOraNCharset + 1 * (MoreInfo[offset + 1] & 255));
    if (this.proSrvVer >= 6) {
        short count1 = (short)(p.readByte() & 255);
        MoreInfo = ensureCapacity(MoreInfo, count1);
        p.readBytes(MoreInfo, 0, count1);
        count1 = (short)(p.readByte() & 255);
        MoreInfo = ensureCapacity(MoreInfo, count1);
        p.readBytes(MoreInfo, 0, count1);
    }

    }

    /**
     * Returns the given buffer when it is already large enough, or else a new buffer of exactly
     * the requested size; old contents are not carried over.
     */
    private static byte[] ensureCapacity(byte[] buffer, int length) throws SQLException {
    if (length < 0) {
        throw new SQLException("Invalid protocol negotiation data length: " + length);
    }
    return length > buffer.length ? new byte[length] : buffer;
    }

    /**
     * Reads single bytes until a zero byte and maps each to the char with the same code (0–255),
     * so multibyte text is not decoded. The terminator is consumed but not appended.
     */
    private String readNullTerminatedString(OracleDataProvider p) throws UtilException, SQLException {
    StringBuffer result = new StringBuffer(40);
    short data = (short)(p.readByte() & 255);

    while(data != 0) {
        result.append((char)data);
        data = (short)(p.readByte() & 255);
    }

    return result.toString();
    }
}
