/*
 * Stand-in for TTIDataPacket of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/** A TTC data packet: its TTC message code, written to and read from the Net8 stream. */
public abstract class TTIDataPacket {

    public int TTCCode;

    public abstract void streamOut(OracleDataConsumer consumer) throws UtilException;

    public abstract void streamIn(OracleDataProvider provider) throws UtilException, SQLException;
}
