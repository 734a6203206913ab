/*
 * Builds the request that sends one buffer of load data for a direct-path load, using TTC code 3
 * and function code 129. Callers set the cursor ID, the load buffer and optionally the stream
 * version before streamOut runs. streamOut writes a fixed header and then hands the consumer to
 * the buffer, which streams its own bytes. streamIn reads and discards a single reply byte.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleDataBuffer;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_DIRECTPATHLOAD extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   1.0.1.0  $";
	private OracleDataBuffer m_loadBuffer;
    /**
     * Defaults to 300. The value returned by TTIFUN_DIRECTPATHPREPARE.getDirectPathStreamVersion
     * can be passed in through setDirectPathStreamVersion.
     */
    private short m_directPathStreamVersion = 300;
    private short m_cursorID;

    public TTIFUN_DIRECTPATHLOAD() {
        super();
        TTCCode = 3;
        FUNCode = 129;
    }

    public void setLoadBuffer(OracleDataBuffer d) {
		m_loadBuffer = d;
    }

    public void setDirectPathStreamVersion(short v) {
        m_directPathStreamVersion = v;
    }

    public void setCursorID(short CursorID) {
        m_cursorID = CursorID;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
        consumer.writeB2(m_cursorID);
        consumer.writeBoolean(true);
        // m_loadBuffer must be set before streamOut is called. Its total length is written here,
        // and the buffer's own bytes go out at the end.
        consumer.writeB4(m_loadBuffer.getTotalLength());
        consumer.writeB2(m_directPathStreamVersion);
        consumer.writeZero();
        consumer.writeZero();
        consumer.writeZero();
        consumer.writeByte((byte)1);
        m_loadBuffer.streamOut(consumer);
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
        provider.readByte();
    }
}
