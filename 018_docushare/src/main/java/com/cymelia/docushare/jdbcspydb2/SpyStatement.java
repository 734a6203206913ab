/*
 * Wraps a JDBC Statement so that every call it receives is written to a SpyLogger before and after
 * being forwarded to the wrapped statement. Nearly every method follows the same sequence. It logs
 * a header naming the call, then logs each argument. It calls enter, makes the delegated call and
 * calls leave on both the success and failure paths. Finally it logs "OK" with the result, or
 * rethrows what spyLogger.sqlException builds from the caught Throwable. Result sets coming back
 * from the driver are wrapped through SpyClassUtility.classCreator, so their calls are logged
 * under the same logger and spyConnection. The three fields must be set, through the
 * three-argument constructor or init, before any other method runs.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.jdbc.db2base.BaseStatement;
import com.cymelia.docushare.jdbc.extensions.ExtStatement;
import com.cymelia.docushare.jdbcx.db2base.BaseStatementWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Implements both java.sql.Statement and the ExtStatement extension interface. The extension
 * methods only work when the wrapped statement also implements ExtStatement.
 */
public class SpyStatement implements java.sql.Statement, ExtStatement
{
	/** The version control revision keyword
	 */
    private static String footprint = "$Revision:   1.1.2.0  $";

    /**
     * The delegate for almost all calls. getConnection, toString, isWrapperFor and unwrap never
     * touch it, and isClosed, setPoolable and isPoolable reach it only through a cast to
     * BaseStatementWrapper or BaseStatement.
     */
    protected Statement realStatement;

    /**
     * Receives every log line; enter and leave are always called as a pair around a delegated
     * call, on the normal path and in the catch block alike.
     */
    protected SpyLogger spyLogger;

    /**
     * Returned by getConnection in place of the wrapped statement's own connection, and handed to
     * every result set wrapper this class creates.
     */
    protected SpyConnection spyConnection;

    /**
     * Per-instance number assigned in init and shown by toString, so log lines from different
     * statements can be told apart.
     */
    private int id;
    /**
     * Counter shared by all instances and bumped once per init call, whichever constructor or
     * object triggers it.
     */
    private static int Id = 0;

    /**
     * Leaves all three fields null, so init must be called before any logging method; otherwise
     * the first spyLogger.println call fails with a NullPointerException.
     */
    public SpyStatement()
    {
    }

    /**
     * Equivalent to the no-argument constructor followed by a call to init with the same three
     * arguments.
     */
    public SpyStatement(Statement realStatement, SpyLogger spyLogger, SpyConnection spyConnection)
    {
        init(realStatement, spyLogger, spyConnection);
    }

    /**
     * Stores the collaborators and takes the next id. Calling init again on the same object
     * replaces the fields and gives it a fresh id.
     */
    public void init(Statement realStatement, SpyLogger spyLogger, SpyConnection spyConnection)
    {
        this.realStatement = realStatement;
        this.spyLogger = spyLogger;
        this.spyConnection = spyConnection;
        // Pre-increment makes ids start at 1. For example, the third init call in the process sets
        // id to 3, and toString then returns "Statement[3]".
        id = ++Id;
    }

// Statement implementation
// ========================

