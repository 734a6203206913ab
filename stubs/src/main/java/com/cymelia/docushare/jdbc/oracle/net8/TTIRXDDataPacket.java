/*
 * Stand-in for TTIRXDDataPacket of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.jdbc.oracle.OracleInternalParameterSet;

import java.sql.SQLException;

/** A row of bind data (TTC message code 7, or another given one) for the parameters of a call. */
public class TTIRXDDataPacket extends TTIDataPacket {

    protected final OracleImplConnection m_implConn;
    private OracleInternalParameterSet parameters;

    public TTIRXDDataPacket(OracleImplConnection implConn) {
        this(implConn, 7);
    }

    public TTIRXDDataPacket(OracleImplConnection implConn, int ttcCode) {
        m_implConn = implConn;
        TTCCode = ttcCode;
    }

    public void setParameters(OracleInternalParameterSet parameters) {
        this.parameters = parameters;
    }

    public OracleInternalParameterSet getParameters() {
        return parameters;
    }

    /** Reads the row's data into the buffer from the offset; the number of bytes read. */
    public int readRXDDataInBuffer(byte[] buffer, int offset, OracleDataProvider provider, BaseExceptions exceptions) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
        throw UtilException.notShipped();
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
        throw UtilException.notShipped();
    }
}
