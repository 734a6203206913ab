/*
 * Stand-in for DRDAByteOrderedDataWriter of the bundled DB2 driver's DRDA wire protocol, which is not shipped; this holds
 * only the members the driver calls. Requests are never sent: no connection is ever opened.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.jdbc.db2base.BaseInputStreamWrapper;

/** Writes DRDA packets to the server. */
public class DRDAByteOrderedDataWriter {

    private final DRDACommunication comm;
    private UtilTransliterator transliterator;
    private boolean bigEndian;

    public DRDAByteOrderedDataWriter(DRDACommunication comm, UtilTransliterator transliterator) {
        this.comm = comm;
        this.transliterator = transliterator;
    }

    /**
     * The byte order is only recorded here; every write method throws, so nothing is ever written
     * in either order.
     */
    public void setToBigEndian() {
        bigEndian = true;
    }

    public void setToLittleEndian() {
        bigEndian = false;
    }

    /** The insert position in the packet being built. */
    public int currentBufferInsertPosition;

    public void close() throws UtilException { throw UtilException.notShipped(); }
    public void empty() throws UtilException { throw UtilException.notShipped(); }
    public void send() throws UtilException { throw UtilException.notShipped(); }
    public int writePacketHeader(short chained, short flags, int correlation) throws UtilException { throw UtilException.notShipped(); }
    public int writePacketHeader(byte chained, short flags, short correlation) throws UtilException { throw UtilException.notShipped(); }
    public void writeNewPacketHeader(int length, short chained, short flags, int correlation) throws UtilException { throw UtilException.notShipped(); }
    public void writePacketLength(int offset) throws UtilException { throw UtilException.notShipped(); }
    public void writeEncryptedPacketLength(int offset) throws UtilException { throw UtilException.notShipped(); }
    public int writeCodePoint(short codePoint) throws UtilException { throw UtilException.notShipped(); }
    public void writeCodePointLength(int offset) throws UtilException { throw UtilException.notShipped(); }
    public void writeInt8(int value) throws UtilException { throw UtilException.notShipped(); }
    public void writeInt16(int value) throws UtilException { throw UtilException.notShipped(); }
    public void writeInt32(int value) throws UtilException { throw UtilException.notShipped(); }
    public void writeInt64(long value) throws UtilException { throw UtilException.notShipped(); }
    public void writeBytes(byte[] value) throws UtilException { throw UtilException.notShipped(); }
    public void writeString(String value) throws UtilException { throw UtilException.notShipped(); }
    public void writeSensitiveString(String value) throws UtilException { throw UtilException.notShipped(); }
    public void writeEncodedString(String value, UtilTransliterator transliterator) throws UtilException { throw UtilException.notShipped(); }
    public void writeEncodedStringWithLength16(String value, UtilTransliterator transliterator) throws UtilException { throw UtilException.notShipped(); }
    public void writeEncodedStringWithLength32(String value, UtilTransliterator transliterator) throws UtilException { throw UtilException.notShipped(); }
    public void writeFixedLengthEncodedString(String value, UtilTransliterator transliterator, int length, byte pad) throws UtilException { throw UtilException.notShipped(); }
    public void writeStream(BaseInputStreamWrapper stream, int length) throws UtilException { throw UtilException.notShipped(); }
    public void writePKGNAM(DRDAPkgNamCsn name) throws UtilException { throw UtilException.notShipped(); }
    public void writePKGNAMCT(DRDAPkgNamCsn name) throws UtilException { throw UtilException.notShipped(); }
    public void writePKGNAMCSN(DRDAPkgNamCsn name) throws UtilException { throw UtilException.notShipped(); }
}
