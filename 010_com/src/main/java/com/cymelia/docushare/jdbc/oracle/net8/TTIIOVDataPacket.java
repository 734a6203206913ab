/*
 * Reads the server's parameter-direction data. It reads a flags byte, a column count in two
 * two-byte parts, four skipped values, then one direction byte per column. When a row-description
 * packet was supplied, each direction goes to the matching parameter through setActualDirection.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleInternalParameter;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIIOVDataPacket extends TTIDataPacket {
    private static String footprint = "$Revision:   3.7.2.0  $";
    public int Flags;
    public int NumColumns;
    private TTIRXDDataPacket m_associatedRXD;

    public TTIIOVDataPacket(TTIRXDDataPacket rxd) {
    this.TTCCode = 11;
    this.m_associatedRXD = rxd;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
    }

    public void streamIn(OracleDataProvider p) throws UtilException, SQLException {
    this.Flags = p.readByte();
    short lowByte = p.readB2();
    short highByte = p.readB2();
    // The count is high*256+low; for example, high 0 and low 3 give 3 columns.
    this.NumColumns = highByte * 256 + lowByte;
    p.readB2();
    p.readB2();
        p.readB2();
    p.readB2();
    OracleInternalParameter[] pvar = null;
    if (this.m_associatedRXD != null) {
        pvar = this.m_associatedRXD.getParameters().paramSet;
    }

    for(int i = 0; i < this.NumColumns; ++i) {
        byte direction = p.readByte();
        // With no associated description, the direction bytes are still consumed so the stream
        // stays aligned. With one, pvar must have at least NumColumns entries.
        if (pvar != null) {
        pvar[i].setActualDirection(direction);
        }
    }

    }
}
