/*
 * Wraps a prepared statement so that each JDBC operation it overrides first runs one of two
 * inherited hooks, then hands the same arguments to the superclass and returns its result
 * unchanged. The thirteen execute, executeQuery, executeUpdate and executeBatch overloads call
 * cleanFailoverExceptions. Every other override calls postFailoverExceptions, including close,
 * cancel, the parameter setters, batch building and the getters. The class holds no state apart
 * from a static revision string, so any bookkeeping the hooks share lives in the superclass chain.
 * Each hook runs before super, so an exception thrown by the hook prevents the delegated call from
 * happening.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Beyond BasePreparedStatement40, the only behaviour this class adds is the choice of hook for
 * each method. Arguments, return values and exceptions from super pass through untouched.
 */
public class BasePreparedStatement40ForFailover extends BasePreparedStatement40 {
/** If your Java compiliation environment is configured with a CVS
 * identity which supports CVS "keyword expansion", the following
 * will document the file's history.
 * @hide
 * @pp.keywordseq Id: footprint
 * @pp.keywordseq Revision: 1.1.2.0
 */
    static private String footprint =
        "$Revision:   1.1.2.0  $";

    /**
     * Order matters here. super.close only runs after postFailoverExceptions returns normally, so
     * an exception from the hook leaves the close undone.
     */
    public void close() throws SQLException {
        postFailoverExceptions();
        super.close();
    }
 
    /**
     * Each execute-style override calls cleanFailoverExceptions, not postFailoverExceptions. The
     * SQL string is passed through untouched, and the result set comes straight from super.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        cleanFailoverExceptions();
        return super.executeQuery(sql);
    }
 
    /**
     * Returns the update count from super as is; nothing is adjusted here.
     */
    public int executeUpdate(String sql) throws SQLException {
        cleanFailoverExceptions();
        return super.executeUpdate(sql);
    }
 
    /**
     * The boolean from super says whether the first result is a result set. This override only
     * puts the clean hook in front of it.
     */
    public boolean execute(String sql) throws SQLException {
        cleanFailoverExceptions();
        return super.execute(sql);
    }
 
    /**
     * Getters and setters for statement limits use the post hook, the same as parameter binding. A
     * plain read such as getMaxFieldSize therefore runs the hook once per call.
     */
    public int getMaxFieldSize() throws SQLException {
        postFailoverExceptions();
        return super.getMaxFieldSize();
    }
 
    public void setMaxFieldSize(int max) throws SQLException {
        postFailoverExceptions();
        super.setMaxFieldSize(max);
    }
 
    public int getMaxRows() throws SQLException {
        postFailoverExceptions();
        return super.getMaxRows();
    }
 
    public void setMaxRows(int max) throws SQLException {
        postFailoverExceptions();
        super.setMaxRows(max);
    }
 
    public void setEscapeProcessing(boolean enable) throws SQLException {
        postFailoverExceptions();
        super.setEscapeProcessing(enable);
    }
 
    /**
     * Timeout values are forwarded in seconds with no range check here. Any rejection of negative
     * values is left to super.
     */
    public int getQueryTimeout() throws SQLException {
        postFailoverExceptions();
        return super.getQueryTimeout();
    }
 
    public void setQueryTimeout(int seconds) throws SQLException {
        postFailoverExceptions();
        super.setQueryTimeout(seconds);
    }
 
    /**
     * cancel belongs to the post-hook group, not the execute group, even though it acts on a
     * statement that may be running.
     */
    public void cancel() throws SQLException {
        postFailoverExceptions();
        super.cancel();
    }
 
    /**
     * Both warning calls go through the post hook. Fetching warnings after an execute therefore
     * triggers that hook separately from the clean call made before the execution.
     */
    public SQLWarning getWarnings() throws SQLException {
        postFailoverExceptions();
        return super.getWarnings();
    }
 
    public void clearWarnings() throws SQLException {
        postFailoverExceptions();
        super.clearWarnings();
    }
 
    public void setCursorName(String name) throws SQLException {
        postFailoverExceptions();
        super.setCursorName(name);
    }
 
    /**
     * Reading results after an execute goes through the post hook. For example, executeUpdate()
     * runs cleanFailoverExceptions, and then getUpdateCount() and getMoreResults() each run
     * postFailoverExceptions once.
     */
    public ResultSet getResultSet() throws SQLException {
        postFailoverExceptions();
        return super.getResultSet();
    }
 
