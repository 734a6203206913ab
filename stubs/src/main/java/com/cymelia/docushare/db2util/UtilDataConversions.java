/*
 * Stand-in for UtilDataConversions of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

public final class UtilDataConversions {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private UtilDataConversions() {
    }

    public static String byteToHex(byte b) {
        return new String(new char[] { HEX[(b >> 4) & 0xF], HEX[b & 0xF] });
    }

    /** The chars as UCS-2, two bytes each, high byte first. */
    public static byte[] UCS2CharArrayToByteArray(char[] chars, int offset, int length) {
        byte[] b = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            char c = chars[offset + i];
            b[2 * i] = (byte) (c >> 8);
            b[2 * i + 1] = (byte) c;
        }
        return b;
    }
}
