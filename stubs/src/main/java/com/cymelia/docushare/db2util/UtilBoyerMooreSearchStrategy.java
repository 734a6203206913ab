/*
 * Stand-in for UtilBoyerMooreSearchStrategy of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.util.HashMap;
import java.util.Map;

/** Finds a key with the Boyer-Moore bad-character rule (Horspool's form); the index found in src, or -1. */
public class UtilBoyerMooreSearchStrategy implements UtilSearchStrategy {

    public int find(byte[] src, byte[] key, int srcOffset) throws UtilException {
        int m = key.length;
        if (m == 0) {
            return srcOffset;
        }
        int[] shift = new int[256];
        java.util.Arrays.fill(shift, m);
        for (int j = 0; j < m - 1; j++) {
            shift[key[j] & 0xFF] = m - 1 - j;
        }
        for (int i = srcOffset; i <= src.length - m; i += shift[src[i + m - 1] & 0xFF]) {
            int j = m - 1;
            while (j >= 0 && src[i + j] == key[j]) {
                j--;
            }
            if (j < 0) {
                return i;
            }
        }
        return -1;
    }

    public int find(char[] src, char[] key, int srcOffset) throws UtilException {
        int m = key.length;
        if (m == 0) {
            return srcOffset;
        }
        Map<Character, Integer> shift = new HashMap<Character, Integer>();
        for (int j = 0; j < m - 1; j++) {
            shift.put(key[j], m - 1 - j);
        }
        for (int i = srcOffset; i <= src.length - m; ) {
            int j = m - 1;
            while (j >= 0 && src[i + j] == key[j]) {
                j--;
            }
            if (j < 0) {
                return i;
            }
            Integer s = shift.get(src[i + m - 1]);
            i += s == null ? m : s;
        }
        return -1;
    }
}
