/*
 * Stand-in for UtilCipher of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.InputStream;
import java.io.OutputStream;

/** A symmetric cipher as the drivers use it for encrypted logins and data. */
public interface UtilCipher {

    byte[] encrypt(byte[] unencrypted) throws UtilException;

    byte[] encrypt(byte[] unencrypted, int offset, int length, int[] encryptedLen) throws UtilException;

    byte[] encryptCached(byte[] unencrypted, int offset, int length, int[] encryptedLen) throws UtilException;

    byte[] decrypt(byte[] encrypted) throws UtilException;

    byte[] decrypt(byte[] encrypted, int offset, int length, int[] decryptedLen) throws UtilException;

    byte[] decryptCached(byte[] encrypted, int offset, int length, int[] decryptedLen) throws UtilException;

    int encrypt(InputStream unencrypted, int byteCount, OutputStream encrypted) throws UtilException;

    int decrypt(InputStream encrypted, int byteCount, OutputStream decrypted) throws UtilException;

    void setCache(byte[] cache);
}
