/*
 * Stand-in for UtilByteArray of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.util.Arrays;

public final class UtilByteArray {

    private UtilByteArray() {
    }

    /** The first length bytes of source, in a new array. */
    public static byte[] duplicate(byte[] source, int length) {
        return Arrays.copyOf(source, length);
    }

    public static byte[] allocate(int length, int fill) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) fill);
        return b;
    }

    public static void fill(byte[] b, int value) {
        Arrays.fill(b, (byte) value);
    }

    /** Reverses the bytes in place. */
    public static void reverse(byte[] b) {
        for (int i = 0, j = b.length - 1; i < j; i++, j--) {
            byte t = b[i];
            b[i] = b[j];
            b[j] = t;
        }
    }
}