    public int getUpdateCount() throws SQLException {
        postFailoverExceptions();
        return super.getUpdateCount();
    }
 
    public boolean getMoreResults() throws SQLException {
        postFailoverExceptions();
        return super.getMoreResults();
    }
 
    public void setFetchDirection(int direction) throws SQLException {
        postFailoverExceptions();
        super.setFetchDirection(direction);
    }
 
    public int getFetchDirection() throws SQLException {
        postFailoverExceptions();
        return super.getFetchDirection();
    }
 
    public void setFetchSize(int rows) throws SQLException {
        postFailoverExceptions();
        super.setFetchSize(rows);
    }
 
    public int getFetchSize() throws SQLException {
        postFailoverExceptions();
        return super.getFetchSize();
    }
 
    public int getResultSetConcurrency() throws SQLException {
        postFailoverExceptions();
        return super.getResultSetConcurrency();
    }
 
    public int getResultSetType() throws SQLException {
        postFailoverExceptions();
        return super.getResultSetType();
    }
 
    /**
     * Every addBatch and clearBatch uses the post hook, while executeBatch below switches to the
     * clean hook. Binding and adding three rows with addBatch() therefore makes three post calls
     * for the adds plus one per setter, then a single clean call when the batch runs.
     */
    public void addBatch(String sql) throws SQLException {
        postFailoverExceptions();
        super.addBatch(sql);
    }
 
    public void clearBatch() throws SQLException {
        postFailoverExceptions();
        super.clearBatch();
    }
 
    /**
     * Returns the per-statement count array from super directly, without copying or checking it.
     */
    public int[] executeBatch() throws SQLException {
        cleanFailoverExceptions();
        return super.executeBatch();
    }
 
    /**
     * Returns whatever connection super returns; this class does not wrap it in another object.
     */
    public Connection getConnection() throws SQLException {
        postFailoverExceptions();
        return super.getConnection();
    }
 
    public boolean getMoreResults(int current) throws SQLException {
        postFailoverExceptions();
        return super.getMoreResults(current);
    }
 
    public ResultSet getGeneratedKeys() throws SQLException {
        postFailoverExceptions();
        return super.getGeneratedKeys();
    }
 
    /**
     * The generated-key variants of executeUpdate and execute all use the clean hook. They forward
     * the key flag, column indexes or column names unchanged, and a null array reaches super as
     * is.
     */
    public int executeUpdate(String sql,int autoGeneratedKeys) throws SQLException {
        cleanFailoverExceptions();
        return super.executeUpdate(sql,autoGeneratedKeys);
    }
 
    public int executeUpdate(String sql,int[] columnIndexes) throws SQLException {
        cleanFailoverExceptions();
        return super.executeUpdate(sql,columnIndexes);
    }
 
    public int executeUpdate(String sql,String[] columnNames) throws SQLException {
        cleanFailoverExceptions();
        return super.executeUpdate(sql,columnNames);
    }
 
    public boolean execute(String sql,int autoGeneratedKeys) throws SQLException {
        cleanFailoverExceptions();
        return super.execute(sql,autoGeneratedKeys);
    }
 
    public boolean execute(String sql,int[] columnIndexes) throws SQLException {
        cleanFailoverExceptions();
        return super.execute(sql,columnIndexes);
    }
 
    public boolean execute(String sql,String[] columnNames) throws SQLException {
        cleanFailoverExceptions();
        return super.execute(sql,columnNames);
    }
 
    public int getResultSetHoldability() throws SQLException {
        postFailoverExceptions();
        return super.getResultSetHoldability();
    }
 
    /**
     * The parameterless executeQuery, executeUpdate and execute run the prepared SQL with whatever
     * values are currently bound. Those values were set through post-hooked setters before this
     * clean call.
     */
    public ResultSet executeQuery() throws SQLException {
        cleanFailoverExceptions();
        return super.executeQuery();
    }
 
    public int executeUpdate() throws SQLException {
        cleanFailoverExceptions();
        return super.executeUpdate();
    }
 
    public boolean execute() throws SQLException {
        cleanFailoverExceptions();
        return super.execute();
    }
 
