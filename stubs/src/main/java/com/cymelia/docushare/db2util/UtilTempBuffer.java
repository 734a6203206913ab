/*
 * Stand-in for UtilTempBuffer of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** A growable byte store addressed by position, kept in memory. */
public class UtilTempBuffer {

    private byte[] data;
    private int size;

    public UtilTempBuffer(int initialSize) {
        data = new byte[Math.max(initialSize, 16)];
    }

    private void ensure(long end) {
        if (end > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("temporary buffer too large: " + end);
        }
        if (end > data.length) {
            data = Arrays.copyOf(data, (int) Math.max(end, 2L * data.length));
        }
        if (end > size) {
            size = (int) end;
        }
    }

    public long getSize() {
        return size;
    }

    /** Writes len bytes at position; returns len. */
    public int write(long position, byte[] b, int off, int len) throws UtilException {
        ensure(position + len);
        System.arraycopy(b, off, data, (int) position, len);
        return len;
    }

    public int write(int position, byte[] b, int off, int len) throws UtilException {
        return write((long) position, b, off, len);
    }

    public void write(int position, byte b) throws UtilException {
        ensure(position + 1L);
        data[position] = b;
    }

    /** The byte at position. */
    public byte read(long position) throws UtilException {
        if (position < 0 || position >= size) {
            throw new UtilException(UtilLocalMessages.TEMP_BUF_READ_ERR, Long.toString(position));
        }
        return data[(int) position];
    }

    /** Reads up to len bytes from position; returns the number read, -1 at the end. */
    public int read(long position, byte[] b, int off, int len) throws UtilException {
        if (position >= size) {
            return -1;
        }
        int n = (int) Math.min(len, size - position);
        System.arraycopy(data, (int) position, b, off, n);
        return n;
    }

    public int read(int position, byte[] b, int off, int len) throws UtilException {
        return read((long) position, b, off, len);
    }

    public void truncate() {
        size = 0;
    }

    /** Empties the buffer; release also frees the memory it held. */
    public void truncate(boolean release) throws UtilException {
        size = 0;
        if (release) {
            data = new byte[16];
        }
    }

    public void truncate(long newSize) throws UtilException {
        if (newSize < size) {
            size = (int) newSize;
        }
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data, 0, size);
    }

    /** A stream appending at the end of the buffer. */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                try {
                    UtilTempBuffer.this.write(size, (byte) b);
                } catch (UtilException e) {
                    throw e.createIOException();
                }
            }

            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    UtilTempBuffer.this.write((long) size, b, off, len);
                } catch (UtilException e) {
                    throw e.createIOException();
                }
            }
        };
    }
}
