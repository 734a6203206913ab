/*
 * Stand-in for BaseCsvCharacterBuilder of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.Arrays;

/** A growable buffer of chars for one CSV value. */
public class BaseCsvCharacterBuilder {

    private char[] buffer;
    private int length;

    public BaseCsvCharacterBuilder(int capacity) {
        buffer = new char[Math.max(capacity, 16)];
    }

    public void append(char[] source, int offset, int count) {
        if (length + count > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(2 * buffer.length, length + count));
        }
        System.arraycopy(source, offset, buffer, length, count);
        length += count;
    }

    /** The backing array; its first getLength() chars are the value. */
    public char[] getChars() {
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
        buffer = new char[0];
    }
}
