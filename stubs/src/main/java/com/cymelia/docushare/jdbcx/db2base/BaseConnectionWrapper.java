/*
 * Stand-in for BaseConnectionWrapper of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.lang.ref.WeakReference;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

/**
 * The handle an application gets from a pooled connection: calls go to the physical connection,
 * statements and metadata come back wrapped, a fatal error (SQLState class 08) is reported to the
 * pool, and closing the handle closes what it handed out and gives the connection back to the pool.
 */
public class BaseConnectionWrapper implements Connection {

    public BasePooledConnection pooledConnection;
    public BaseExceptions exceptions;
    protected Connection realConnection;
    private final List<WeakReference<BaseDependent>> dependents = new ArrayList<WeakReference<BaseDependent>>();

    public BaseConnectionWrapper() {
    }

    public BaseConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        init(pooledConnection, exceptions);
    }

    public void init(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        this.pooledConnection = pooledConnection;
        this.exceptions = exceptions;
        this.realConnection = pooledConnection.connection;
    }

    public SQLException closedException() {
        return exceptions.getException(6009);
    }

    /** Reports a lost connection to the pool. */
    public void handleErrors(SQLException e) {
        if (e.getSQLState() != null && e.getSQLState().startsWith("08") && pooledConnection != null) {
            pooledConnection.connectionErrorOccurred(e);
        }
    }

    public synchronized void addDependent(BaseDependent dependent) {
        dependents.add(new WeakReference<BaseDependent>(dependent));
    }

    public synchronized void removeFromDependents(BaseDependent dependent) {
        dependents.removeIf(r -> r.get() == null || r.get() == dependent);
    }

    /** A result set wrapper was collected without being closed: forget it. */
    public synchronized void notifyResultSetGarbage() {
        dependents.removeIf(r -> r.get() == null);
    }

    /** A metadata wrapper was collected: forget it. */
    public synchronized void notifyMetaDataGarbage() {
        dependents.removeIf(r -> r.get() == null);
    }

    public synchronized void close() throws SQLException {
        if (realConnection == null) {
            return;
        }
        for (WeakReference<BaseDependent> r : dependents) {
            BaseDependent d = r.get();
            if (d != null) {
                d.doClose();
            }
        }
        dependents.clear();
        realConnection = null;
        pooledConnection.connectionClosed(this);
    }

    public boolean isClosed() throws SQLException {
        return realConnection == null;
    }

    public Statement createStatement() throws SQLException { try { return BaseClassUtility.classCreator.createStatementWrapper(this, realConnection.createStatement()); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Statement createStatement(int p1, int p2) throws SQLException { try { return BaseClassUtility.classCreator.createStatementWrapper(this, realConnection.createStatement(p1, p2)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Statement createStatement(int p1, int p2, int p3) throws SQLException { try { return BaseClassUtility.classCreator.createStatementWrapper(this, realConnection.createStatement(p1, p2, p3)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1, int p2) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1, p2)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1, p2)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1, p2)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1, int p2, int p3) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1, p2, p3)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException { try { return BaseClassUtility.classCreator.createPreparedStatementWrapper(this, realConnection.prepareStatement(p1, p2, p3, p4)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public CallableStatement prepareCall(String p1) throws SQLException { try { return BaseClassUtility.classCreator.createCallableStatementWrapper(this, realConnection.prepareCall(p1)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public CallableStatement prepareCall(String p1, int p2, int p3) throws SQLException { try { return BaseClassUtility.classCreator.createCallableStatementWrapper(this, realConnection.prepareCall(p1, p2, p3)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException { try { return BaseClassUtility.classCreator.createCallableStatementWrapper(this, realConnection.prepareCall(p1, p2, p3, p4)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public DatabaseMetaData getMetaData() throws SQLException { try { return BaseClassUtility.classCreator.createDatabaseMetaDataWrapper(realConnection.getMetaData(), this); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }

    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object o = BaseWrapperImpl.unwrap(iface, this);
        if (o == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(o);
    }

    public void setClientInfo(java.util.Properties p1) throws SQLClientInfoException { try { realConnection.setClientInfo(p1); } catch (NullPointerException e) { throw new SQLClientInfoException(null, closedException()); } }
    public void setClientInfo(String p1, String p2) throws SQLClientInfoException { try { realConnection.setClientInfo(p1, p2); } catch (NullPointerException e) { throw new SQLClientInfoException(null, closedException()); } }

    public void abort(java.util.concurrent.Executor p1) throws SQLException { try { realConnection.abort(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void clearWarnings() throws SQLException { try { realConnection.clearWarnings(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void commit() throws SQLException { try { realConnection.commit(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Array createArrayOf(String p1, Object[] p2) throws SQLException { try { return realConnection.createArrayOf(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Blob createBlob() throws SQLException { try { return realConnection.createBlob(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Clob createClob() throws SQLException { try { return realConnection.createClob(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public NClob createNClob() throws SQLException { try { return realConnection.createNClob(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public SQLXML createSQLXML() throws SQLException { try { return realConnection.createSQLXML(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Struct createStruct(String p1, Object[] p2) throws SQLException { try { return realConnection.createStruct(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public boolean getAutoCommit() throws SQLException { try { return realConnection.getAutoCommit(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public String getCatalog() throws SQLException { try { return realConnection.getCatalog(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public java.util.Properties getClientInfo() throws SQLException { try { return realConnection.getClientInfo(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public String getClientInfo(String p1) throws SQLException { try { return realConnection.getClientInfo(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public int getHoldability() throws SQLException { try { return realConnection.getHoldability(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public int getNetworkTimeout() throws SQLException { try { return realConnection.getNetworkTimeout(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public String getSchema() throws SQLException { try { return realConnection.getSchema(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public int getTransactionIsolation() throws SQLException { try { return realConnection.getTransactionIsolation(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException { try { return realConnection.getTypeMap(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public SQLWarning getWarnings() throws SQLException { try { return realConnection.getWarnings(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public boolean isReadOnly() throws SQLException { try { return realConnection.isReadOnly(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public boolean isValid(int p1) throws SQLException { try { return realConnection.isValid(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public String nativeSQL(String p1) throws SQLException { try { return realConnection.nativeSQL(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void releaseSavepoint(Savepoint p1) throws SQLException { try { realConnection.releaseSavepoint(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void rollback() throws SQLException { try { realConnection.rollback(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void rollback(Savepoint p1) throws SQLException { try { realConnection.rollback(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setAutoCommit(boolean p1) throws SQLException { try { realConnection.setAutoCommit(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setCatalog(String p1) throws SQLException { try { realConnection.setCatalog(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setHoldability(int p1) throws SQLException { try { realConnection.setHoldability(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException { try { realConnection.setNetworkTimeout(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setReadOnly(boolean p1) throws SQLException { try { realConnection.setReadOnly(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Savepoint setSavepoint() throws SQLException { try { return realConnection.setSavepoint(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public Savepoint setSavepoint(String p1) throws SQLException { try { return realConnection.setSavepoint(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setSchema(String p1) throws SQLException { try { realConnection.setSchema(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setTransactionIsolation(int p1) throws SQLException { try { realConnection.setTransactionIsolation(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
    public void setTypeMap(java.util.Map<String, Class<?>> p1) throws SQLException { try { realConnection.setTypeMap(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { handleErrors(e); throw e; } }
}