    /**
     * Each parameter setter runs the post hook and then binds through super with the same 1-based
     * index. The index range is not checked here.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        postFailoverExceptions();
        super.setNull(parameterIndex,sqlType);
    }
 
    /**
     * typeName is passed through unchanged, null included.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName)throws SQLException {
        postFailoverExceptions();
        super.setNull(parameterIndex,sqlType,typeName);
    }
 
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        postFailoverExceptions();
        super.setBoolean(parameterIndex,x);
    }
 
    public void setByte(int parameterIndex, byte x) throws SQLException {
        postFailoverExceptions();
        super.setByte(parameterIndex,x);
    }
 
    public void setShort(int parameterIndex, short x) throws SQLException {
        postFailoverExceptions();
        super.setShort(parameterIndex,x);
    }
 
    public void setInt(int parameterIndex, int x) throws SQLException {
        postFailoverExceptions();
        super.setInt(parameterIndex,x);
    }
 
    public void setLong(int parameterIndex, long x) throws SQLException {
        postFailoverExceptions();
        super.setLong(parameterIndex,x);
    }
 
    public void setFloat(int parameterIndex, float x) throws SQLException {
        postFailoverExceptions();
        super.setFloat(parameterIndex,x);
    }
 
    public void setDouble(int parameterIndex, double x) throws SQLException {
        postFailoverExceptions();
        super.setDouble(parameterIndex,x);
    }
 
    public void setBigDecimal(int parameterIndex,BigDecimal x) throws SQLException {
        postFailoverExceptions();
        super.setBigDecimal(parameterIndex,x);
    }
 
    public void setString(int parameterIndex, String x) throws SQLException {
        postFailoverExceptions();
        super.setString(parameterIndex,x);
    }
 
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        postFailoverExceptions();
        super.setBytes(parameterIndex,x);
    }
 
    public void setDate(int parameterIndex, Date x) throws SQLException {
        postFailoverExceptions();
        super.setDate(parameterIndex,x);
    }
 
    public void setTime(int parameterIndex, Time x) throws SQLException {
        postFailoverExceptions();
        super.setTime(parameterIndex,x);
    }
 
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        postFailoverExceptions();
        super.setTimestamp(parameterIndex,x);
    }
 
    /**
     * The int-length stream setters forward the length as given. The stream is handed to super
     * without being read or closed here.
     */
    public void setAsciiStream(int parameterIndex,java.io.InputStream x,int y) throws SQLException {
        postFailoverExceptions();
        super.setAsciiStream(parameterIndex,x,y);
    }
 
    public void setUnicodeStream(int parameterIndex,java.io.InputStream x,int y)throws SQLException {
        postFailoverExceptions();
        super.setUnicodeStream(parameterIndex,x,y);
    }
 
    public void setBinaryStream(int parameterIndex, java.io.InputStream x,int y) throws SQLException {
        postFailoverExceptions();
        super.setBinaryStream(parameterIndex,x,y);
    }
 
    /**
     * clearParameters also takes the post hook, so resetting bindings between executions calls it
     * once per reset.
     */
    public void clearParameters() throws SQLException {
        postFailoverExceptions();
        super.clearParameters();
    }
 
