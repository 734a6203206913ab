/*
 * Stand-in for BaseStatementWrapper of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;

import java.sql.*;

/**
 * The statement an application gets from a pooled connection's handle: every call goes to the
 * driver's statement; a SQLException is first shown to the connection handle (which reports fatal
 * ones to the pool), and use after close reports the statement closed.
 */
public class BaseStatementWrapper implements Statement {

    protected BaseConnectionWrapper connectionWrapper;
    protected Statement realStatement;

    BaseStatementWrapper() {
    }

    public BaseStatementWrapper(BaseConnectionWrapper connectionWrapper, Statement realStatement) {
        init(connectionWrapper, realStatement);
    }

    public void init(BaseConnectionWrapper connectionWrapper, Statement realStatement) {
        this.connectionWrapper = connectionWrapper;
        this.realStatement = realStatement;
    }

    public SQLException closedException() {
        return connectionWrapper.exceptions.getException(6009);
    }

    /** Drops the driver's statement; later calls report the statement closed. */
    public void doClose() {
        realStatement = null;
    }

    private ResultSet wrap(ResultSet rs) throws SQLException {
        return rs == null ? null : BaseClassUtility.classCreator.createResultSetWrapper(this, rs, connectionWrapper);
    }

    public void close() throws SQLException {
        if (realStatement != null) {
            try {
                realStatement.close();
            } catch (SQLException e) {
                connectionWrapper.handleErrors(e);
                throw e;
            } finally {
                doClose();
            }
        }
    }

    public boolean isClosed() throws SQLException {
        return realStatement == null || realStatement.isClosed();
    }

    public Connection getConnection() throws SQLException {
        if (realStatement == null) {
            throw closedException();
        }
        return connectionWrapper;
    }

    public ResultSet executeQuery(String sql) throws SQLException { try { return wrap(realStatement.executeQuery(sql)); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public ResultSet getResultSet() throws SQLException { try { return wrap(realStatement.getResultSet()); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public ResultSet getGeneratedKeys() throws SQLException { try { return wrap(realStatement.getGeneratedKeys()); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }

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

    public void addBatch(String p1) throws SQLException { try { realStatement.addBatch(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void cancel() throws SQLException { try { realStatement.cancel(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void clearBatch() throws SQLException { try { realStatement.clearBatch(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void clearWarnings() throws SQLException { try { realStatement.clearWarnings(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void closeOnCompletion() throws SQLException { try { realStatement.closeOnCompletion(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean execute(String p1) throws SQLException { try { return realStatement.execute(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean execute(String p1, int[] p2) throws SQLException { try { return realStatement.execute(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean execute(String p1, String[] p2) throws SQLException { try { return realStatement.execute(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean execute(String p1, int p2) throws SQLException { try { return realStatement.execute(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int[] executeBatch() throws SQLException { try { return realStatement.executeBatch(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int executeUpdate(String p1) throws SQLException { try { return realStatement.executeUpdate(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int executeUpdate(String p1, int[] p2) throws SQLException { try { return realStatement.executeUpdate(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int executeUpdate(String p1, String[] p2) throws SQLException { try { return realStatement.executeUpdate(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int executeUpdate(String p1, int p2) throws SQLException { try { return realStatement.executeUpdate(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getFetchDirection() throws SQLException { try { return realStatement.getFetchDirection(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getFetchSize() throws SQLException { try { return realStatement.getFetchSize(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getMaxFieldSize() throws SQLException { try { return realStatement.getMaxFieldSize(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getMaxRows() throws SQLException { try { return realStatement.getMaxRows(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean getMoreResults() throws SQLException { try { return realStatement.getMoreResults(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean getMoreResults(int p1) throws SQLException { try { return realStatement.getMoreResults(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getQueryTimeout() throws SQLException { try { return realStatement.getQueryTimeout(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getResultSetConcurrency() throws SQLException { try { return realStatement.getResultSetConcurrency(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getResultSetHoldability() throws SQLException { try { return realStatement.getResultSetHoldability(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getResultSetType() throws SQLException { try { return realStatement.getResultSetType(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public int getUpdateCount() throws SQLException { try { return realStatement.getUpdateCount(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public SQLWarning getWarnings() throws SQLException { try { return realStatement.getWarnings(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean isCloseOnCompletion() throws SQLException { try { return realStatement.isCloseOnCompletion(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public boolean isPoolable() throws SQLException { try { return realStatement.isPoolable(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setCursorName(String p1) throws SQLException { try { realStatement.setCursorName(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setEscapeProcessing(boolean p1) throws SQLException { try { realStatement.setEscapeProcessing(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setFetchDirection(int p1) throws SQLException { try { realStatement.setFetchDirection(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setFetchSize(int p1) throws SQLException { try { realStatement.setFetchSize(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setMaxFieldSize(int p1) throws SQLException { try { realStatement.setMaxFieldSize(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setMaxRows(int p1) throws SQLException { try { realStatement.setMaxRows(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setPoolable(boolean p1) throws SQLException { try { realStatement.setPoolable(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setQueryTimeout(int p1) throws SQLException { try { realStatement.setQueryTimeout(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
}
