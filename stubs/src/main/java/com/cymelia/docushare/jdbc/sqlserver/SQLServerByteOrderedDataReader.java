/*
 * Stand-in for SQLServerByteOrderedDataReader of the bundled SQL Server driver: the reader of the
 * replies of the TDS wire protocol. That protocol is not shipped (TDSConnection refuses to connect),
 * so no reader is ever handed out; this holds only the members the driver calls, and each read
 * throws a UtilException that says so.
 */
package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.io.InputStream;
import java.io.Reader;
import java.net.Socket;

/** Reads the little-endian values of TDS reply packets from the server's socket. */
public final class SQLServerByteOrderedDataReader {

    /** Turns the server's non-Unicode text into Strings. */
    public UtilTransliterator transliterator;

    private SQLServerByteOrderedDataReader() {
    }

    public void setSocket(Socket socket) throws UtilException { throw UtilException.notShipped(); }
    public void receive() throws UtilException { throw UtilException.notShipped(); }
    public void prepareToReadCancelReply() throws UtilException { throw UtilException.notShipped(); }
    /** Reads the rest of the current reply into memory, so the wire can carry another; false if it cannot. */
    public boolean bufferAllData() throws UtilException { throw UtilException.notShipped(); }
    public void empty() throws UtilException { throw UtilException.notShipped(); }
    public boolean lookAheadForBytes(int count, byte[] expected) throws UtilException { throw UtilException.notShipped(); }
    public void pushByte(byte value) throws UtilException { throw UtilException.notShipped(); }
    public void pushUnsignedInt16(int value) throws UtilException { throw UtilException.notShipped(); }
    public void readAndDiscardBytes(int count) throws UtilException { throw UtilException.notShipped(); }
    public byte readToken() throws UtilException { throw UtilException.notShipped(); }
    public byte getByte() throws UtilException { throw UtilException.notShipped(); }
    public int getArrayOfBytes(byte[] buffer, int offset, int length) throws UtilException { throw UtilException.notShipped(); }
    public byte readInt8() throws UtilException { throw UtilException.notShipped(); }
    public short readUnsignedInt8() throws UtilException { throw UtilException.notShipped(); }
    public short readInt16() throws UtilException { throw UtilException.notShipped(); }
    public int readUnsignedInt16() throws UtilException { throw UtilException.notShipped(); }
    public short readBigEndianInt16() throws UtilException { throw UtilException.notShipped(); }
    public int readInt32() throws UtilException { throw UtilException.notShipped(); }
    public long readUnsignedInt32() throws UtilException { throw UtilException.notShipped(); }
    public int readBigEndianInt32() throws UtilException { throw UtilException.notShipped(); }
    public long readInt64() throws UtilException { throw UtilException.notShipped(); }
    public float readIEEE32BitFloat() throws UtilException { throw UtilException.notShipped(); }
    public double readIEEE64BitDouble() throws UtilException { throw UtilException.notShipped(); }
    public String readString(int length) throws UtilException { throw UtilException.notShipped(); }
    public InputStream getInputStream(int length, boolean copy) throws UtilException { throw UtilException.notShipped(); }
    public InputStream getAsciiStream(int length, boolean copy) throws UtilException { throw UtilException.notShipped(); }
    public Reader getReader(int length, boolean copy) throws UtilException { throw UtilException.notShipped(); }
}
