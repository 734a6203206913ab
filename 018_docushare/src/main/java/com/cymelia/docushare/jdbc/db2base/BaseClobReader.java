/*
 * Streams characters from a CLOB as a java.io.Reader, getting them through BaseImplClob.readData
 * with one call per read. currentPosition counts the characters already consumed, starting from
 * zero, while readData takes a one-based position, so each read asks for currentPosition + 1.
 * dataLength is the exclusive end on that same zero-based count: it is either the whole CLOB
 * length or start - 1 + length for a ranged reader. SQLExceptions surface as IOExceptions that
 * carry only the message.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class BaseClobReader extends Reader {
    private static String footprint =
        "$Revision:   1.2.2.0  $";
    private BaseClob clob;
    private long currentPosition;
    private long dataLength;
    private BaseImplClob implClob;
    BaseExceptions exceptions;
    /**
     * Public, and false unless the creator sets it; close() closes the underlying implClob only
     * when this is true, otherwise the caller keeps ownership of it.
     */
    public boolean closeImplClobOnClose;

    public BaseClobReader(BaseClob clob,
                          BaseImplClob implClob,
                          BaseExceptions exceptions) throws SQLException {

        UtilDebug.ElleFen_assert("Must supplay a BaseImplClob derivative",
                               implClob != null);
        UtilDebug.ElleFen_assert("Must supply an exception generator", 
                               exceptions != null);
        this.clob = clob;
        this.currentPosition = 0;
        this.implClob = implClob;
        this.exceptions = exceptions;

        // The full-length reader asks the implementation for its length once, at construction, so
        // later growth of the CLOB is not seen.
        this.dataLength = implClob.getLength();
    }

    public BaseClobReader(BaseClob clob,
                          BaseImplClob implClob,
                          long startPosition,
                          long length,
                          BaseExceptions exceptions) throws SQLException {

        UtilDebug.ElleFen_assert("Must supplay a BaseImplClob derivative",
                               implClob != null);
        UtilDebug.ElleFen_assert("Must supply an exception generator", 
                               exceptions != null);

        this.clob = clob;
        // startPosition is one-based: with startPosition 5 and length 10, currentPosition starts
        // at 4 and dataLength is 14, so reads cover positions 5 through 14.
        this.currentPosition = startPosition - 1;
        this.implClob = implClob;
        this.exceptions = exceptions;

        this.dataLength = (startPosition - 1) + length;
    }
    public int read() throws IOException {
        char buffer[] = new char[1];

        // Checked before readData is called, so an exhausted range returns -1 without touching the
        // implementation.
        if (currentPosition >= dataLength) {
            return -1;
        }

        try {
            int value;

            if (implClob.readData(buffer,
                                  0,
                                  currentPosition + 1,
                                  1) == 0) {
                value = -1;
            }
            else {
                value = buffer[0];

            }
            // The position only advances when a character was actually delivered.
            if (value != -1) {
                currentPosition++;
            }
            return value;
        }

        catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }
    public int read(char[] buffer) throws IOException {
        return read(buffer,
                    0,
                    buffer.length);
    }
    public int read(char[] buffer,
                    int offset,
                    int length) throws IOException {

        if (currentPosition >= dataLength) {
            return -1;
        }

        // Clamp the request to what is left of the range; when remaining is Integer.MAX_VALUE or
        // more, any int length already fits. Example: dataLength 100, currentPosition 95 and
        // length 20 give a request of 5.
        long remaining = dataLength - currentPosition;
        if (remaining < Integer.MAX_VALUE) {
            int intValue = 
                (new Long(remaining)).intValue();

            if (length > intValue) {
                length = intValue;
            }
        }

        try {
            int requested = length;

            long startPosition = currentPosition + 1;

            int count = implClob.readData(buffer,
                                          offset,
                                          startPosition,
                                          requested);
            // A zero count for a non-empty request is taken as end of data, as in read().
            if (count == 0 && requested > 0) {
                return -1;
            }
            // Advance by the count readData reported, which may be fewer than requested.
            currentPosition += count;
            return count;
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }
    public void close() throws IOException {
        try {
            if (closeImplClobOnClose == true) {
                implClob.close();
            }
        }
        catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }
}