    /**
     * The setObject overloads differ only in how many type hints they forward. targetSqlType and
     * scaleOrLength reach super unchanged.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        postFailoverExceptions();
        super.setObject(parameterIndex,x,targetSqlType,scaleOrLength);
    }
 
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        postFailoverExceptions();
        super.setObject(parameterIndex,x,targetSqlType);
    }
 
    public void setObject(int parameterIndex, Object x) throws SQLException {
        postFailoverExceptions();
        super.setObject(parameterIndex,x);
    }
 
    public void addBatch() throws SQLException {
        postFailoverExceptions();
        super.addBatch();
    }
 
    public void setCharacterStream(int parameterIndex,java.io.Reader reader,int length) throws SQLException {
        postFailoverExceptions();
        super.setCharacterStream(parameterIndex,reader,length);
    }
 
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        postFailoverExceptions();
        super.setRef(parameterIndex,x);
    }
 
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        postFailoverExceptions();
        super.setBlob(parameterIndex,x);
    }
 
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        postFailoverExceptions();
        super.setClob(parameterIndex,x);
    }
 
    public void setArray(int parameterIndex, Array x) throws SQLException {
        postFailoverExceptions();
        super.setArray(parameterIndex,x);
    }
 
    /**
     * getMetaData uses the post hook, not the clean one, even though JDBC allows it to be called
     * before any execute.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        postFailoverExceptions();
        return super.getMetaData();
    }
 
    /**
     * The Calendar variants forward cal untouched. Any time zone handling is done by super.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal)throws SQLException {
        postFailoverExceptions();
        super.setDate(parameterIndex,x,cal);
    }
 
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        postFailoverExceptions();
        super.setTime(parameterIndex,x,cal);
    }
 
    public void setTimestamp(int parameterIndex, Timestamp x,Calendar cal) throws SQLException {
        postFailoverExceptions();
        super.setTimestamp(parameterIndex,x,cal);
    }
 
    public void setURL(int parameterIndex, URL x) throws SQLException {
        postFailoverExceptions();
        super.setURL(parameterIndex,x);
    }
 
    public ParameterMetaData getParameterMetaData() throws SQLException {
        postFailoverExceptions();
        return super.getParameterMetaData();
    }
 
    /**
     * This cache-size pair is not part of java.sql.PreparedStatement. It is an inherited extension
     * that this class passes through with the same post hook.
     */
    public void setLongDataCacheSize(int indicator) throws SQLException {
        postFailoverExceptions();
        super.setLongDataCacheSize(indicator);
    }
 
    public int getLongDataCacheSize()  throws SQLException {
        postFailoverExceptions();
        return super.getLongDataCacheSize();
    }
 
    /**
     * The methods from here down are JDBC 4.0 additions: stream setters with no length or a long
     * length, national-character types, pooling hints and the closed check. All follow the
     * post-hook pattern.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        postFailoverExceptions();
        super.setAsciiStream(parameterIndex,x);
    }
 
    /**
     * A long length lets callers give sizes above Integer.MAX_VALUE, which the older int-length
     * overloads above cannot express.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        postFailoverExceptions();
        super.setAsciiStream(parameterIndex,x,length);
    }
 
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        postFailoverExceptions();
        super.setBinaryStream(parameterIndex,x);
    }
 
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        postFailoverExceptions();
        super.setBinaryStream(parameterIndex,x,length);
    }
 
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        postFailoverExceptions();
        super.setBlob(parameterIndex,inputStream);
    }
 
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        postFailoverExceptions();
        super.setBlob(parameterIndex,inputStream,length);
    }
 
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        postFailoverExceptions();
        super.setCharacterStream(parameterIndex,reader);
    }
 
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        postFailoverExceptions();
        super.setCharacterStream(parameterIndex,reader,length);
    }
 
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        postFailoverExceptions();
        super.setClob(parameterIndex,reader);
    }
 
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        postFailoverExceptions();
        super.setClob(parameterIndex,reader,length);
    }
 
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        postFailoverExceptions();
        super.setNCharacterStream(parameterIndex,value);
    }
 
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        postFailoverExceptions();
        super.setNCharacterStream(parameterIndex,value,length);
    }
 
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        postFailoverExceptions();
        super.setNClob(parameterIndex,reader);
    }
 
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        postFailoverExceptions();
        super.setNClob(parameterIndex,reader,length);
    }
 
    public void setNString(int parameterIndex, String value) throws SQLException {
        postFailoverExceptions();
        super.setNString(parameterIndex,value);
    }
 
    /**
     * Even this state check runs postFailoverExceptions before super answers. If the hook throws,
     * the caller gets the exception instead of a boolean.
     */
    public boolean isClosed() throws SQLException {
        postFailoverExceptions();
        return super.isClosed();
    }
 
    /**
     * Pooling hints are forwarded without change. Whether any pool honours them is decided outside
     * this class.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        postFailoverExceptions();
        super.setPoolable(poolable);
    }
 
    public boolean isPoolable() throws SQLException {
        postFailoverExceptions();
        return super.isPoolable();
    }
 
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        postFailoverExceptions();
        super.setNClob(parameterIndex,x);
    }
 
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        postFailoverExceptions();
        super.setRowId(parameterIndex,x);
    }
 
    /**
     * The last setter follows the same pattern. A new override added here should call clean for
     * anything that executes SQL and post for everything else, to keep the split described above.
     */
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        postFailoverExceptions();
        super.setSQLXML(parameterIndex,xmlObject);
    }
 
}
