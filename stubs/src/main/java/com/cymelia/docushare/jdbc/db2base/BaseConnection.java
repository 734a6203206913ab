/*
 * Stand-in for BaseConnection of the JDBC base layer of the bundled DB2 driver. That layer (it speaks
 * the database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 * No connection is ever opened (BaseDriver refuses to connect), so every JDBC operation reports that
 * the wire-protocol layer is missing.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.*;
import java.util.List;

public class BaseConnection implements Connection {

    /** The protocol-level connection; null while not connected. */
    public BaseImplConnection implConnection;
    public BaseExceptions exceptions;
    public BaseWarnings warnings;
    public BaseConnectionProperties connectProps;
    /** Statements and connection events recorded for failover; null when failover is off. */
    public List statementsList;
    public List connectionEventList;
    public int failoverMode;
    public int failoverGranularity;
    public int workarounds;
    public int m_networkTimeout;
    public int prepareExecuteMode;
    public boolean exposedAutoCommitMode = true;
    public boolean manualTxnWorkStarted;
    public boolean isKeepAliveSQLEnabled;
    public String currentUser;
    public String origUser;
    /** Bulk loading needs a licence; none is granted here, and an evaluation row limit of none. */
    public boolean isBulkLicensed;
    public boolean isEval;
    public long bulkUnlicensedRowLimit;

    public BaseExceptions getExceptions() {
        return exceptions;
    }

    /** Failover reconnects through the wire-protocol layer, so a lost connection is never recovered. */
    public boolean doFailoverConnectAnyTime(SQLException cause) {
        return false;
    }

    public void recoverAfterFailover(BaseStatement statement) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    /** Settles the transaction mode before a statement runs; true if manual-transaction work had started. */
    public boolean finalizeTxnMode(boolean beforeExecute) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public int getBulkLoadProtocol() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public boolean getEnableBulkLoad() {
        throw UtilException.runtimeNotShipped();
    }

    /** How a time escape without a date is dated: 0 or 2 today, 1 the epoch (1970-01-01). */
    public int getDateTimeBehavior() {
        throw UtilException.runtimeNotShipped();
    }

    public boolean getUseJDBC3Types() {
        throw UtilException.runtimeNotShipped();
    }

    /** The long data cache size in kilobytes, as the longDataCacheSize connection property sets it. */
    public int getLongDataCacheSize() {
        return Integer.parseInt(connectProps.get("longDataCacheSize"));
    }

    public BaseEscapeTranslator getEscapeTranslator() throws SQLException {
        return implConnection.createEscapeTranslator();
    }

    public void setClientApplicationName(String value) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setClientHostName(String value) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setClientUser(String value) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setClientAccountingInfo(String value) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setClientProgramID(String value) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public int determineLongDataCacheSize(int requested, int maxFieldSize) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void mapKeyColumnIndexesToColumnNamesAndDescriptions(String table, int[] indexes, String[] names,
            BaseColumns descriptions) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void mapKeyColumnNamesToColumnDescriptions(String table, String[] names, BaseColumns descriptions) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public boolean isClosed() {
        return implConnection == null;
    }

    /**
     * Only drops the reference to the protocol connection and closes nothing, whereas
     * java.sql.Connection.close releases the connection's database and JDBC resources at once.
     */
    public void close() {
        implConnection = null;
    }

    public void setClientInfo(java.util.Properties p1) throws SQLClientInfoException {
        throw new SQLClientInfoException(UtilException.sqlNotShipped().getMessage(), null);
    }

    public void setClientInfo(String p1, String p2) throws SQLClientInfoException {
        throw new SQLClientInfoException(UtilException.sqlNotShipped().getMessage(), null);
    }

    /**
     * Throws even when the connection is already closed, whereas java.sql.Connection.abort does
     * nothing on a closed connection.
     */
    public void abort(java.util.concurrent.Executor p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void clearWarnings() throws SQLException { throw UtilException.sqlNotShipped(); }
    public void commit() throws SQLException { throw UtilException.sqlNotShipped(); }
    public Array createArrayOf(String p1, Object[] p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public Blob createBlob() throws SQLException { throw UtilException.sqlNotShipped(); }
    public Clob createClob() throws SQLException { throw UtilException.sqlNotShipped(); }
    public NClob createNClob() throws SQLException { throw UtilException.sqlNotShipped(); }
    public SQLXML createSQLXML() throws SQLException { throw UtilException.sqlNotShipped(); }
    public Statement createStatement() throws SQLException { throw UtilException.sqlNotShipped(); }
    public Statement createStatement(int p1, int p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public Statement createStatement(int p1, int p2, int p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public Struct createStruct(String p1, Object[] p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean getAutoCommit() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getCatalog() throws SQLException { throw UtilException.sqlNotShipped(); }
    public java.util.Properties getClientInfo() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getClientInfo(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getHoldability() throws SQLException { throw UtilException.sqlNotShipped(); }
    public DatabaseMetaData getMetaData() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getNetworkTimeout() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getSchema() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getTransactionIsolation() throws SQLException { throw UtilException.sqlNotShipped(); }
    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException { throw UtilException.sqlNotShipped(); }
    public SQLWarning getWarnings() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean isReadOnly() throws SQLException { throw UtilException.sqlNotShipped(); }
    /**
     * Throws whatever the timeout, whereas java.sql.Connection.isValid returns false for a closed
     * or invalid connection and throws only when the timeout is negative.
     */
    public boolean isValid(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    /**
     * Throws here, whereas java.sql.Wrapper.isWrapperFor returns true for an interface the object
     * implements, such as Connection. The unwrap method at the end of the class likewise throws
     * instead of returning this object for such an interface.
     */
    public boolean isWrapperFor(Class<?> p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String nativeSQL(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public CallableStatement prepareCall(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public CallableStatement prepareCall(String p1, int p2, int p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1, int p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1, int p2, int p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void releaseSavepoint(Savepoint p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void rollback() throws SQLException { throw UtilException.sqlNotShipped(); }
    public void rollback(Savepoint p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setAutoCommit(boolean p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setCatalog(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setHoldability(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setReadOnly(boolean p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public Savepoint setSavepoint() throws SQLException { throw UtilException.sqlNotShipped(); }
    public Savepoint setSavepoint(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setSchema(String p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setTransactionIsolation(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public void setTypeMap(java.util.Map<String, Class<?>> p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public <T> T unwrap(Class<T> p1) throws SQLException { throw UtilException.sqlNotShipped(); }
}
