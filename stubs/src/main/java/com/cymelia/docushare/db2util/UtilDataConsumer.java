/*
 * Stand-in for UtilDataConsumer of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A sink of bytes written to the wire. */
public interface UtilDataConsumer {

    void putByte(byte b) throws UtilException;

    void putArrayOfBytes(byte[] source, int offset, int length) throws UtilException;

    int getPosition() throws UtilException;

    void setPosition(int position) throws UtilException;

    void send() throws UtilException;
}
