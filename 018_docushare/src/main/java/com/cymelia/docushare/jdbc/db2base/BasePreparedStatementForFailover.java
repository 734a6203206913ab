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
 * <CODE>PreparedStatement</CODE> wrapper used with failover.  Most methods
 * first post any pending failover exceptions; the execute methods clear them
 * instead before delegating to the super class.
 */
public abstract class BasePreparedStatementForFailover extends BasePreparedStatement {

	private static String footprint =
		"$Revision:   1.1.2.0  $";

	/** Package-private no-argument constructor. */
	BasePreparedStatementForFailover() {
	}

	/**
	 * Create a new <CODE>PreparedStatement</CODE>.
	 * @param con		 A valid BaseConnection object
	 * @param rSType	The result set type (forward-only or scrollable)
	 * @param rSConcur The result set concurrency type (read-only or updateable)
	 *
	 * @exception SQLException thrown on failure.
	 */
	public BasePreparedStatementForFailover(
		BaseConnection con,
		String sql,
		int rSType,
		int rSConcur,
		boolean scrollableParams,
		BaseColumns scrollParamColumns,
		String[] scrollParameters)
		throws SQLException {
		// The constructor adds nothing after super. This class declares no instance fields, so all
		// failover behaviour comes from the call made at the top of each method.
		super(
			con,
			sql,
			rSType,
			rSConcur,
			scrollableParams,
			scrollParamColumns,
			scrollParameters);
	}

	/**
	 * Close this <CODE>PreparedStatement</CODE>.
	 * @exception SQLException thrown on failure. */
	public void close() throws SQLException {
		// postFailoverExceptions runs first, so if it throws, super.close() is never reached on
		// this call. A caller that must release the statement cannot rely on one failed close
		// having done so.
		postFailoverExceptions();
		super.close();
	}

