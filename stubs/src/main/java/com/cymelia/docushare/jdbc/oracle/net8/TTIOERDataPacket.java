/*
 * Stand-in for TTIOERDataPacket of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;

import java.sql.SQLException;

/** The end-of-call status the server sends: its return code, message, cursor and row count. */
public class TTIOERDataPacket extends TTIDataPacket {

    protected final OracleImplConnection m_implConn;
    public int retCode;
    public String errMsg;
    public int curRowNumber;
    private short cursorID;
    private String sqlState;

    public TTIOERDataPacket(OracleImplConnection implConn) {
        m_implConn = implConn;
        TTCCode = 4;
    }

    public short getCursorID() {
        return cursorID;
    }

    /** The SQLState the reply gave for the error; null while there is none. */
    public String getSQLState() {
        return sqlState;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
        throw UtilException.notShipped();
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
        throw UtilException.notShipped();
    }
}
