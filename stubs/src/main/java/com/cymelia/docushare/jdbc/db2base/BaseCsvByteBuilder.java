/*
 * Stand-in for BaseCsvByteBuilder of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.Arrays;

/** A growable buffer of bytes for one CSV value. */
public class BaseCsvByteBuilder {

    private byte[] buffer;
    private int length;

    public BaseCsvByteBuilder(int capacity) {
        buffer = new byte[Math.max(capacity, 16)];
    }

    public void append(byte[] source, int offset, int count) {
        if (length + count > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(2 * buffer.length, length + count));
        }
        System.arraycopy(source, offset, buffer, length, count);
        length += count;
    }

    /** The backing array; its first getLength() bytes are the value. */
    public byte[] getBytes() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void clear() {
        length = 0;
    }

    public void close() {
        length = 0;
        buffer = new byte[0];
    }
}
