/*
 * Stand-in for OracleNet8NSPTDAPacket of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/** A Net8 data packet: the TTC packets of one request, sent together, and the reply read back. */
public class OracleNet8NSPTDAPacket {

    protected final OracleNet8Communication comm;
    /** Reads the reply. */
    public OracleDataProvider reader;

    public OracleNet8NSPTDAPacket(OracleNet8Communication comm) {
        this.comm = comm;
    }

    public void appendTTISubPacket(TTIDataPacket packet) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void sendRequest() throws SQLException { throw UtilException.sqlNotShipped(); }
    public void receiveReply() throws SQLException { throw UtilException.sqlNotShipped(); }
    public void getNextNextTTISubpacket(TTIDataPacket packet) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void SendBreakMarkerPacket() throws UtilException { throw UtilException.notShipped(); }
}
