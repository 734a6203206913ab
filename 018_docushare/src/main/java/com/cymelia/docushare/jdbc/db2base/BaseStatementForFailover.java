/*
 * Abstract layer over BaseStatement that routes each JDBC statement call through a failover hook
 * before the inherited behaviour runs. Configuration, result-reading, batch-building, cancel and
 * close calls invoke postFailoverExceptions and then delegate unchanged. Every execute,
 * executeQuery, executeUpdate and executeBatch variant invokes cleanFailoverExceptions first. Both
 * hooks and the exception state they work on come from the superclass. Because the class is
 * abstract, it is only instantiated through subclasses.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

// Same methods as BaseStatement, but exceptions recorded during a failover
// are reported before delegating; the execute methods clear them first.
public abstract class BaseStatementForFailover extends BaseStatement {

	private static String footprint = "$Revision:   1.1.2.0  $";

	/**
	 * Builds the statement with the BaseStatement no-argument constructor and adds no failover
	 * state of its own.
	 */
	public BaseStatementForFailover() {
		super();
	}

	/**
	 * Passes the owning connection and the requested result-set type and concurrency straight to
	 * BaseStatement. Any SQLException that constructor throws propagates unchanged.
	 */
	public BaseStatementForFailover(
			BaseConnection connectionImplObject,
			int requestedType,
			int requestedConcurrency)
			throws SQLException {
		super(connectionImplObject, requestedType, requestedConcurrency);
	}

	public Connection getConnection() throws SQLException {
		postFailoverExceptions();
		return super.getConnection();
	}

	public int getFetchSize() throws SQLException {
		postFailoverExceptions();
		return super.getFetchSize();
	}

	public void setFetchSize(int fetchSize) throws SQLException {
		postFailoverExceptions();
		super.setFetchSize(fetchSize);
	}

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

	public int getQueryTimeout() throws SQLException {
		postFailoverExceptions();
		return super.getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		postFailoverExceptions();
		super.setQueryTimeout(seconds);
	}

	public ResultSet getResultSet() throws SQLException {
		postFailoverExceptions();
		return super.getResultSet();
	}

	public void setCursorName(String name) throws SQLException {
		postFailoverExceptions();
		super.setCursorName(name);
	}

	/**
	 * Unlike the BaseStatement40ForFailover version, this setter goes through
	 * postFailoverExceptions rather than testing the stored exception itself.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		postFailoverExceptions();
		super.setEscapeProcessing(enable);
	}

	public int getFetchDirection() throws SQLException {
		postFailoverExceptions();
		return super.getFetchDirection();
	}

	public void setFetchDirection(int direction) throws SQLException {
		postFailoverExceptions();
		super.setFetchDirection(direction);
	}

	public int getResultSetType() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetType();
	}

	public int getResultSetConcurrency() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetConcurrency();
	}

	public void setLongDataCacheSize(int size) throws SQLException {
		postFailoverExceptions();
		super.setLongDataCacheSize(size);
	}

	public int getLongDataCacheSize() throws SQLException {
		postFailoverExceptions();
		return super.getLongDataCacheSize();
	}

	public SQLWarning getWarnings() throws SQLException {
		postFailoverExceptions();
		return super.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		postFailoverExceptions();
		super.clearWarnings();
	}

	/**
	 * Reporting happens before the superclass close. An exception from the hook leaves the
	 * statement open as far as this call is concerned.
	 */
	public void close() throws SQLException {
		postFailoverExceptions();
		super.close();
	}

	/**
	 * Clearing before delegating means a failover record pending from earlier is discarded, not
	 * reported, when a new statement is executed. The overloads below follow the same order.
	 */
	public boolean execute(String sql) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		cleanFailoverExceptions();
		return super.executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql);
	}

	public int getUpdateCount() throws SQLException {
		postFailoverExceptions();
		return super.getUpdateCount();
	}

	public int[] executeBatch() throws SQLException {
		cleanFailoverExceptions();
		return super.executeBatch();
	}

	public boolean getMoreResults() throws SQLException {
		postFailoverExceptions();
		return super.getMoreResults();
	}

	/**
	 * Queuing SQL only reports. A record still pending when executeBatch is later called is
	 * cleared by that call instead of being reported.
	 */
	public void addBatch(String sql) throws SQLException {
		postFailoverExceptions();
		super.addBatch(sql);
	}

	public void clearBatch() throws SQLException {
		postFailoverExceptions();
		super.clearBatch();
	}

	public void cancel() throws SQLException {
		postFailoverExceptions();
		super.cancel();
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
	 * The key-request overloads keep the clear-then-delegate order. They pass the key flag, index
	 * array or name array to BaseStatement exactly as given.
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, columnNames);
	}

	/**
	 * Like the other reporting methods, this returns whatever BaseStatement returns once the
	 * failover hook has completed without throwing.
	 */
	public int getResultSetHoldability() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetHoldability();
	}
}
