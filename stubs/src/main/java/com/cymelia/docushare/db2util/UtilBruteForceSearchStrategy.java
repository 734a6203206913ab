/*
 * Stand-in for UtilBruteForceSearchStrategy of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** Finds a key by trying each position in turn; the index found in src, or -1. */
public class UtilBruteForceSearchStrategy implements UtilSearchStrategy {

    public int find(byte[] src, byte[] key, int srcOffset) throws UtilException {
        outer:
        for (int i = srcOffset; i <= src.length - key.length; i++) {
            for (int j = 0; j < key.length; j++) {
                if (src[i + j] != key[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public int find(char[] src, char[] key, int srcOffset) throws UtilException {
        outer:
        for (int i = srcOffset; i <= src.length - key.length; i++) {
            for (int j = 0; j < key.length; j++) {
                if (src[i + j] != key[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