    public final ResultSet executeQuery(String sql) throws SQLException
    {
        ResultSet rv;
        // The leading newline separates each call's block in the log. The header uses toString,
        // for example "Statement[3].executeQuery(String sql)".
        spyLogger.println("\n" + this + ".executeQuery(String sql)");
        spyLogger.println("sql = " + sql);
        // Arguments are logged before enter, so they still appear when the delegated call fails.
        spyLogger.enter();
        try {
            rv = realStatement.executeQuery(sql);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // Wraps the driver's result set, passing this statement and spyConnection, so later calls
        // on the rows are logged too. The logged "OK" line shows the wrapper, not the driver
        // object.
        rv = SpyClassUtility.classCreator.createResultSet(this, rv, spyLogger, spyConnection);
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final int executeUpdate(String sql) throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".executeUpdate(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();
        try {
            rv = realStatement.executeUpdate(sql);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // The update count from the driver is logged and returned unchanged.
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final boolean execute(String sql) throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".execute(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();
        try {
            rv = realStatement.execute(sql);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // The boolean returned by the driver tells the caller whether the first result is a result
        // set, so it is passed back as is.
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final void close() throws SQLException
    {
        spyLogger.println("\n" + this + ".close()");
        spyLogger.enter();
        try {
            // The wrapper keeps no closed flag of its own; isClosed asks the wrapped object
            // instead.
            realStatement.close();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getMaxFieldSize() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getMaxFieldSize()");
        spyLogger.enter();
        try {
            rv = realStatement.getMaxFieldSize();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final void setMaxFieldSize(int max) throws SQLException
    {
        spyLogger.println("\n" + this + ".setMaxFieldSize(int max)");
        // The limit is forwarded unchanged; any range checking is left to the wrapped statement.
        spyLogger.println("max = " + max);
        spyLogger.enter();
        try {
            realStatement.setMaxFieldSize(max);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getMaxRows() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getMaxRows()");
        spyLogger.enter();
        try {
            rv = realStatement.getMaxRows();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final void setMaxRows(int max) throws SQLException
    {
        spyLogger.println("\n" + this + ".setMaxRows(int max)");
        spyLogger.println("max = " + max);
        spyLogger.enter();
        try {
            realStatement.setMaxRows(max);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void setEscapeProcessing(boolean enable) throws SQLException
    {
        spyLogger.println("\n" + this + ".setEscapeProcessing(boolean enable)");
        spyLogger.println("enable = " + enable);
        spyLogger.enter();
        try {
            realStatement.setEscapeProcessing(enable);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getQueryTimeout() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getQueryTimeout()");
        spyLogger.enter();
        try {
            rv = realStatement.getQueryTimeout();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final void setQueryTimeout(int seconds) throws SQLException
    {
        spyLogger.println("\n" + this + ".setQueryTimeout(int seconds)");
        spyLogger.println("seconds = " + seconds);
        spyLogger.enter();
        try {
            // The timeout in seconds is logged and forwarded without change.
            realStatement.setQueryTimeout(seconds);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void cancel() throws SQLException
    {
        spyLogger.println("\n" + this + ".cancel()");
        spyLogger.enter();
        try {
            // Logged like the other calls; no lock is taken here, so the header and OK lines may
            // interleave with another thread's log output.
            realStatement.cancel();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final SQLWarning getWarnings() throws SQLException
    {
        SQLWarning rv;
        spyLogger.println("\n" + this + ".getWarnings()");
        spyLogger.enter();
        try {
            rv = realStatement.getWarnings();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // The warning object is written through printSqlWarning before the plain OK line, instead
        // of being concatenated into the OK line.
        spyLogger.printSqlWarning(rv);
        spyLogger.println("OK");
        return rv;
    }

    public final void clearWarnings() throws SQLException
    {
        spyLogger.println("\n" + this + ".clearWarnings()");
        spyLogger.enter();
        try {
            realStatement.clearWarnings();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void setCursorName(String name) throws SQLException
    {
        spyLogger.println("\n" + this + ".setCursorName(String name)");
        spyLogger.println("name = " + name);
        spyLogger.enter();
        try {
            realStatement.setCursorName(name);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final ResultSet getResultSet() throws SQLException
    {
        ResultSet rv;
        spyLogger.println("\n" + this + ".getResultSet()");
        spyLogger.enter();
        try {
            rv = realStatement.getResultSet();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // Unlike executeQuery, a null from the driver is not wrapped. It is returned as null and
        // logged as "OK (null)" through string concatenation.
        SpyResultSet spyResultSet = null;
        if (rv != null) {
            spyResultSet = SpyClassUtility.classCreator.createResultSet(this, rv, spyLogger, spyConnection);
        }
        // The logged value is the wrapper (or null), matching what the caller receives.
        spyLogger.println("OK (" + spyResultSet + ")");
        return spyResultSet;
    }

    public final int getUpdateCount() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getUpdateCount()");
        spyLogger.enter();
        try {
            rv = realStatement.getUpdateCount();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    /**
     * The driver's flag is returned unchanged, but any result set fetched afterwards comes through
     * getResultSet and is wrapped there.
     */
    public final boolean getMoreResults() throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".getMoreResults()");
        spyLogger.enter();
        try {
            rv = realStatement.getMoreResults();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }
    /**
     * The direction code is logged as a raw int and forwarded without interpretation.
     */
    public final void setFetchDirection(int direction) throws SQLException
    {
        spyLogger.println("\n" + this + ".setFetchDirection(int direction)");
        spyLogger.println("direction = " + direction);
        spyLogger.enter();
        try {
            realStatement.setFetchDirection(direction);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getFetchDirection() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getFetchDirection()");
        spyLogger.enter();
        try {
            rv = realStatement.getFetchDirection();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    /**
     * The row count hint is forwarded unchanged.
     */
    public final void setFetchSize(int rows) throws SQLException
    {
        spyLogger.println("\n" + this + ".setFetchSize(int rows)");
        spyLogger.println("rows = " + rows);
        spyLogger.enter();
        try {
            realStatement.setFetchSize(rows);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final int getFetchSize() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getFetchSize()");
        spyLogger.enter();
        try {
            rv = realStatement.getFetchSize();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final int getResultSetConcurrency() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getResultSetConcurrency()");
        spyLogger.enter();
        try {
            rv = realStatement.getResultSetConcurrency();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final int getResultSetType() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getResultSetType()");
        spyLogger.enter();
        try {
            rv = realStatement.getResultSetType();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    /**
     * SQL is only queued by the wrapped statement here; the batch's results appear later in the
     * executeBatch log.
     */
    public final void addBatch(String sql) throws SQLException
    {
        spyLogger.println("\n" + this + ".addBatch(String sql)");
        spyLogger.println("sql = " + sql);
        spyLogger.enter();
        try {
            realStatement.addBatch(sql);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public final void clearBatch() throws SQLException
    {
        spyLogger.println("\n" + this + ".clearBatch()");
        spyLogger.enter();
        try {
            realStatement.clearBatch();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Returns the driver's array itself. intArrayToString is used only to render it for the "OK
     * (...)" line.
     */
    public final int[] executeBatch() throws SQLException
    {
        int[] rv;
        spyLogger.println("\n" + this + ".executeBatch()");
        spyLogger.enter();
        try {
            rv = realStatement.executeBatch();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + spyLogger.intArrayToString(rv) + ")");
        return rv;
    }

    /**
     * Never asks the wrapped statement and calls neither enter nor leave. The spy connection is
     * returned so that callers stay inside the logging layer.
     */
    public final Connection getConnection() throws SQLException
    {
        spyLogger.println("\n" + this + ".getConnection()");
        spyLogger.println("OK (" + spyConnection + ")");
        return spyConnection;
    }

    /**
     * The current flag is logged as a raw int and passed through unchanged.
     */
    public final boolean getMoreResults(int current) throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".getMoreResults(int current)");
        spyLogger.println("current = " + current);
        spyLogger.enter();
        try {
            rv = realStatement.getMoreResults(current);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final ResultSet getGeneratedKeys() throws SQLException
    {
        ResultSet rv;
        spyLogger.println("\n" + this + ".getGeneratedKeys()");
        spyLogger.enter();
        try {
            rv = realStatement.getGeneratedKeys();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        // Same null handling as getResultSet: a non-null result is wrapped, and a null is returned
        // as null.
        SpyResultSet spyResultSet = null;
        if (rv != null) {
            spyResultSet = SpyClassUtility.classCreator.createResultSet(this, rv, spyLogger, spyConnection);
        }
        spyLogger.println("OK (" + spyResultSet + ")");
        return spyResultSet;
    }

    /**
     * Same pattern as executeUpdate(String), with the key flag added to the log before the call.
     */
    public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".executeUpdate(String sql, int autoGeneratedKeys)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
        spyLogger.enter();
        try {
            rv = realStatement.executeUpdate(sql, autoGeneratedKeys);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".executeUpdate(String sql, int[] columnIndexes)");
        spyLogger.println("sql = " + sql);
        // The column index array is rendered through intArrayToString before the call, so it is
        // logged even if the update fails.
        spyLogger.println("columnIndexes = " + spyLogger.intArrayToString(columnIndexes));
        spyLogger.enter();
        try {
            rv = realStatement.executeUpdate(sql, columnIndexes);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".executeUpdate(String sql, String[] columnNames)");
        spyLogger.println("sql = " + sql);
        // Column names are rendered through stringArrayToString for the log only; the original
        // array is what gets forwarded.
        spyLogger.println("columnNames = " + spyLogger.stringArrayToString(columnNames));
        spyLogger.enter();
        try {
            rv = realStatement.executeUpdate(sql, columnNames);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".execute(String sql, int autoGeneratedKeys)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
        spyLogger.enter();
        try {
            rv = realStatement.execute(sql, autoGeneratedKeys);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".execute(String sql, int[] columnIndexes)");
        spyLogger.println("sql = " + sql);
        // Same argument logging as the matching executeUpdate overload, but the driver's boolean
        // is returned instead of a count.
        spyLogger.println("columnIndexes = " + spyLogger.intArrayToString(columnIndexes));
        spyLogger.enter();
        try {
            rv = realStatement.execute(sql, columnIndexes);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final boolean execute(String sql, String[] columnNames) throws SQLException
    {
        boolean rv;
        spyLogger.println("\n" + this + ".execute(String sql, String[] columnNames)");
        spyLogger.println("sql = " + sql);
        spyLogger.println("columnNames = " + spyLogger.stringArrayToString(columnNames));
        spyLogger.enter();
        try {
            rv = realStatement.execute(sql, columnNames);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    /**
     * The holdability code is returned exactly as the driver reports it.
     */
    public final int getResultSetHoldability() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getResultSetHoldability()");
        spyLogger.enter();
        try {
            rv = realStatement.getResultSetHoldability();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

// DB2 extension 
// ============= 
    public final int getLongDataCacheSize() throws SQLException
    {
        int rv;
        spyLogger.println("\n" + this + ".getLongDataCacheSize()");
        spyLogger.enter();
        try {
            // The cast sits inside the try block. If the wrapped statement does not implement
            // ExtStatement, the ClassCastException is caught and rethrown through
            // spyLogger.sqlException like any driver failure.
            rv = ((ExtStatement)realStatement).getLongDataCacheSize();
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + rv + ")");
        return rv;
    }

    public final void setLongDataCacheSize(int cacheSize) throws SQLException
    {
        spyLogger.println("\n" + this + ".setLongDataCacheSize(int cacheSize)");
        spyLogger.println("cacheSize = " + cacheSize);
        spyLogger.enter();
        // The cast to ExtStatement happens inside this try block, so a wrapped statement without
        // the extension fails the same way as in getLongDataCacheSize.
        try {
            ((ExtStatement)realStatement).setLongDataCacheSize(cacheSize);
        } catch(Throwable t) {
            spyLogger.leave();
            throw spyLogger.sqlException(t);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Used in every log header and in the "OK" line of any object that prints this statement. It
     * carries only the instance id.
     */
    public String toString()
    {
        return "Statement[" + id + "]";
    }

	/**
	 * Not declared final, unlike the Statement methods above. The result is returned to the
	 * caller, but only a plain "OK" is logged, without the value.
	 */
	public boolean isClosed() throws SQLException {
		boolean ret;
		this.spyLogger.println("\n" + this + ".isClosed()");
		this.spyLogger.enter();
		try {
			// Chooses the cast by runtime type. A wrapped statement of any other type reaches the
			// BaseStatement cast, and the resulting ClassCastException is reported through
			// sqlException.
			if (realStatement instanceof BaseStatementWrapper) {
				ret = ((BaseStatementWrapper) realStatement).isClosed();
			} else {
				ret = ((BaseStatement) realStatement).isClosed();
			}
		} catch(Throwable t) {
			this.spyLogger.leave();
			throw this.spyLogger.sqlException(t);
		}
		this.spyLogger.leave();
        this.spyLogger.println("OK");
		return ret;
	}

	/**
	 * Uses the same two-way dispatch as isClosed: BaseStatementWrapper first, otherwise
	 * BaseStatement.
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		this.spyLogger.println("\n" + this + ".setPoolable(boolean poolable)");
		this.spyLogger.println("poolable = " + poolable);
		this.spyLogger.enter();
		try {
			if (realStatement instanceof BaseStatementWrapper) {
				((BaseStatementWrapper) realStatement).setPoolable(poolable);
			} else {
				((BaseStatement) realStatement).setPoolable(poolable);
			}
		} catch(Throwable t) {
			this.spyLogger.leave();
			throw this.spyLogger.sqlException(t);
		}
		this.spyLogger.leave();
        this.spyLogger.println("OK");
	}

	/**
	 * Same dispatch as isClosed. The flag is returned, but the log line is a plain "OK" without
	 * it.
	 */
	public boolean isPoolable() throws SQLException {
		boolean poolable;
		this.spyLogger.println("\n" + this + ".isPoolable()");
		this.spyLogger.enter();
		try {
			if (realStatement instanceof BaseStatementWrapper) {
				poolable = ((BaseStatementWrapper) realStatement).isPoolable();
			} else {
				poolable = ((BaseStatement) realStatement).isPoolable();
			}
		} catch(Throwable t) {
			this.spyLogger.leave();
			throw this.spyLogger.sqlException(t);
		}
		this.spyLogger.leave();
        this.spyLogger.println("OK");
		return poolable;
	}

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public void closeOnCompletion() throws SQLException { realStatement.closeOnCompletion(); }
    /**
     * Neither this nor closeOnCompletion writes to spyLogger or calls enter and leave, so
     * exceptions from the wrapped statement propagate unchanged and do not appear in the log.
     */
    public boolean isCloseOnCompletion() throws SQLException { return realStatement.isCloseOnCompletion(); }

    /**
     * Passes this wrapper, not realStatement, to BaseWrapperImpl, so the check starts from the spy
     * object itself.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    /**
     * A null from BaseWrapperImpl.unwrap becomes an SQLException. Otherwise iface.cast returns the
     * object typed as requested, or throws ClassCastException if it is not an instance of iface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        if (obj == null) {
            // For example, unwrap(java.sql.Connection.class) with no match fails with "Cannot
            // unwrap object to class java.sql.Connection".
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(obj);
    }
}
