/*
 * Stand-in for TDSConnection of the bundled SQL Server driver: its session with the server over the
 * TDS wire protocol (socket, login, encryption, collations). That protocol is not shipped, so the
 * constructor refuses the connection with a clear SQLException; this holds only the members the
 * driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseConnectionProperties;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;

import java.net.Socket;
import java.sql.SQLException;

/** The session with one SQL Server: the state the requests read and the replies change. */
public final class TDSConnection {

    public BaseConnection connection;
    public BaseExceptions exceptions;
    public BaseWarnings warnings;
    public Socket socket;
    public Socket sslSocket;
    /** The SSPI context of integrated authentication, if any. */
    public Object securityContext;
    public int serverEncryptMode;
    public int packetSize;
    public boolean hasZeroPacketSize;
    public int tdsVersion;
    public int databaseMajorVersion;
    public int maxMemoryPerLongDataCache;
    public boolean isTransactionImplicitOn;
    public long transactionDescriptor;
    public boolean sqlHasTransactionKeyword;
    public UtilTransliterator unicodeTransliterator;
    public UtilTransliterator nonUnicodeTransliterator;
    /** The reader and request whose reply the wire carries now. */
    public SQLServerByteOrderedDataReader currentlyRegisteredReader;
    public TDSRequest currentlyRegisteredRequest;

    /** Refuses: the TDS protocol that would open the session is not part of this build. */
    public TDSConnection(String serverName, String portNumber, String user, String authenticationMethod,
            String encryptionMethod, int replyBufferSize, int packetSize, int longDataCacheSize,
            String codePageOverride, BaseConnectionProperties connectProps, BaseWarnings warnings,
            BaseExceptions exceptions, BaseConnection connection) throws SQLException {
        throw new SQLException("Cannot connect to SQL Server " + serverName + ":" + portNumber
                + ": the driver's TDS wire-protocol layer is not part of this build", "08001");
    }

    private String catalog;
    private int databaseMinorVersion;
    private byte[] sqlCollation;
    private SQLServerImplStatement cancelPendingStatement;

    /* The session state the requests read and the server's replies change. */
    public String getCatalog() { return catalog; }
    public void setCatalog(String catalog) { this.catalog = catalog; }
    public void setPacketSize(int size) { packetSize = size; }
    public int getTDSVersion() { return tdsVersion; }
    public void setTDSVersion(int version) { tdsVersion = version; }
    public int getDatabaseMajorVersion() { return databaseMajorVersion; }
    public void setDatabaseMajorVersion(int version) { databaseMajorVersion = version; }
    public int getDatabaseMinorVersion() { return databaseMinorVersion; }
    public void setDatabaseMinorVersion(int version) { databaseMinorVersion = version; }
    public byte[] getSQLCollation() { return sqlCollation; }
    public void setSQLCollation(byte[] collation) { sqlCollation = collation; }
    public synchronized SQLServerImplStatement getCancelPendingStatement() { return cancelPendingStatement; }
    public synchronized void setCancelPendingStatement(SQLServerImplStatement statement) { cancelPendingStatement = statement; }

    /* What needs the socket and the protocol, which are not shipped. */
    public SQLServerByteOrderedDataWriter getWriter() throws SQLException { throw UtilException.sqlNotShipped(); }
    public SQLServerByteOrderedDataReader createReader() throws SQLException { throw UtilException.sqlNotShipped(); }
    public void close() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getUsername() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getLocalHostname() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getServerHostname() throws SQLException { throw UtilException.sqlNotShipped(); }
    public byte[] getSecurityToken(byte[] challenge) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setMessageType(int type) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setNonUnicodeTransliterator(byte[] collation) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setNonUnicodeTransliterator(String charsetName) throws SQLException { throw UtilException.sqlNotShipped(); }
    public int mapCollationToCodePage(byte[] collation) throws SQLException { throw UtilException.sqlNotShipped(); }
    public UtilTransliterator getTransliteratorForCodePage(int codePage) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void resetTransliteratorPool() throws SQLException { throw UtilException.sqlNotShipped(); }
}
