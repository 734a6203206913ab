/*
 * Stand-in for OracleVNU of the bundled Oracle driver's implementation layer, which is not shipped;
 * this holds only the members the driver calls, and they do the real conversion.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.sql.SQLException;

/**
 * Oracle's NUMBER format (VNU): an exponent byte, then base-100 digits, most significant first.
 * Zero is the single byte 0x80. A positive number has exponent byte 0xC1 + e and digits d + 1; a
 * negative one has 0x3E - e, digits 101 - d and, with fewer than 20 digits, the terminator 102.
 */
public final class OracleVNU {

    private OracleVNU() {
    }

    /** Writes the value into the buffer at the offset; the number of bytes written (at most 22). */
    public static int convertIntToVNU(byte[] buffer, int offset, long value) {
        if (value == 0) {
            buffer[offset] = (byte) 0x80;
            return 1;
        }
        boolean negative = value < 0;
        byte[] digits = new byte[10];
        int count = 0;
        for (long v = value; v != 0; v /= 100) {
            digits[count++] = (byte) Math.abs(v % 100);
        }
        int exponent = count - 1;
        int low = 0;
        while (digits[low] == 0) {
            low++;
        }
        int pos = offset;
        buffer[pos++] = (byte) (negative ? 0x3E - exponent : 0xC1 + exponent);
        for (int i = count - 1; i >= low; i--) {
            buffer[pos++] = (byte) (negative ? 101 - digits[i] : digits[i] + 1);
        }
        if (negative && count - low < 20) {
            buffer[pos++] = 102;
        }
        return pos - offset;
    }

    /** The whole part of the number in the first length bytes of the buffer. */
    public static long convertVNUToLong(byte[] buffer, int length, BaseExceptions exceptions) throws SQLException {
        int head = buffer[0] & 0xFF;
        if (length == 1 && head == 0x80) {
            return 0;
        }
        boolean negative = (head & 0x80) == 0;
        int exponent = negative ? 0x3E - head : head - 0xC1;
        long value = 0;
        int i = 1;
        for (int place = exponent; place >= 0; place--, i++) {
            int digit = 0;
            if (i < length && !(negative && (buffer[i] & 0xFF) == 102)) {
                digit = negative ? 101 - (buffer[i] & 0xFF) : (buffer[i] & 0xFF) - 1;
            } else {
                i = length;
            }
            if (value > (Long.MAX_VALUE - digit) / 100) {
                throw new SQLException("Numeric overflow converting an Oracle NUMBER to a long", "22003");
            }
            value = value * 100 + digit;
        }
        return negative ? -value : value;
    }
}
