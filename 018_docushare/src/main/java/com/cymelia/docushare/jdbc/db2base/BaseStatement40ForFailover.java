/*
 * Wraps the statement methods of BaseStatement40 so that exceptions recorded during a failover are
 * dealt with before the superclass does its work. Most non-executing methods (getters, setters,
 * batch building, cancel, close) call postFailoverExceptions and then delegate with the same
 * arguments and return value. The execute family calls cleanFailoverExceptions instead, so a new
 * execution starts without the earlier failover's record. Because the failover hook always runs
 * first, anything it raises stops the superclass call from running at all.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

// Same methods as BaseStatement40, but exceptions recorded during a failover
// are reported before delegating; the execute methods clear them first.
public class BaseStatement40ForFailover extends BaseStatement40 {

    private static final String footprint="$Revision:   1.2.2.0  $";


	/**
	 * Plain getters also report. A caller therefore learns of a recorded failover error at its
	 * first use of the statement, not only at the next execute.
	 */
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

    public void setEscapeProcessing(boolean enable) throws SQLException {
		// Rethrows a pending failover exception, then forwards the setting.
		if (exceptionDuringFailover != null) {
			throw exceptionDuringFailover;
		}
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
     * The report comes before super.close. If postFailoverExceptions throws, this call does not
     * close the statement.
     */
    public void close() throws SQLException {
		postFailoverExceptions();
		super.close();
    }

    /**
     * This method clears the record rather than reporting it. A failover record left from before
     * this call is dropped, so it cannot abort the new execution. Every execute, executeQuery and
     * executeUpdate overload below repeats this clear-then-delegate order.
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

    /**
     * Result readers such as this one and getMoreResults report rather than clear. They inspect
     * the outcome of an earlier execute, which a failover may have affected.
     */
    public int getUpdateCount() throws SQLException {
		postFailoverExceptions();
		return super.getUpdateCount();
    }  

    /**
     * Entries queued through addBatch pass through the reporting path. Running the batch clears
     * the record first, matching the single-statement execute methods.
     */
    public int[] executeBatch() throws SQLException {
		cleanFailoverExceptions();
		return super.executeBatch();
    }  

    public boolean getMoreResults() throws SQLException {
		postFailoverExceptions();
		return super.getMoreResults();
    }  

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

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql,autoGeneratedKeys);
    }  

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql,columnIndexes);
    }  

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		cleanFailoverExceptions();
		return super.executeUpdate(sql,columnNames);
    }  

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql,autoGeneratedKeys);
    } 

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql,columnIndexes);
    }  

    public boolean execute(String sql, String[] columnNames) throws SQLException {
		cleanFailoverExceptions();
		return super.execute(sql,columnNames);
    }  

    public int getResultSetHoldability() throws SQLException {
		postFailoverExceptions();
		return super.getResultSetHoldability();
    }
}
