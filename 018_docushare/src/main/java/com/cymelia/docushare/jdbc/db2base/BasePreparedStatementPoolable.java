/*
 * Wraps a real prepared statement so that closing the wrapper can hand that statement back to a
 * statement pool instead of closing it. init binds the wrapper to the real statement and the pool,
 * and nearly every JDBC method then forwards to realPreparedStatement inside a try block. close
 * either closes the real statement or puts it into the pool and sets realPreparedStatement to
 * null. After that, the forwarding calls hit a NullPointerException, which they turn into the
 * exception from closedException. The wrapper's poolable flag and the real statement's
 * canGoBackToPool flag, together with the pool's frozen state and size, decide which path close
 * takes.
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
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Abstract, so instances come from subclasses such as BasePreparedStatementPoolable40, which adds
 * the JDBC 4.0 setters.
 */
public abstract class BasePreparedStatementPoolable extends BasePreparedStatement { 

	private static String footprint = "$Revision:   1.16.1.0  $";

	/**
	 * The wrapped statement: set by init and set to null by close once it has been handed to the
	 * pool, which is the state the forwarding methods detect through a NullPointerException.
	 */
	BasePreparedStatement realPreparedStatement;
	/**
	 * Pool that close returns the real statement to; its frozen state, poolSize and maxPoolSize
	 * decide whether close closes the statement for real instead.
	 */
	BaseStatementPool pool;
	/**
	 * Copied from the real statement in init so that closedException keeps working after
	 * realPreparedStatement has been set to null.
	 */
	BaseExceptions exceptions;
	/**
	 * The wrapper's own pool flag: init sets it true and setPoolable changes it; a close with it
	 * false closes the real statement rather than pooling it.
	 */
	boolean poolable;

	/**
	 * Leaves every field unset, so init must run before any other method; until then exceptions is
	 * null and closedException itself would throw a NullPointerException that nothing catches.
	 */
	BasePreparedStatementPoolable() { 
	}

	BasePreparedStatementPoolable(BasePreparedStatement realPreparedStatement,BaseStatementPool pool) { 
		init(realPreparedStatement,pool);
	}

	/**
	 * Binds the wrapper to a real statement and its pool and marks the wrapper poolable; the real
	 * statement's canGoBackToPool flag is left as it was.
	 */
	void init(BasePreparedStatement realPreparedStatement,BaseStatementPool pool) { 
		this.realPreparedStatement = realPreparedStatement;
		// Switches off the real statement's cleanUpDuringFinalization flag, so every statement
		// bound by init has it false.
		this.realPreparedStatement.cleanUpDuringFinalization = false;
		this.pool = pool;
		exceptions = realPreparedStatement.exceptions;
		poolable = true;
	}

	/**
	 * Builds the error the forwarding methods throw; it reads only exceptions and never
	 * realPreparedStatement, so it still works after close has released the statement.
	 */
	protected SQLException closedException() { 
		return exceptions.getException(6009);
	}

	/**
	 * Chooses between closing the real statement and returning it to the pool. A second close,
	 * with realPreparedStatement already null, fails on the synchronized expression, and the
	 * swallowed NullPointerException makes it do nothing.
	 */
	public void close() throws SQLException { 
		try { 
			// Locks on the real statement's connection, so the pool hand-off and the edits to that
			// connection's lists below run as one step with respect to other code holding the same
			// lock.
			synchronized(realPreparedStatement.connection) { 
				// Closes for real when the wrapper is not poolable, or when the pool is frozen and
				// either the statement may not go back or the pool is full. For example, a frozen
				// pool with poolSize 10 and maxPoolSize 10 closes even a poolable statement, while
				// an unfrozen pool takes it whatever its size; in this branch
				// realPreparedStatement stays set.
				if ((!poolable) || (pool.isFrozen() && (realPreparedStatement.canGoBackToPool == false || pool.poolSize == pool.maxPoolSize))) {
					realPreparedStatement.close();
					return;
				}

				if (realPreparedStatement != null) {
					// Hands the live real statement to the pool; nothing in this method clears its
					// bound parameters, batch or settings first.
					pool.putPreparedStatement(realPreparedStatement);

					if (realPreparedStatement.connection.statementsList != null) { 
					}

					if (realPreparedStatement.connection.connectionEventList != null) { 
						// Removes the entry that refToStmtLastExecutionEvent refers to from the
						// connection's event list, so the pooled statement leaves no execution
						// event behind there.
						realPreparedStatement.connection.connectionEventList.remove(realPreparedStatement.refToStmtLastExecutionEvent);
					}

					// Resets the failover error state on the real statement, so a pooled statement
					// carries no pending failover exception.
					realPreparedStatement.exceptionDuringFailover = null;
					realPreparedStatement.exceptionDuringFailoverPosted = false;
					// From here on this wrapper counts as closed: its forwarding methods report
					// closedException, while the real statement stays in the pool.
					realPreparedStatement = null;
				}
			}
		} catch (NullPointerException e) { } 
	}

