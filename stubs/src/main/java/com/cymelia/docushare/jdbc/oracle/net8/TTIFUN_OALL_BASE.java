/*
 * Stand-in for TTIFUN_OALL_BASE of the bundled Oracle driver's Net8/TTC wire protocol. That protocol is not
 * shipped (the driver refuses to connect, so no session exists to carry it); this holds only the
 * members the driver calls; the statement text is encoded for real.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.jdbc.oracle.OracleInternalParameterSet;

/** What the OALL7 and OALL8 calls share: the statement, its cursor, options and bind parameters. */
public abstract class TTIFUN_OALL_BASE extends TTIFUNDataPacket {

    protected final OracleImplConnection m_connection;
    protected String m_sqlStmt;
    protected short m_cid;
    protected int m_options;
    protected boolean m_isSelect;
    protected boolean isStoredProcCall;
    protected int m_arraySize;
    protected int[] m_outVector;
    protected OracleInternalParameterSet parameters;

    protected TTIFUN_OALL_BASE(OracleImplConnection connection) {
        m_connection = connection;
        TTCCode = 3;
    }

    /**
     * Readies the call to be sent again: its options, flags, parameters and returned values are
     * cleared; the statement text and cursor stay.
     * @param resets the caller's reset flags; every per-call value is cleared whatever they are
     */
    public void reset(short resets) {
        m_options = 0;
        m_isSelect = false;
        isStoredProcCall = false;
        m_arraySize = 0;
        parameters = null;
    }

    public void setCommandText(String sql) {
        m_sqlStmt = sql;
    }

    public void setOptions(int options) {
        m_options = options;
    }

    public void setCursorID(short cursorID) {
        m_cid = cursorID;
    }

    public void setParameters(OracleInternalParameterSet parameters) {
        this.parameters = parameters;
    }

    /** The statement text in the character set the consumer writes. */
    protected byte[] getCommandTextAsBytes(OracleDataConsumer consumer) throws UtilException {
        return consumer.getTransliterator().encode(m_sqlStmt);
    }
}
