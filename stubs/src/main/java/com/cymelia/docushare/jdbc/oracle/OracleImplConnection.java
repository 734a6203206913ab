/*
 * Stand-in for OracleImplConnection of the bundled Oracle driver's implementation layer, which speaks the Net8/TTC
 * wire protocol. That protocol is not shipped, so the driver refuses to connect; this holds only
 * the members the driver calls; opening refuses with a clear SQLException.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseDriverPropertyInfos;
import com.cymelia.docushare.jdbc.db2base.BaseImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;
import com.cymelia.docushare.jdbc.oracle.net8.OracleNet8Communication;
import com.cymelia.docushare.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.cymelia.docushare.jdbc.oracle.net8.TTIDataPacket;
import com.cymelia.docushare.jdbc.oracle.net8.TTIOERDataPacket;

import java.sql.SQLException;

/** The protocol side of an Oracle connection: its Net8 session and what the server reported. */
public class OracleImplConnection extends BaseImplConnection {

    public OracleNet8Communication comm;
    public OracleNet8NSPTDAPacket NSPTDAPacket;
    /** The end-of-call status of the connection's own calls. */
    public TTIOERDataPacket gTTIoer;
    public String oracleServerVersionString;
    /** The server version as one number, such as 1002000000 for 10.2. */
    public int oracleServerVersion;
    /** The wire character set is the database's own, so text goes out without conversion. */
    public boolean wireCSmatchesOracleCS;
    public boolean FetchTSWTZasTimestamp;
    public boolean returnSynonyms;
    public int maxLocatorLength;
    /** The arraySendSize connection property, in kilobytes. */
    public int m_arraySendSize;
    /** The call of a bulk load that is in progress, for cancelling it. */
    public TTIDataPacket bulkLoadObject;
    public boolean bulkLoadCancelled;

    /** Refuses: the Net8 protocol that would open the session is not part of this build. */
    public void open() throws SQLException {
        throw new SQLException("Cannot connect to Oracle " + connectProps.get("serverName") + ":" + connectProps.get("portNumber")
                + ": the driver's Net8 wire-protocol layer is not part of this build", "08001");
    }

    protected BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException {
        return new OracleImplDatabaseMetaData(this);
    }

    /** Whether any of the columns is a LONG (types 8, 24) or a LOB (112, 113), which a direct path load sends last. */
    public static boolean containsLongsOrLOBs(OracleColumn[] columns) {
        for (OracleColumn c : columns) {
            int t = c.OCINativeType;
            if (t == 8 || t == 24 || t == 112 || t == 113) {
                return true;
            }
        }
        return false;
    }

    public String getUser() {
        return connectProps.get("user");
    }

    protected void getImplPropertyInfo(BaseDriverPropertyInfos pis) { throw UtilException.runtimeNotShipped(); }
    public boolean getAllowMaxFloat() { throw UtilException.runtimeNotShipped(); }
    public int getNumberPrecisionScaleOption() { throw UtilException.runtimeNotShipped(); }
    public short getCursorID() throws SQLException { throw UtilException.sqlNotShipped(); }
    /** Reads the reply to the call into the packet and the end-of-call status; the last TTC message code read. */
    public int processReply(TTIDataPacket call, TTIOERDataPacket endOfCall) throws SQLException { throw UtilException.sqlNotShipped(); }
    public OracleColumn[] getColumnDescriptionsForTable(String table, String columns) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void close() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void startManualTransactionMode() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void stopManualTransactionMode() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void commitTransaction() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected void rollbackTransaction() throws SQLException { throw UtilException.sqlNotShipped(); }
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw UtilException.sqlNotShipped(); }
}