	/**
	 * Forwards unchanged. The catch maps the NullPointerException of a released wrapper to
	 * closedException, and a NullPointerException raised inside the real statement's own code is
	 * reported the same way; every forwarding method below follows this pattern.
	 */
	public ResultSet executeQuery(String sql) throws SQLException { 
		try { 
			return realPreparedStatement.executeQuery(sql);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int executeUpdate(String sql) throws SQLException { 
		try { 
			return realPreparedStatement.executeUpdate(sql);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean execute(String sql) throws SQLException { 
		try { 
			return realPreparedStatement.execute(sql);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getMaxFieldSize() throws SQLException { 
		try { 
			return realPreparedStatement.getMaxFieldSize();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Settings like this are made on the real statement itself, and close puts that same object
	 * into the pool without resetting them.
	 */
	public void setMaxFieldSize(int max) throws SQLException { 
		try { 
			realPreparedStatement.setMaxFieldSize(max);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getMaxRows() throws SQLException { 
		try { 
			return realPreparedStatement.getMaxRows();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setMaxRows(int max) throws SQLException { 
		try { 
			realPreparedStatement.setMaxRows(max);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException { 
		try { 
			realPreparedStatement.setEscapeProcessing(enable);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getQueryTimeout() throws SQLException { 
		try { 
			return realPreparedStatement.getQueryTimeout();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException { 
		try { 
			realPreparedStatement.setQueryTimeout(seconds);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Unlike the other forwarding methods, the catch here is empty, so cancelling after the
	 * wrapper has released its statement does nothing instead of throwing.
	 */
	public void cancel() throws SQLException { 
		try { 
			realPreparedStatement.cancel();
		} catch (NullPointerException e) { }
	}

	/**
	 * Returns the warnings held by the real statement; close does not clear them before pooling.
	 */
	public SQLWarning getWarnings() throws SQLException { 
		try { 
			return realPreparedStatement.getWarnings();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void clearWarnings() throws SQLException { 
		try { 
			realPreparedStatement.clearWarnings();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setCursorName(String name) throws SQLException { 
		try { 
			realPreparedStatement.setCursorName(name);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public ResultSet getResultSet() throws SQLException { 
		try { 
			return realPreparedStatement.getResultSet();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getUpdateCount() throws SQLException { 
		try { 
			return realPreparedStatement.getUpdateCount();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean getMoreResults() throws SQLException { 
		try { 
			return realPreparedStatement.getMoreResults();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setFetchDirection(int direction) throws SQLException { 
		try { 
			realPreparedStatement.setFetchDirection(direction);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getFetchDirection() throws SQLException { 
		try { 
			return realPreparedStatement.getFetchDirection();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setFetchSize(int rows) throws SQLException { 
		try { 
			realPreparedStatement.setFetchSize(rows);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getFetchSize() throws SQLException { 
		try { 
			return realPreparedStatement.getFetchSize();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getResultSetConcurrency() throws SQLException { 
		try { 
			return realPreparedStatement.getResultSetConcurrency();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getResultSetType() throws SQLException { 
		try { 
			return realPreparedStatement.getResultSetType();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Both addBatch(String) and addBatch() add to the real statement's own batch, which close
	 * leaves as it is when pooling.
	 */
	public void addBatch(String sql) throws SQLException { 
		try { 
			realPreparedStatement.addBatch(sql);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void clearBatch() throws SQLException { 
		try { 
			realPreparedStatement.clearBatch();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int[] executeBatch() throws SQLException { 
		try { 
			return realPreparedStatement.executeBatch();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Returns whatever connection the real statement reports, not an object tied to this wrapper.
	 */
	public Connection getConnection() throws SQLException { 
		try { 
			return realPreparedStatement.getConnection();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean getMoreResults(int current) throws SQLException { 
		try { 
			return realPreparedStatement.getMoreResults(current);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException { 
		try { 
			return realPreparedStatement.getGeneratedKeys();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { 
		try { 
			return realPreparedStatement.executeUpdate(sql,autoGeneratedKeys);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { 
		try { 
			return realPreparedStatement.executeUpdate(sql,columnIndexes);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException { 
		try { 
			return realPreparedStatement.executeUpdate(sql,columnNames);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { 
		try { 
			return realPreparedStatement.execute(sql,autoGeneratedKeys);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException { 
		try { 
			return realPreparedStatement.execute(sql,columnIndexes);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException { 
		try { 
			return realPreparedStatement.execute(sql,columnNames);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int getResultSetHoldability() throws SQLException { 
		try { 
			return realPreparedStatement.getResultSetHoldability();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Runs the real statement's prepared SQL with the parameters currently bound on it.
	 */
	public ResultSet executeQuery() throws SQLException { 
		try { 
			return realPreparedStatement.executeQuery();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public int executeUpdate() throws SQLException { 
		try { 
			return realPreparedStatement.executeUpdate();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public boolean execute() throws SQLException { 
		try { 
			return realPreparedStatement.execute();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Parameter indexes pass through unchecked, so any range check happens in the real statement.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException { 
		try { 
			realPreparedStatement.setNull(parameterIndex,sqlType);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { 
		try { 
			realPreparedStatement.setNull(parameterIndex,sqlType,typeName);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException { 
		try { 
			realPreparedStatement.setBoolean(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setByte(int parameterIndex, byte x) throws SQLException { 
		try { 
			realPreparedStatement.setByte(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setShort(int parameterIndex, short x) throws SQLException { 
		try { 
			realPreparedStatement.setShort(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setInt(int parameterIndex, int x) throws SQLException { 
		try { 
			realPreparedStatement.setInt(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setLong(int parameterIndex, long x) throws SQLException { 
		try { 
			realPreparedStatement.setLong(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setFloat(int parameterIndex, float x) throws SQLException { 
		try { 
			realPreparedStatement.setFloat(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setDouble(int parameterIndex, double x) throws SQLException { 
		try { 
			realPreparedStatement.setDouble(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { 
		try { 
			realPreparedStatement.setBigDecimal(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setString(int parameterIndex, String x) throws SQLException { 
		try { 
			realPreparedStatement.setString(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException { 
		try { 
			realPreparedStatement.setBytes(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setDate(int parameterIndex, Date x) throws SQLException { 
		try { 
			realPreparedStatement.setDate(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setTime(int parameterIndex, Time x) throws SQLException { 
		try { 
			realPreparedStatement.setTime(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { 
		try { 
			realPreparedStatement.setTimestamp(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * The int-length overloads here, and the long-length and lengthless overloads further down,
	 * each forward to the matching overload of the real statement, so the argument types at the
	 * call site alone pick which one runs.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { 
		try { 
			realPreparedStatement.setAsciiStream(parameterIndex,x,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { 
		try { 
			realPreparedStatement.setUnicodeStream(parameterIndex,x,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { 
		try { 
			realPreparedStatement.setBinaryStream(parameterIndex,x,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Clears the values bound on the real statement; close does not call this itself, so values
	 * bound before close stay on the statement it pools.
	 */
	public void clearParameters() throws SQLException { 
		try { 
			realPreparedStatement.clearParameters();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Scale and target type are forwarded as given; no setObject overload in this wrapper converts
	 * the value.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException { 
		try { 
			realPreparedStatement.setObject(parameterIndex,x,targetSqlType,scale);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { 
		try { 
			realPreparedStatement.setObject(parameterIndex,x,targetSqlType);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setObject(int parameterIndex, Object x) throws SQLException { 
		try { 
			realPreparedStatement.setObject(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void addBatch() throws SQLException { 
		try { 
			realPreparedStatement.addBatch();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { 
		try { 
			realPreparedStatement.setCharacterStream(parameterIndex,reader,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException { 
		try { 
			realPreparedStatement.setRef(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException { 
		try { 
			realPreparedStatement.setBlob(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException { 
		try { 
			realPreparedStatement.setClob(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setArray(int parameterIndex, Array x) throws SQLException { 
		try { 
			realPreparedStatement.setArray(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException { 
		try { 
			return realPreparedStatement.getMetaData();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { 
		try { 
			realPreparedStatement.setDate(parameterIndex,x,cal);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { 
		try { 
			realPreparedStatement.setTime(parameterIndex,x,cal);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { 
		try { 
			realPreparedStatement.setTimestamp(parameterIndex,x,cal);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException { 
		try { 
			realPreparedStatement.setURL(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	public ParameterMetaData getParameterMetaData() throws SQLException { 
		try { 
			return realPreparedStatement.getParameterMetaData();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}


	/**
	 * Not a java.sql.PreparedStatement method; it forwards to the real statement's own
	 * setLongDataCacheSize in the same way as the JDBC methods.
	 */
	public void setLongDataCacheSize(int size) throws SQLException { 
		try { 
			realPreparedStatement.setLongDataCacheSize(size);
		} catch (NullPointerException e) {
			throw closedException();
		}
	}

	public int getLongDataCacheSize() throws SQLException { 
		try { 
			return realPreparedStatement.getLongDataCacheSize();
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * The JDBC 4.0 stream setters from here on follow the same forwarding pattern; the NClob,
	 * RowId and SQLXML setters live in BasePreparedStatementPoolable40.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { 
		try {	
			realPreparedStatement.setAsciiStream(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { 
		try {	
			realPreparedStatement.setAsciiStream(parameterIndex,x,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { 
		try {	
			realPreparedStatement.setBinaryStream(parameterIndex,x);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { 
		try {	
			realPreparedStatement.setBinaryStream(parameterIndex,x,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { 
		try {	
			realPreparedStatement.setBlob(parameterIndex,inputStream);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { 
		try {	
			realPreparedStatement.setBlob(parameterIndex,inputStream,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { 
		try {	
			realPreparedStatement.setCharacterStream(parameterIndex,reader);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { 
		try {	
			realPreparedStatement.setCharacterStream(parameterIndex,reader,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setClob(int parameterIndex, Reader reader) throws SQLException { 
		try {	
			realPreparedStatement.setClob(parameterIndex,reader);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { 
		try {	
			realPreparedStatement.setClob(parameterIndex,reader,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { 
		try {	
			realPreparedStatement.setNCharacterStream(parameterIndex,value);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { 
		try {	
			realPreparedStatement.setNCharacterStream(parameterIndex,value,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { 
		try {	
			realPreparedStatement.setNClob(parameterIndex,reader);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { 
		try {	
			realPreparedStatement.setNClob(parameterIndex,reader,length);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}
	
	public void setNString(int parameterIndex, String value) throws SQLException { 
		try {	
			realPreparedStatement.setNString(parameterIndex,value);
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Returns true without throwing once close has released the statement to the pool; otherwise
	 * it asks the real statement, which also covers the case where close closed it for real.
	 */
	public boolean isClosed() throws SQLException { 
		try { 
			return realPreparedStatement.isClosed();
		} catch (NullPointerException e) { 
			return true;
		}
	}

	/**
	 * Throws the same error closedException returns when the real statement has no implStatement,
	 * its connection has no implConnection, or that connection's connectionStatus is 1. Otherwise
	 * it stores the flag on the wrapper and copies it to canGoBackToPool, which close checks when
	 * the pool is frozen.
	 */
	public void setPoolable(boolean poolable) throws SQLException { 
		try { 
			if ((realPreparedStatement.implStatement == null) || (realPreparedStatement.connection.implConnection == null) || (realPreparedStatement.connection.implConnection.connectionStatus == 1)) { 
				throw exceptions.getException(6009);
			}

			this.poolable = poolable;
			// Keeps canGoBackToPool equal to poolable after every call. For example,
			// setPoolable(false) makes close shut the statement for real whether or not the pool
			// is frozen.
			if (poolable) 
				realPreparedStatement.canGoBackToPool = true;
			else
				realPreparedStatement.canGoBackToPool = false;

			// When failoverMode is not 0 and the call does not come from failover itself, appends
			// a two-element array, method name then boxed value, to statementSetMethodsList.
			if ((realPreparedStatement.connection.failoverMode != 0) && (realPreparedStatement.setMethodsCalledByFailover == false)) { 
				Object arr[] = new Object[2];
				arr[0] = new String("setPoolable");
				arr[1] = new Boolean(poolable);
				realPreparedStatement.statementSetMethodsList.add(arr);
			}
		} catch (NullPointerException e) { 
			throw closedException();
		}
	}

	/**
	 * Answers from the real statement's canGoBackToPool when the pool is frozen, and from the
	 * wrapper's own flag otherwise. The two match after setPoolable, but right after init poolable
	 * is true while canGoBackToPool keeps whatever value the real statement had.
	 */
	public boolean isPoolable() throws SQLException { 
		try { 
			if ((realPreparedStatement.implStatement == null) || (realPreparedStatement.connection.implConnection == null) || (realPreparedStatement.connection.implConnection.connectionStatus == 1)) { 
				throw exceptions.getException(6009);
			}

			if (pool.isFrozen()) 
				return realPreparedStatement.canGoBackToPool;
			else
				return poolable;
		} catch (NullPointerException e) {
			throw closedException();
		}
	}

}
