/*
 * Stand-in for TTIFUN_DIRECTPATHFINISH of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/** The call that ends a direct path load on a cursor, saving (action 0) or aborting (action 1) it. */
public class TTIFUN_DIRECTPATHFINISH extends TTIFUNDataPacket {

    private short m_cursorID;
    private byte m_action;

    public TTIFUN_DIRECTPATHFINISH() {
        TTCCode = 3;
    }

    public void setCursorID(short cursorID) {
        m_cursorID = cursorID;
    }

    public void setAction(byte action) {
        m_action = action;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
        throw UtilException.notShipped();
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
        throw UtilException.notShipped();
    }
}
