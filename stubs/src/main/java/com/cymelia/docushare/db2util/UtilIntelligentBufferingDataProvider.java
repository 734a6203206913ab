/*
 * Stand-in for UtilIntelligentBufferingDataProvider of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

/** A data provider that buffers ahead, so bytes can be pushed back and all pending data read in. */
public interface UtilIntelligentBufferingDataProvider extends UtilDataProvider {

    void pushByte(byte b) throws UtilException;

    /** Buffers all that the provider has; true if that was all of its data. */
    boolean bufferAllData() throws UtilException;
}