	/** 
	 * Executes an SQL query statement, returning the result set.
	 * @param sql	An SQL query statement
	 * @exception SQLException thrown on failure.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		postFailoverExceptions();
		return super.executeQuery(sql);
	}

	/** 
	 * Executes an SQL insert, update or delete statement.
	 * @param sql	An SQL insert, update or delete statement.
	 * @exception SQLException thrown on failure.
	 */
	public int executeUpdate(String sql) throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql);
	}

	/** 
	 * Executes an SQL statement that may return one or more result sets.
	 * @param sql	An SQL statement.
	 * @return true when the return value is a result set; false otherwise. 
	 * @exception SQLException thrown on failure.
	 */
	public boolean execute(String sql) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql);
	}

	/** 
	 * Returns the maximum number of bytes which may be returned for character
	 * and binary column values in a <CODE>ResultSet</CODE> object produced by 
	 * this <CODE>PreparedStatement</CODE> object.
	 * @return The maximum number of bytes; if 0, unlimited.
	 * @exception SQLException thrown on failure.
	 */
	public int getMaxFieldSize() throws SQLException {
		postFailoverExceptions();
		return super.getMaxFieldSize();
	}

	/** 
	 * Sets the maximum number of bytes which may be returned for character
	 * and binary column values in a <CODE>ResultSet</CODE> object produced by 
	 * this <CODE>PreparedStatement</CODE> object.
	 * @param x	The maximum number of bytes; 0 for no limit.
	 * @exception SQLException	x is negative, or error.
	 */
	public void setMaxFieldSize(int x) throws SQLException {
		postFailoverExceptions();
		// x reaches super unchanged. The negative case named in the contract is not checked here,
		// so any rejection comes from super, after the failover check.
		super.setMaxFieldSize(x);
	}

	/** 
	 * Returns the maximum number of rows which a <CODE>ResultSet</CODE> object
	 * produced by this <CODE>PreparedStatement</CODE> object may contain.
	 * @return The maximum number of rows values. If 0, there is no limit.
	 * @exception SQLException thrown on failure.
	 */
	public int getMaxRows() throws SQLException {
		postFailoverExceptions();
		return super.getMaxRows();
	}

	/** 
	 * Sets the maximum number of rows which an <CODE>ResultSet</CODE> object
	 * produced by this <CODE>PreparedStatement</CODE> object may contain.
	 * @param x The maximum number of rows. If 0, there is no limit.
	 * @exception SQLException	x is negative, or error.
	 */
	public void setMaxRows(int x) throws SQLException {
		postFailoverExceptions();
		// x is not range-checked here; 0 and negative values go straight to super once the
		// failover check passes.
		super.setMaxRows(x);
	}

	/** 
	 * Turns escape processing on or off.
	 * @param flag	true to enable escape processing, false to disable it.
	 * @exception SQLException 	error.
	 */
	public void setEscapeProcessing(boolean flag) throws SQLException {
		postFailoverExceptions();
		// The flag is set in super only after the failover check returns.
		super.setEscapeProcessing(flag);
	}

	/** 
	 * Returns the maximum number of seconds allowed for execute this 
	 * <CODE>PreparedStatement</CODE> object.
	 * @return The time limit in seconds.  If 0, there is no limit.
	 * @exception SQLException thrown on failure.
	 */
	public int getQueryTimeout() throws SQLException {
		postFailoverExceptions();
		return super.getQueryTimeout();
	}

	/** 
	 * Sets the maximum number of seconds allowed for execute this 
	 * <CODE>PreparedStatement</CODE> object.
	 * @param x	The time limit in seconds.  If 0, there is no limit.
	 * @exception SQLException	x is negative, error
	 */
	public void setQueryTimeout(int x) throws SQLException {
		postFailoverExceptions();
		// The timeout is passed through in seconds without checking; zero or negative handling is
		// up to super.
		super.setQueryTimeout(x);
	}

	/** 
	 * Cancels this <CODE>PreparedStatement</CODE> object.
	 * @exception SQLException 	error
	 */
	public void cancel() throws SQLException {
		// The cancel request reaches super.cancel() only if postFailoverExceptions returns. An
		// exception from it means no cancel is attempted.
		postFailoverExceptions();
		super.cancel();
	}

	/** Get the SQLWarning chain associated with this <CODE>PreparedStatement</CODE> object.
	 * @return The SQLWarning chain or null
	 * @exception SQLException   error
	 */
	public SQLWarning getWarnings() throws SQLException {
		// The warning chain is read only after the failover check. If that check throws, the
		// caller gets the exception instead of the chain.
		postFailoverExceptions();
		return super.getWarnings();
	}

	/** 
	 * Clear the SQLWarning chain for this <CODE>PreparedStatement</CODE> object.
	 * @exception SQLException   error
	 */
	public void clearWarnings() throws SQLException {
		// If postFailoverExceptions throws, super.clearWarnings() is skipped and the existing
		// chain stays in place.
		postFailoverExceptions();
		super.clearWarnings();
	}

	/** 
	 * Sets the SQL cursor name to the given String, which will be used by 
	 * subsequent <CODE>PreparedStatement</CODE> object <CODE>execute</CODE>
	 * methods.
	 * @param name	The new cursor name.
	 * @exception SQLException thrown on failure.
	 */
	public void setCursorName(String name) throws SQLException {
		postFailoverExceptions();
		// The cursor name is passed through unchanged, including null, for super to accept or
		// reject.
		super.setCursorName(name);
	}

	/** 
	 * Returns the current result as a <CODE>ResultSet</CODE> object.
	 * @return <CODE>ResultSet</CODE> object.
	 * @exception SQLException thrown on failure.
	 */
	public ResultSet getResultSet() throws SQLException {
		// The current result is fetched from super only after the failover check. An exception
		// from it means no result set is returned.
		postFailoverExceptions();
		return super.getResultSet();
	}

	/** 
	 * Returns the current result as an update count; if the result is a 
	 * <CODE>ResultSet</CODE> object or there are no more results, -1 is 
	 * returned.
	 * @return The current result as an update count; else -1.
	 * @exception SQLException thrown on failure.
	 */
	public int getUpdateCount() throws SQLException {
		postFailoverExceptions();
		// The -1 for "no update count" comes from super; this wrapper adds only the failover check
		// before it.
		return super.getUpdateCount();
	}

	/** 
	 * Moves to a <CODE>PreparedStatement</CODE> object's next result.  It 
	 * returns true if this result is a <CODE>ResultSet</CODE> object.
	 * @return <CODE>true</CODE> if the next result is a ResultSet; otherwise 
	 * 	false or if there are no more results.
	 * @exception SQLException thrown on failure.
	 */
	public boolean getMoreResults() throws SQLException {
		postFailoverExceptions();
		// Advancing to the next result happens in super only if the failover check passes.
		// Otherwise the current result is left untouched by this call.
		return super.getMoreResults();
	}

	/** 
	 * Gives the driver a hint as to the direction in which rows will be 
	 * processed in <CODE>ResultSet</CODE> objects created using this
	 * <CODE>PreparedStatement</CODE> object.
	 * @param direction The initial direction for processing rows.
	 * @exception SQLException thrown on failure.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		postFailoverExceptions();
		// The direction hint is passed through unchanged; validating it is left to super.
		super.setFetchDirection(direction);
	}

	/** 
	 * Return the direction for fetching rows from database tables that is the 
	 * default for ResultSet objects created using this <CODE>PreparedStatement
	 * </CODE> object.
	 * @return The default direction for fetching rows.
	 * @exception SQLException thrown on failure.
	 */
	public int getFetchDirection() throws SQLException {
		postFailoverExceptions();
		return super.getFetchDirection();
	}

	/** 
	 * Gives the driver a hint on the number of rows that should be fetched 
	 * from database when more rows are needed for result sets produced by 
	 * this <CODE>PreparedStatement</CODE> object.  
	 * @param rows The number of rows to fetch.
	 * @exception SQLException thrown on failure.
	 */
	public void setFetchSize(int rows) throws SQLException {
		postFailoverExceptions();
		// rows is passed through unchanged; any range check is in super.
		super.setFetchSize(rows);
	}

	/** 
	 * Returns the default fetch size for <CODE>ResultSet</CODE> objects 
	 * created from this statement.
	 * @return The fetch size.
	 * @exception SQLException thrown on failure.
	 */
	public int getFetchSize() throws SQLException {
		postFailoverExceptions();
		return super.getFetchSize();
	}

	/** 
	 * Return the concurrency of result sets generated by this <CODE>
	 * PreparedStatement</CODE> object.  Possible values are <CODE>
	 * ResultSet.CONCUR_READ_ONLY</CODE> or <CODE>ResultSet.CONCUR_UPDATABLE</CODE>.
	 * @return The concurrency type.
	 * @exception SQLException thrown on failure.
	 */
	public int getResultSetConcurrency() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetConcurrency();
	}

	/** 
	 * Return the type of result sets generated by this <CODE>PreparedStatement
	 * </CODE> object. Possible values are <CODE>ResultSet.TYPE_FORWARD_ONLY
	 * </CODE>, <CODE>ResultSet.TYPE_SCROLL_INSENSITIVE</CODE> or <CODE>
	 * ResultSet.TYPE_SCROLL_SENSITIVE</CODE>.
	 * @return The result set type.
	 * @exception SQLException thrown on failure.
	 */
	public int getResultSetType() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetType();
	}

	/** 
	 * Adds a SQL command to the current batch of commands for this  
	 * <CODE>PreparedStatement</CODE> object. 
	 * @param   sql		SQL to add to the batch.
	 * @exception SQLException thrown on failure.
	 */
	public void addBatch(String sql) throws SQLException {
		postFailoverExceptions();
		// The SQL text is queued only if postFailoverExceptions returns. A thrown exception leaves
		// the batch as it was.
		super.addBatch(sql);
	}

	/** 
	 * Make the SQL command batch empty.
	 * @exception SQLException thrown on failure.
	 */
	public void clearBatch() throws SQLException {
		postFailoverExceptions();
		// If postFailoverExceptions throws, super.clearBatch() is skipped and queued entries
		// remain for the next executeBatch.
		super.clearBatch();
	}

	/** 
	 * Execute the SQL command batch.
	 * @exception SQLException thrown on failure.
	 */
	public int[] executeBatch() throws SQLException {
		// Each batch entry was queued through addBatch, which calls postFailoverExceptions first.
		// Running the batch calls cleanFailoverExceptions instead, like the other execute paths,
		// before super.executeBatch() sends the queued entries.
		cleanFailoverExceptions();
		return super.executeBatch();
	}

	/** 
	 * Return the connection object associated with this <CODE>PreparedStatement
	 * </CODE> object.
	 * @return The connection this object was created from.
	 * @exception SQLException thrown on failure. 
	 */
	public Connection getConnection() throws SQLException {
		// The owning connection is returned by super. Even this getter throws if
		// postFailoverExceptions does.
		postFailoverExceptions();
		return super.getConnection();
	}

	/** 
	 * Moves to a <CODE>PreparedStatement</CODE> object's next result.  It 
	 * returns true if this result is a <CODE>ResultSet</CODE> object. The 
	 * <CODE>current</CODE> argument tells what to do with current ResultSets.
	 * @param current	Flag indicating what to do with current ResultSets.
	 * @return <CODE>true</CODE> if the next result is a ResultSet; otherwise 
	 * 	false or if there are no more results.
	 * @exception SQLException thrown on failure. 
	 */
	public boolean getMoreResults(int current) throws SQLException {
		postFailoverExceptions();
		// current is passed through unchanged; its handling of open result sets is up to super.
		return super.getMoreResults(current);
	}

	/** 
	 * Return the auto generated keys as a <CODE>ResultSet</CODE> object.
	 * @return <CODE>ResultSet</CODE> containing the generated keys.
	 * @exception SQLException thrown on failure. 
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		postFailoverExceptions();
		// Generated keys are read from super only after the failover check.
		return super.getGeneratedKeys();
	}

	/** 
	 * Execute the SQL statement, with <CODE>autoGeneratedKeys</CODE> telling
	 * whether auto generated keys should be made available.
	 * @param   sql		  A valid SQL statement.
	 * @param   autoGeneratedKeys	  Flag to determine what is returned.
	 * @return The update count.
	 * @exception SQLException thrown on failure. 
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys)
		throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, autoGeneratedKeys);
	}

	/** 
	 * Execute the SQL statement, making the given columns' generated keys
	 * available.
	 * @param   sql		  A valid SQL statement.
	 * @param   columnIndexes		  Array of column indexes.
	 * @return The update count.
	 * @exception SQLException thrown on failure. 
	 */
	public int executeUpdate(String sql, int[] columnIndexes)
		throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, columnIndexes);
	}

	/** 
	 * Execute the SQL statement, making the given columns' generated keys
	 * available.
	 * @param   sql		  A valid SQL statement.
	 * @param   columnNames		  Array of column names.
	 * @return The update count.
	 * @exception SQLException thrown on failure. 
	 */
	public int executeUpdate(String sql, String[] columnNames)
		throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql, columnNames);
	}

	/** 
	 * Execute the SQL statement, with <CODE>autoGeneratedKeys</CODE> telling
	 * whether auto generated keys should be made available.
	 * @param   sql		  A valid SQL statement.
	 * @param   autoGeneratedKeys	  Flag to determine what is returned.
	 * @return <CODE>true</CODE> if the first result is a ResultSet; 
	 * 	<CODE>false</CODE> otherwise.
	 * @exception SQLException thrown on failure. 
	 */
	public boolean execute(String sql, int autoGeneratedKeys)
		throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, autoGeneratedKeys);
	}

	/** 
	 * Execute the SQL statement, making the given columns' generated keys
	 * available.
	 * @param   sql		  A valid SQL statement.
	 * @param   columnIndexes		  Array of column indexes
	 * @return <CODE>true</CODE> if the first result is a ResultSet;
	 * 	 <CODE>false</CODE> otherwise.
	 * @exception SQLException thrown on failure. 
	 */
	public boolean execute(String sql, int[] columnIndexes)
		throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, columnIndexes);
	}

	/** 
	 * Execute the SQL statement, making the given columns' generated keys
	 * available.
	 * @param   sql		  A valid SQL statement.
	 * @param   columnNames		  Array of column names
	 * @return <CODE>true</CODE> if the first result is a ResultSet;
	 * 	 <CODE>false</CODE> otherwise.
	 * @exception SQLException thrown on failure. 
	 */
	public boolean execute(String sql, String[] columnNames)
		throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql, columnNames);
	}

	/** 
	 * Return result set holdability.
	 * @return The result set holdability.
	 * @exception SQLException thrown on failure. 
	 */
	public int getResultSetHoldability() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetHoldability();
	}

	/** 
	 * Executes an SQL query statement, returning the result set.
	 * @return <CODE>ResultSet</CODE>	The result set of the query.
	 * @exception SQLException thrown on failure.
	 */
	public ResultSet executeQuery() throws SQLException {
		// The query is delegated only after cleanFailoverExceptions returns. Keep this call
		// matched with the other execute and executeUpdate overloads; changing one path alone
		// would make them treat pending failover state differently.
		cleanFailoverExceptions();
		return super.executeQuery();
	}

	/** 
	 * Executes an SQL insert, update or delete statement.
	 * @return <CODE>count</CODE>The number of rows added, updated, or deleted.
	 * @exception SQLException thrown on failure.
	 */
	public int executeUpdate() throws SQLException {
		// Same order as execute(): cleanFailoverExceptions first, then the update. If the first
		// call throws, super.executeUpdate() is skipped and no row count is produced.
		cleanFailoverExceptions();
		return super.executeUpdate();
	}

	/** 
	 * Executes an SQL statement that may return one or more result sets.
	 * @return <CODE>true</CODE> When return value(s) are returned this is 
	 * 	 true, otherwise false.
	 * @exception SQLException thrown on failure.
	 */
	public boolean execute() throws SQLException {
		// Every execute overload calls cleanFailoverExceptions rather than postFailoverExceptions,
		// and always before super. The statement is handed to super.execute() only after that call
		// returns normally; if it throws, nothing is executed.
		cleanFailoverExceptions();
		return super.execute();
	}

	/** 
	 * Set the designated parameter to SQL NULL.  Parameter is indicated by an 
	 * index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param sqlType The SQL type code defined in java.sql.Types
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// All parameter setters check first. If postFailoverExceptions throws, this call does not
		// set the parameter. parameterIndex is passed unchanged and counts from 1.
		postFailoverExceptions();
		super.setNull(parameterIndex, sqlType);
	}

	/** 
	 * Set the designated parameter to SQL NULL.  Parameter is indicated by an 
	 * index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param sqlType The SQL type code defined in java.sql.Types
	 * @param  typeName type of column
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException {
		postFailoverExceptions();
		// typeName is passed through untouched; any check on it happens in super.
		super.setNull(parameterIndex, sqlType, typeName);
	}

	/** 
	 * Set the designated parameter to the given java boolean value.  
	 * Parameter is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		postFailoverExceptions();
		super.setBoolean(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java byte value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException {
		postFailoverExceptions();
		super.setByte(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java short value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {
		postFailoverExceptions();
		super.setShort(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java integer value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException {
		postFailoverExceptions();
		super.setInt(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java long value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		postFailoverExceptions();
		super.setLong(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java float value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		postFailoverExceptions();
		super.setFloat(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java double value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException {
		postFailoverExceptions();
		super.setDouble(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java BigDecimal value.  
	 * Parameter is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or 
	 * 	sqlType is invalid.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x)
		throws SQLException {
		postFailoverExceptions();
		super.setBigDecimal(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java String value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or
	 *  sqlType is invalid.
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		postFailoverExceptions();
		super.setString(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java bytes value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or
	 *  sqlType is invalid.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		postFailoverExceptions();
		super.setBytes(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java Date value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or
	 *  sqlType is invalid.
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException {
		postFailoverExceptions();
		super.setDate(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java Time value.  Parameter 
	 * is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or
	 *  sqlType is invalid.
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException {
		postFailoverExceptions();
		super.setTime(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given java Timestamp value.  
	 * Parameter is indicated by an index value starting at 1.
	 * @param parameterIndex The parameter index to set
	 * @param x Value to set parameter to
	 * @exception SQLException	The parameter index is out of range or
	 *  sqlType is invalid.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x)
		throws SQLException {
		postFailoverExceptions();
		super.setTimestamp(parameterIndex, x);
	}

	/** 
	 * Set the designated parameter to the given ASCII input stream, which
	 * will have the specified number of bytes.
	 * @param parameterIndex The parameter index to set
	 * @param x The java input stream that contains the ASCII parameter 
	 * value
	 * @param length The number of bytes in the stream 
	 * @exception SQLException	The parameter index is out of range or
	 *  length is negative.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
		throws SQLException {
		postFailoverExceptions();
		// The int length goes to super unchanged; a negative length is super's to reject.
		super.setAsciiStream(parameterIndex, x, length);
	}

	/** 
	 * Set the designated parameter to the given Unicode input stream, which
	 * will have the specified number of bytes.
	 * @deprecated 
	 * @param parameterIndex The parameter index to set
	 * @param x The java input stream that contains the UNICODE parameter value
	 * @param length The number of bytes in the stream 
	 * @exception SQLException	The parameter index is out of range or
	 *  length is negative.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
		throws SQLException {
		postFailoverExceptions();
		// This deprecated setter still runs the same failover check before delegating, so it
		// behaves like the other stream setters on a pending failure.
		super.setUnicodeStream(parameterIndex, x, length);
	}

	/** 
	 * Set the designated parameter to the given binary input stream, which
	 * will have the specified number of bytes.
	 * @param parameterIndex The parameter index to set
	 * @param x The java input stream that contains the binary parameter value
	 * @param length The number of bytes in the stream 
	 * @exception SQLException	The parameter index is out of range or
	 *  length is negative.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
		throws SQLException {
		postFailoverExceptions();
		// The int length goes to super unchanged; use the long overload for lengths beyond int
		// range.
		super.setBinaryStream(parameterIndex, x, length);
	}

	/** 
	 * Clears the current parameter values.
	 * @exception SQLException	An error occurred.
	 */
	public void clearParameters() throws SQLException {
		postFailoverExceptions();
		// A thrown failover exception leaves the existing parameter values in place, because
		// super.clearParameters() is not reached.
		super.clearParameters();
	}

	/** 
	 * Set the value of the designated parameter with the given object, 
	 * converted to the given SQL type.
	 *
	 * @param parameterIndex The parameter index to set
	 * @param x The object containing the input parameter value
	 * @param  targetSqlType  The SQL type code.
	 * @param scale The number of digits after the decimal point.
	 * @exception SQLException	The parameter index is out of range or
	 * targetSqlType is invalid
	 */
	public void setObject(
		int parameterIndex,
		Object x,
		int targetSqlType,
		int scale)
		throws SQLException {
		postFailoverExceptions();
		// scale is handed to super with no check here. A negative or oversized scale is super's to
		// reject.
		super.setObject(parameterIndex, x, targetSqlType, scale);
	}

	/** 
	 * Set the value of the designated parameter with the given object, 
	 * converted to the given SQL type.
	 *
	 * @param parameterIndex The parameter index to set
	 * @param x The object containing the input parameter value
	 * @param  targetSqlType  The SQL type code.
	 * @exception SQLException	The parameter index is out of range or
	 * targetSqlType is invalid
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType)
		throws SQLException {
		postFailoverExceptions();
		// targetSqlType is passed through unchanged; any check against java.sql.Types happens in
		// super.
		super.setObject(parameterIndex, x, targetSqlType);
	}

	/** 
	 * Set the value of the designated parameter with the given object.
	 *
	 * @param parameterIndex The parameter index to set
	 * @param x The object containing the input parameter value
	 * @exception SQLException	The parameter index is out of range.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		postFailoverExceptions();
		// With no target type, the mapping of x to an SQL type is left to super.
		super.setObject(parameterIndex, x);
	}

	/** 
	 * Add a set of parameters to the batch.
	 * @exception  SQLException thrown on failure. 
	 */
	public void addBatch() throws SQLException {
		postFailoverExceptions();
		// The current parameter set is added to the batch only after the failover check. Later
		// calls run the batch through executeBatch, which uses cleanFailoverExceptions instead.
		super.addBatch();
	}

	/** 
	 * Set the designated parameter to the given java Reader value.  Parameter 
	 * is indicated by an index value starting at 1.
	 *
	 * @param parameterIndex The parameter index to set
	 * @param x The java Reader which contains the UNICODE data to be used as 
	 * the parameter value
	 * @param length The number of characters in the Reader
	 * @exception SQLException	The parameter is out of range or 
	 * sqlType is invalid.
	 */
	public void setCharacterStream(int parameterIndex, Reader x, int length)
		throws SQLException {
		postFailoverExceptions();
		// length counts characters, not bytes, and is passed through unchanged.
		super.setCharacterStream(parameterIndex, x, length);
	}

	/** 
	 * Set the designated parameter to the given Ref object.  
	 * Parameter is indicated by an index value starting at 1. 
	 * @param i The parameter index
	 * @param x An object representing a SQL REF
	 * @exception SQLException The parameter is out of range or sqlType is invalid.
	 */
	public void setRef(int i, Ref x) throws SQLException {
		postFailoverExceptions();
		// The Ref is handed to super unchanged; the index i counts from 1, like parameterIndex
		// elsewhere.
		super.setRef(i, x);
	}

	/** 
	 * Set the designated parameter to the given Blob object.
	 * @param i The first parameter is 1, the second is 2, ...
	 * @param x an object representing a Blob
	 * @exception SQLException thrown on failure.
	 */
	public void setBlob(int i, Blob x) throws SQLException {
		postFailoverExceptions();
		super.setBlob(i, x);
	}

	/** 
	 * Set the designated parameter to the given Clob object.
	 * @param i The first parameter is 1, the second is 2, ...
	 * @param x an object representing a CLOB
	 * @exception SQLException thrown on failure.
	 */
	public void setClob(int i, Clob x) throws SQLException {
		postFailoverExceptions();
		super.setClob(i, x);
	}

	/** 
	 * Set the designated parameter to the given Array value.  
	 * Parameter is indicated by an index value starting at 1.
	 * @param i The parameter index
	 * @param x An array object
	 * @exception SQLException The parameter is out of range or sqlType is invalid.
	 */
	public void setArray(int i, Array x) throws SQLException {
		postFailoverExceptions();
		// The Array is handed to super unchanged; i counts from 1.
		super.setArray(i, x);
	}

	/** 
	 * Return meta data of result set.
	 * @return <CODE>ResultSetMetaData</CODE> metadata of the result set
	 * @exception SQLException	Metadata error.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		// Result set metadata comes from super after the failover check; this wrapper adds no
		// caching.
		postFailoverExceptions();
		return super.getMetaData();
	}

	/** 
	 * Set the designated parameter to the given java Date value, using the given
	 * Calendar object.
	 *
	 * @param parameterIndex The parameter index
	 * @param x Value to set parameter to
	 * @param cal The calendar
	 * @exception SQLException	The parameter is out of range or
	 * sqlType is invalid.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal)
		throws SQLException {
		postFailoverExceptions();
		// cal is passed through unchanged; how it adjusts the date is decided in super.
		super.setDate(parameterIndex, x, cal);
	}

	/** 
	 * Set the designated parameter to the given java time value, using the given
	 * Calendar object.
	 *
	 * @param parameterIndex The parameter index
	 * @param x Value to set parameter to
	 * @param cal The calendar
	 * @exception SQLException	The parameter is out of range or
	 * sqlType is invalid.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal)
		throws SQLException {
		postFailoverExceptions();
		// cal is passed through unchanged, as in the Calendar form of setDate.
		super.setTime(parameterIndex, x, cal);
	}

	/** 
	 * Set the designated parameter to the given java timestamp value, using the given
	 * Calendar object.
	 *
	 * @param parameterIndex The parameter index
	 * @param x Value to set parameter to
	 * @param cal The calendar
	 * @exception SQLException	The parameter is out of range or
	 * sqlType is invalid.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
		throws SQLException {
		postFailoverExceptions();
		// cal is passed through unchanged, as in the other Calendar setters.
		super.setTimestamp(parameterIndex, x, cal);
	}

	/** 
	 * Set the designated parameter to the given URL value.  
	 * Parameter is indicated by an index value starting at 1.
	 * @param i The parameter index
	 * @param x A URL object
	 * @exception SQLException thrown on failure.
	 */
	public void setURL(int i, URL x) throws SQLException {
		postFailoverExceptions();
		// The URL is passed through unchanged for super to bind.
		super.setURL(i, x);
	}

	/** 
	 * Get the number, types, and properties of a <CODE>PreparedStatement</CODE> 
	 * object's parameters
	 * @return The description of a <CODE>PreparedStatement</CODE>
	 * 	object's parameters.
	 * @exception SQLException thrown on failure. 
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Parameter metadata is read from super only once the failover check returns.
		postFailoverExceptions();
		return super.getParameterMetaData();
	}

	public void setLongDataCacheSize(int size) throws SQLException {
		postFailoverExceptions();
		// size is passed to super without any range check here. Any limit on it applies in super,
		// and only after the failover check has passed.
		super.setLongDataCacheSize(size);
	}

	public int getLongDataCacheSize() throws SQLException {
		postFailoverExceptions();
		// The stored size is read from super only after the failover check; this class keeps no
		// copy of it.
		return super.getLongDataCacheSize();
	}

	public void setAsciiStream(int parameterIndex, InputStream x)
		throws SQLException {
		postFailoverExceptions();
		// No length is supplied, so how much of the stream is read is left entirely to super.
		super.setAsciiStream(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is passed to super as is, with no narrowing to int here. A length such
		// as 3,000,000,000, above Integer.MAX_VALUE, reaches super intact, which the int overload
		// cannot carry.
		super.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x)
		throws SQLException {
		postFailoverExceptions();
		// No length is supplied; reading the stream is left to super.
		super.setBinaryStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length reaches super unchanged, as in the long setAsciiStream overload.
		super.setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		postFailoverExceptions();
		// With no length, how much of the stream is read is left to super.
		super.setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is passed through unchanged. This overload takes an InputStream, unlike
		// setBlob(int, Blob).
		super.setBlob(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader)
		throws SQLException {
		postFailoverExceptions();
		super.setCharacterStream(parameterIndex, reader);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is a character count passed through unchanged, with no narrowing to int
		// here.
		super.setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		postFailoverExceptions();
		super.setClob(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, Reader reader, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is passed through unchanged. This overload takes a Reader, unlike
		// setClob(int, Clob).
		super.setClob(parameterIndex, reader, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value)
		throws SQLException {
		postFailoverExceptions();
		super.setNCharacterStream(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is passed through unchanged, as in the other long-length stream setters.
		super.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		postFailoverExceptions();
		super.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, Reader reader, long length)
		throws SQLException {
		postFailoverExceptions();
		// The long length is passed through unchanged to super.setNClob().
		super.setNClob(parameterIndex, reader, length);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		postFailoverExceptions();
		super.setNString(parameterIndex, value);
	}

	/** 
	 * Return true if {link #close} has been called to close the statement.
	 *
	 * @return Status of statement close.
	 *
	 * @exception SQLException error
	 */
	public boolean isClosed() throws SQLException {
		// Even this status query goes through postFailoverExceptions first. isClosed can therefore
		// throw instead of returning a value.
		postFailoverExceptions();
		return super.isClosed();
	}

	/** 
	 * Requests that a Statement be pooled or not pooled.
	 *
	 * @param poolable 'true' requests statement pooling, 'false'
	 *   requests that statement not be pooled.
	 *
	 * @exception SQLException error
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		// The pooling request reaches super only if the failover check passes; otherwise the
		// earlier setting stands.
		postFailoverExceptions();
		super.setPoolable(poolable);
	}

	/** 
	 * Returns true if the statement should be pooled. 
	 *
	 * @return true if the statement is poolable, else false.
	 *
	 * @exception SQLException error
	 */
	public boolean isPoolable() throws SQLException {
		postFailoverExceptions();
		return super.isPoolable();
	}
}
