/*
 * Stand-in for BaseInputStreamWrapper of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Wraps a byte stream given for a parameter or handed out for a column. A stream of unknown length
 * (-1) is cached when its length is asked for, and then read from the cache.
 */
public class BaseInputStreamWrapper extends InputStream {

    private InputStream in;
    private long length;
    private final BaseConnection connection;
    private final BaseExceptions exceptions;
    private boolean isOutputStream = true;

    public BaseInputStreamWrapper(InputStream in, long length, BaseConnection connection, BaseExceptions exceptions) {
        this.in = in;
        this.length = length;
        this.connection = connection;
        this.exceptions = exceptions;
    }

    /** Marks the wrapper as holding a stream the application gave, not one handed out. */
    public void setIsInputStream() {
        isOutputStream = false;
    }

    /** The length in bytes, caching the stream first if it is not known. */
    public long determineLength() throws SQLException {
        if (length == -1) {
            try {
                UtilPagedTempBuffer cache = new UtilPagedTempBuffer(2048);
                byte[] b = new byte[1024];
                long pos = 0;
                for (int n; (n = in.read(b)) != -1; ) {
                    cache.write(pos, b, 0, n);
                    pos += n;
                }
                in.close();
                in = cache.getInputStream();
                length = pos;
            } catch (IOException | UtilException e) {
                throw exceptions.getException(e);
            }
        }
        return length;
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
