/*
 * Stand-in for UtilDataProvider of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A source of bytes read off the wire. */
public interface UtilDataProvider {

    byte getByte() throws UtilException;

    /** Reads count bytes into target at offset; returns the number read. */
    int getArrayOfBytes(byte[] target, int offset, int count) throws UtilException;

    void receive() throws UtilException;

    void empty() throws UtilException;

    void reset() throws UtilException;
}
