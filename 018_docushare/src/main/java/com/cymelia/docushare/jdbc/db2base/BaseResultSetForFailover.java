/*
 * Wraps each JDBC ResultSet method inherited from BaseResultSet so that
 * statement.postFailoverExceptions() runs first, before the call is handed to the superclass. Most
 * column getters and cursor moves also catch an SQLException and pass it to
 * connection.doFailoverConnectAnyTime. When that returns true, they call
 * connection.recoverAfterFailover with the owning statement and repeat the same superclass call
 * exactly once; when it returns false, the exception is rethrown. insertRow and updateRow recover
 * but then rethrow instead of repeating. next, the update methods, deleteRow and the settings and
 * status methods only run the pre-check. All methods share the inherited statement and connection
 * fields, and no state of its own is kept between calls.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Abstract, so only subclasses are ever instantiated. Every method below dereferences the
 * inherited statement field before doing anything else. That field must therefore be non-null
 * before any of them is called, or the call fails with a NullPointerException before reaching the
 * superclass.
 */
public abstract class BaseResultSetForFailover
	extends BaseResultSet
{
	private static String footprint = "$Revision:   1.3.2.0  $";

	/**
	 * Passes nothing to the superclass, so with this constructor statement and connection hold
	 * whatever BaseResultSet gives them by default until something else sets them.
	 */
	public BaseResultSetForFailover() {
		super();
	}

	/**
	 * Hands all three arguments to the superclass unchanged. No pre-check or recovery runs during
	 * construction, so an SQLException from the superclass constructor reaches the caller
	 * directly.
	 */
	public BaseResultSetForFailover(BaseStatement statement, 
								BaseColumns columns, 
								BaseImplResultSet implResultSet) throws SQLException {
		super(statement, columns, implResultSet);
	}

	/**
	 * No recovery path here. An SQLException from the pre-check or from super.isClosed() reaches
	 * the caller as it is.
	 */
	public boolean isClosed() throws SQLException {
		statement.postFailoverExceptions();
		return super.isClosed();
	}
	
	/**
	 * The pre-check comes first, so if it throws, super.close() is never reached. Nothing catches
	 * a failure in super.close() either.
	 */
	public void close() throws SQLException {
		statement.postFailoverExceptions();
		super.close();
	}

	/**
	 * Delegates without recovery. Any SQLException from the pre-check or the superclass propagates
	 * unchanged.
	 */
	public boolean wasNull() throws SQLException {
		statement.postFailoverExceptions();
		return super.wasNull();
	}

	/**
	 * Shows the flow shared by the retrying getters below. For example, with getString(2): the
	 * first super.getString(2) throws e, doFailoverConnectAnyTime(e) returns true, and
	 * recoverAfterFailover(statement) runs. The second super.getString(2) then returns "abc",
	 * which is what the caller gets. The whole cycle happens at most once per call.
	 */
	public String getString(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		// The empty-string start value is never returned. Each path either assigns from a
		// superclass call or leaves by throwing.
		String returnValue = "";
		
		try {
			returnValue = super.getString(columnIndex);
		} catch (SQLException e) {
			// Only exceptions this check accepts lead to recovery. Any other exception is rethrown
			// unchanged in the else branch.
			if (connection.doFailoverConnectAnyTime(e)) {
				// Recovery must finish before the retry, which depends on the statement being
				// usable again. If recoverAfterFailover throws, its exception replaces e and the
				// retry never runs.
				connection.recoverAfterFailover(this.statement);	
				// The retry sits inside the catch block, outside the try, so a second failure
				// propagates to the caller instead of starting another recovery.
				returnValue = super.getString(columnIndex);
			} else {
				// Rethrowing the same object keeps the original message, SQL state and vendor code
				// for the caller.
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Same flow as the index form. Both attempts pass the same columnName, and the empty-string
	 * start value is likewise never returned.
	 */
	public String getString(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		String returnValue = "";
		
		try {
			returnValue = super.getString(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getString(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * returnValue has no initializer, yet this compiles. Java's definite-assignment rules see that
	 * each path assigns it or throws before the return.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue;
		try {
			returnValue = super.getBoolean(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBoolean(columnIndex);
			} else {
				throw e;
			}
		}
        return returnValue;
	}

	/**
	 * Name-based twin of getBoolean(int). The retry repeats the lookup by the same columnName once
	 * recovery has finished.
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue;
		try {
			returnValue = super.getBoolean(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBoolean(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * A byte read that fails with a failover-class exception is read once more after recovery.
	 * Whatever value the second superclass call yields is returned as is.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		byte returnValue;
		try {
			returnValue = super.getByte(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getByte(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Same single recover-and-retry cycle as getByte(int), keyed by column name. A non-failover
	 * exception is rethrown untouched.
	 */
	public byte getByte(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		byte returnValue;
		try {
			returnValue = super.getByte(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getByte(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

    /**
     * Narrow integer getter following the shared flow. Nothing from the failed first attempt is
     * kept, because that attempt produced no value.
     */
    public short getShort(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		short returnValue;
		try {
			returnValue = super.getShort(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getShort(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based short getter. A second failure after recovery escapes to the caller, since the
	 * retry is not guarded.
	 */
	public short getShort(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		short returnValue;
		try {
			returnValue = super.getShort(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getShort(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Worked case: getInt(3) fails, doFailoverConnectAnyTime accepts the exception, and recovery
	 * runs. The retry super.getInt(3) returns 42, which is returned. Had the check returned false,
	 * the caller would have received the first exception and no recovery would have run.
	 */
	public int getInt(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		int returnValue;
		try {
			returnValue = super.getInt(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getInt(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Same as getInt(int) but keyed by name. Both attempts pass the identical columnName.
	 */
	public int getInt(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		int returnValue;
		try {
			returnValue = super.getInt(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getInt(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Long getter with the shared flow. The primitive return value needs no initializer because
	 * each path assigns it or throws.
	 */
	public long getLong(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		long returnValue;
		try {
			returnValue = super.getLong(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getLong(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based long getter. A failure in recoverAfterFailover propagates in place of the
	 * original exception.
	 */
	public long getLong(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		long returnValue;
		try {
			returnValue = super.getLong(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getLong(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Float getter with one recover-and-retry cycle. The retry is issued only after recovery has
	 * returned normally.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		float returnValue;
		try {
			returnValue = super.getFloat(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getFloat(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based float getter with the same single retry.
	 */
	public float getFloat(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		float returnValue;
		try {
			returnValue = super.getFloat(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getFloat(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Double getter. The rules match getInt: one retry, and only for exceptions
	 * doFailoverConnectAnyTime accepts.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		double returnValue;
		try {
			returnValue = super.getDouble(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDouble(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based double getter using the shared flow.
	 */
	public double getDouble(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		double returnValue;
		try {
			returnValue = super.getDouble(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDouble(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The null start value is never returned by itself. A null result can only come from a
	 * superclass call that returned null.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		BigDecimal returnValue = null;
		try {
			returnValue = super.getBigDecimal(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBigDecimal(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based BigDecimal getter. As with the index form, the initial null is overwritten on
	 * every normal path.
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		BigDecimal returnValue = null;
		try {
			returnValue = super.getBigDecimal(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBigDecimal(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The scale argument is passed unchanged on both attempts. For example, getBigDecimal(4, 2)
	 * retries as getBigDecimal(4, 2).
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		statement.postFailoverExceptions();
		BigDecimal returnValue = null;
		try {
			returnValue = super.getBigDecimal(columnIndex, scale);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBigDecimal(columnIndex, scale);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Returns the array from whichever superclass call succeeded. A failed attempt yields no
	 * array, so the caller never sees a partial one from it.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		byte[] returnValue;
		try {
			returnValue = super.getBytes(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBytes(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based byte-array getter with the same single retry.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		byte[] returnValue;
		try {
			returnValue = super.getBytes(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBytes(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Unlike the name form further down, returnValue is declared without a start value here. Both
	 * forms compile because each path assigns or throws.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Date returnValue;
		try {
			returnValue = super.getDate(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDate(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Time getter using the shared flow. The null initializer is only a placeholder and is
	 * overwritten or bypassed by a throw.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Time returnValue = null;
		try {
			returnValue = super.getTime(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTime(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Timestamp getter with one recover-and-retry cycle for accepted exceptions.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Timestamp returnValue = null;
		try {
			returnValue = super.getTimestamp(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTimestamp(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Only a successful superclass call hands out a stream. After a retry, the caller reads from
	 * the stream returned by the second call.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getAsciiStream(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getAsciiStream(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Same stream handling as getAsciiStream. The first attempt's failure leaves nothing for the
	 * caller.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getUnicodeStream(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getUnicodeStream(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Binary stream getter. A failure after recovery is not caught again and reaches the caller.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getBinaryStream(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBinaryStream(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based scaled BigDecimal getter. Column name and scale are both reused unchanged on the
	 * retry.
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		statement.postFailoverExceptions();
		BigDecimal returnValue = null;
		try {
			returnValue = super.getBigDecimal(columnName, scale);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBigDecimal(columnName, scale);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based date getter using the shared flow.
	 */
	public Date getDate(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Date returnValue = null;
		try {
			returnValue = super.getDate(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDate(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based time getter using the shared flow.
	 */
	public Time getTime(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Time returnValue = null;
		try {
			returnValue = super.getTime(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTime(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based timestamp getter. Accepted exceptions trigger one recovery, and others are
	 * rethrown.
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Timestamp returnValue = null;
		try {
			returnValue = super.getTimestamp(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTimestamp(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based ASCII stream getter. The returned stream comes from the attempt that succeeded.
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getAsciiStream(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getAsciiStream(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Unicode stream getter with the same single retry.
	 */
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getUnicodeStream(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getUnicodeStream(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based binary stream getter with the same single retry.
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		InputStream returnValue = null;
		try {
			returnValue = super.getBinaryStream(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBinaryStream(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Warnings are read without recovery. An SQLException from the superclass propagates directly.
	 */
	public SQLWarning getWarnings() throws SQLException {
		statement.postFailoverExceptions();
		return super.getWarnings();
	}

	/**
	 * Clearing warnings has no recovery path either. The pre-check may throw before
	 * super.clearWarnings() is reached.
	 */
	public void clearWarnings() throws SQLException {
		statement.postFailoverExceptions();
		super.clearWarnings();
	}

	/**
	 * Unlike getWarnings, this getter goes through the recover-and-retry cycle. The null start
	 * value is never returned by itself.
	 */
	public String getCursorName() throws SQLException {
		statement.postFailoverExceptions();
		String returnValue = null;
		try {
			returnValue = super.getCursorName();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getCursorName();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Metadata is fetched without recovery. Failures reach the caller as thrown.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		statement.postFailoverExceptions();
		return super.getMetaData();
	}

	/**
	 * Generic getter with the shared flow. The same index is used on the retry.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Object returnValue = null;
		try {
			returnValue = super.getObject(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getObject(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based generic getter with one retry after accepted failures.
	 */
	public Object getObject(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Object returnValue = null;
		try {
			returnValue = super.getObject(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getObject(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * No recovery here. A failed column lookup is not retried, although the getters that take a
	 * column name do retry.
	 */
	public int findColumn(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		return super.findColumn(columnName);
	}

	/**
	 * Character stream getter. As with the byte streams, only the successful call's Reader is
	 * returned.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Reader returnValue = null;
		try {
			returnValue = super.getCharacterStream(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getCharacterStream(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Reader getter with the same single retry.
	 */
	public Reader getCharacterStream(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Reader returnValue = null;
		try {
			returnValue = super.getCharacterStream(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getCharacterStream(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Unlike previous, absolute and the other cursor moves below, next has no catch. An
	 * SQLException from super.next() reaches the caller without doFailoverConnectAnyTime or
	 * recoverAfterFailover being called.
	 */
	public boolean next() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue;
		returnValue = super.next();
		return returnValue;
	}

	/**
	 * The true start value is never returned; each path assigns or throws. The retry moves back
	 * one row from wherever the cursor stands once recovery has returned.
	 */
	public boolean previous() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.previous();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.previous();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The retry passes the same row number. Since the target is absolute, absolute(10) aims at row
	 * 10 on both attempts whatever position recovery leaves.
	 */
	public boolean absolute(int row) throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.absolute(row);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.absolute(row);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The retry applies the same offset to the cursor position that holds after
	 * recoverAfterFailover returns. For example, relative(3) from row 4 lands on row 7 only if
	 * recovery leaves the cursor on row 4.
	 */
	public boolean relative(int rows) throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.relative(rows);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.relative(rows);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Moves to the first row, retrying once after an accepted failure. The true start value is
	 * always overwritten or bypassed.
	 */
	public boolean first() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.first();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.first();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Moves to the last row, with the same single retry as first().
	 */
	public boolean last() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.last();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.last();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Void form of the shared flow. There is no value to carry, so a successful retry simply
	 * returns, and a rejected exception is rethrown.
	 */
	public void beforeFirst() throws SQLException {
		statement.postFailoverExceptions();
		try {
			super.beforeFirst();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				super.beforeFirst();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Void cursor move with the same single recover-and-retry cycle as beforeFirst.
	 */
	public void afterLast() throws SQLException {
		statement.postFailoverExceptions();
		try {
			super.afterLast();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				super.afterLast();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Position test that retries after recovery. Its answer reflects the cursor as it stands
	 * during the second superclass call.
	 */
	public boolean isFirst() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.isFirst();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.isFirst();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Same single retry as isFirst. The true start value is never what the caller gets on its own.
	 */
	public boolean isLast() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.isLast();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.isLast();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Position test with one retry after an accepted failure.
	 */
	public boolean isBeforeFirst() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.isBeforeFirst();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.isBeforeFirst();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Position test with one retry after an accepted failure. A rejected exception is rethrown as
	 * is.
	 */
	public boolean isAfterLast() throws SQLException {
		statement.postFailoverExceptions();
		boolean returnValue = true;
		try {
			returnValue = super.isAfterLast();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.isAfterLast();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The 0 start value is never returned by itself. The row number comes from whichever
	 * superclass call succeeded.
	 */
	public int getRow() throws SQLException {
		statement.postFailoverExceptions();
		int returnValue = 0;
		try {
			returnValue = super.getRow();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.getRow();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Has no public modifier, so it can be called only from classes in this package. It runs the
	 * pre-check and delegates without recovery.
	 */
	void setMaxFieldSize(int max) throws SQLException {
		statement.postFailoverExceptions();
		super.setMaxFieldSize(max);
	}

	/**
	 * Fetch settings are passed on without recovery. An SQLException from the superclass reaches
	 * the caller directly.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		statement.postFailoverExceptions();
		super.setFetchDirection(direction);
	}

	/**
	 * Reads the fetch direction with no retry.
	 */
	public int getFetchDirection() throws SQLException {
		statement.postFailoverExceptions();
		return super.getFetchDirection();
	}

	/**
	 * Passes the row count to the superclass unchanged, with no recovery path.
	 */
	public void setFetchSize(int rows) throws SQLException {
		statement.postFailoverExceptions();
		super.setFetchSize(rows);
	}

	/**
	 * Reads the fetch size with no retry.
	 */
	public int getFetchSize() throws SQLException {
		statement.postFailoverExceptions();
		return super.getFetchSize();
	}

	/**
	 * Result set type is read without recovery.
	 */
	public int getType() throws SQLException {
		statement.postFailoverExceptions();
		return super.getType();
	}

	/**
	 * Unlike getType and the fetch getters, concurrency is read through the recover-and-retry
	 * cycle. The 0 start value is never returned by itself.
	 */
	public int getConcurrency() throws SQLException {
		statement.postFailoverExceptions();
		int returnValue = 0;
		try {
			returnValue = super.getConcurrency();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getConcurrency();
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Row-status checks delegate without recovery, so a failure here propagates directly.
	 */
	public boolean rowUpdated() throws SQLException {
		statement.postFailoverExceptions();
		return super.rowUpdated();
	}

	/**
	 * Same pre-check-then-delegate form as rowUpdated.
	 */
	public boolean rowInserted() throws SQLException {
		statement.postFailoverExceptions();
		return super.rowInserted();
	}

	/**
	 * Same pre-check-then-delegate form as rowUpdated.
	 */
	public boolean rowDeleted() throws SQLException {
		statement.postFailoverExceptions();
		return super.rowDeleted();
	}

	/**
	 * Each index-based update method from here runs the pre-check and delegates, with no catch. A
	 * value that fails to be set is not set again after a failover, and the caller sees the
	 * superclass exception.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNull(columnIndex);
	}

	/**
	 * Passes the value through unchanged. There is no recovery if the superclass throws.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBoolean(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateDouble(columnIndex, x);
	}

	/**
	 * Object-valued updates such as this one hand the reference straight to the superclass.
	 * Whether it may be null is left to BaseResultSet.
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBigDecimal(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateTimestamp(columnIndex, x);
	}

	/**
	 * Stream and length are passed on unchanged. A failure leaves the stream in whatever state the
	 * superclass left it, with no retry.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream(columnIndex, x, length);
	}

	/**
	 * The scale argument travels unchanged to the superclass. There is no recovery path.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		statement.postFailoverExceptions();
		super.updateObject(columnIndex, x, scale);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateObject(columnIndex, x);
	}

	/**
	 * Name-based update methods from here mirror the index-based ones above: pre-check, delegate,
	 * and no catch.
	 */
	public void updateNull(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNull(columnName);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBoolean(columnName, x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateByte(columnName, x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateShort(columnName, x);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateInt(columnName, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateLong(columnName, x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateFloat(columnName, x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateDouble(columnName, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBigDecimal(columnName, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateString(columnName, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBytes(columnName, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateDate(columnName, x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateTime(columnName, x);
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateTimestamp(columnName, x);
	}

	/**
	 * The stream is handed over once. Nothing here reads or resets it if the superclass throws.
	 */
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream(columnName, x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream(columnName, x, length);
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream(columnName, reader, length);
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		statement.postFailoverExceptions();
		super.updateObject(columnName, x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateObject(columnName, x);
	}

	/**
	 * After a failover-class failure, the connection is recovered but the insert is not reissued.
	 * The original exception is then rethrown, so the caller learns that the attempt failed.
	 */
	public void insertRow() throws SQLException {
		statement.postFailoverExceptions();
		try {
			super.insertRow();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
			}
			// Reached on both branches, so insertRow never completes normally once
			// super.insertRow() has failed. If recoverAfterFailover throws instead, that exception
			// propagates in place of e.
			throw e;
		}
		// Reached only when super.insertRow() returned without throwing.
		return;
	}

	/**
	 * Same as insertRow. After recovery the update is not reissued, and the original exception is
	 * rethrown.
	 */
	public void updateRow() throws SQLException {
		statement.postFailoverExceptions();
		try {
			super.updateRow();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
			}
			// As in insertRow, e is rethrown whether or not recovery ran, so the caller must
			// decide whether to issue the update again.
			throw e;
		}
		return;
	}

	/**
	 * Unlike insertRow and updateRow, there is no catch at all. A failure in super.deleteRow()
	 * never triggers doFailoverConnectAnyTime or recoverAfterFailover.
	 */
	public void deleteRow() throws SQLException {
		statement.postFailoverExceptions();
		super.deleteRow();
	}

	/**
	 * Unlike insertRow and updateRow, a refresh is repeated after recovery, as the getters do. A
	 * second failure propagates unchanged.
	 */
	public void refreshRow() throws SQLException {
		statement.postFailoverExceptions();
		try {
			super.refreshRow();
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				super.refreshRow();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Pre-check and delegate only. Pending row changes are cancelled by the superclass, with no
	 * recovery if it throws.
	 */
	public void cancelRowUpdates() throws SQLException {
		statement.postFailoverExceptions();
		super.cancelRowUpdates();
	}

	/**
	 * Moves to the insert row without recovery, so a failure here reaches the caller directly.
	 */
	public void moveToInsertRow() throws SQLException {
		statement.postFailoverExceptions();
		super.moveToInsertRow();
	}

	/**
	 * Returns from the insert row without recovery.
	 */
	public void moveToCurrentRow() throws SQLException {
		statement.postFailoverExceptions();
		super.moveToCurrentRow();
	}

	/**
	 * Returns whatever the superclass reports. This can differ from the statement field the
	 * pre-check uses only if BaseResultSet makes it so.
	 */
	public Statement getStatement() throws SQLException {
		statement.postFailoverExceptions();
		return super.getStatement();
	}

	/**
	 * The same map is passed on both attempts, so any type mappings apply equally to the retry.
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		statement.postFailoverExceptions();
		Object returnValue = null;
		try {
			returnValue = super.getObject(columnIndex, map);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getObject(columnIndex, map);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Ref getter with the shared single retry.
	 */
	public Ref getRef(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Ref returnValue = null;
		try {
			returnValue = super.getRef(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getRef(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Blob getter. After a retry, the Blob returned is the one from the second superclass call.
	 */
	public Blob getBlob(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Blob returnValue = null;
		try {
			returnValue = super.getBlob(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBlob(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Clob getter with the same single retry as getBlob.
	 */
	public Clob getClob(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Clob returnValue = null;
		try {
			returnValue = super.getClob(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getClob(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Array getter with one recover-and-retry cycle.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Array returnValue = null;
		try {
			returnValue = super.getArray(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getArray(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based getter with a type map. Column name and map are reused on the retry.
	 */
	public Object getObject(String columnName, Map map) throws SQLException {
		statement.postFailoverExceptions();
		Object returnValue = null;
		try {
			returnValue = super.getObject(columnName, map);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getObject(columnName, map);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Ref getter using the shared flow.
	 */
	public Ref getRef(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Ref returnValue = null;
		try {
			returnValue = super.getRef(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getRef(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Blob getter using the shared flow.
	 */
	public Blob getBlob(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Blob returnValue = null;
		try {
			returnValue = super.getBlob(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getBlob(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Clob getter using the shared flow.
	 */
	public Clob getClob(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Clob returnValue = null;
		try {
			returnValue = super.getClob(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getClob(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based Array getter using the shared flow.
	 */
	public Array getArray(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Array returnValue = null;
		try {
			returnValue = super.getArray(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getArray(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * The same Calendar object is passed on both attempts. Any change the first, failed call made
	 * to it is still present when the retry runs.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Date returnValue = null;
		try {
			returnValue = super.getDate(columnIndex, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDate(columnIndex, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based date getter with a Calendar, retried with the same Calendar.
	 */
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Date returnValue = null;
		try {
			returnValue = super.getDate(columnName, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getDate(columnName, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Time getter with a Calendar. Index and Calendar are reused unchanged on the retry.
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Time returnValue = null;
		try {
			returnValue = super.getTime(columnIndex, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTime(columnIndex, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based time getter with a Calendar, retried with the same Calendar.
	 */
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Time returnValue = null;
		try {
			returnValue = super.getTime(columnName, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTime(columnName, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Timestamp getter with a Calendar, following the shared single-retry flow.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Timestamp returnValue = null;
		try {
			returnValue = super.getTimestamp(columnIndex, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTimestamp(columnIndex, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based timestamp getter with a Calendar. A second failure after recovery is not caught.
	 */
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		statement.postFailoverExceptions();
		Timestamp returnValue = null;
		try {
			returnValue = super.getTimestamp(columnName, cal);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getTimestamp(columnName, cal);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * URL getter with one recover-and-retry cycle. The null start value is never returned by
	 * itself.
	 */
	public URL getURL(int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		URL returnValue = null;
		try {
			returnValue = super.getURL(columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getURL(columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Name-based URL getter using the shared flow.
	 */
	public URL getURL(String columnName) throws SQLException {
		statement.postFailoverExceptions();
		URL returnValue = null;
		try {
			returnValue = super.getURL(columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);
				returnValue = super.getURL(columnName);
			} else {
				throw e;
			}
		}
		return returnValue;
	}

	/**
	 * Ref, Blob, Clob and Array updates here only run the pre-check before delegating. No failure
	 * is retried.
	 */
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateRef(columnIndex, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateRef(columnName, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob(columnName, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob(columnIndex, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob(columnName, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateArray(columnIndex, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateArray(columnName, x);
	}

	/**
	 * Holdability is read without recovery.
	 */
	public int getHoldability() throws SQLException {
		statement.postFailoverExceptions();
		return super.getHoldability();
	}

    /**
     * National-character Reader getter. It retries once after an accepted failure and returns the
     * Reader from the successful call.
     */
    public Reader getNCharacterStream (int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		Reader returnValue = null;
		
		try {
			returnValue = super.getNCharacterStream (columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.getNCharacterStream (columnIndex);
			} else {
				throw e;
			}
		}
		return returnValue;
    }

    /**
     * Name-based form of getNCharacterStream with the same single retry.
     */
    public Reader getNCharacterStream (String columnName) throws SQLException {
		statement.postFailoverExceptions();
		Reader returnValue = null;
		
		try {
			returnValue = super.getNCharacterStream (columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.getNCharacterStream (columnName);
			} else {
				throw e;
			}
		}	
		return returnValue;
    }


    /**
     * The null start value is never returned by itself. The string comes from whichever superclass
     * call succeeded.
     */
    public String getNString (int columnIndex) throws SQLException {
		statement.postFailoverExceptions();
		String returnValue = null;
		
		try {
			returnValue = super.getNString (columnIndex);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.getNString (columnIndex);
			} else {
				throw e;
			}
		}	
		return returnValue;
    }

    /**
     * Name-based national-character string getter with the same single retry.
     */
    public String getNString (String columnName) throws SQLException {
		statement.postFailoverExceptions();
		String returnValue = null;
		
		try {
			returnValue = super.getNString (columnName);
		} catch (SQLException e) {
			if (connection.doFailoverConnectAnyTime(e)) {
				connection.recoverAfterFailover(this.statement);	
				returnValue = super.getNString (columnName);
			} else {
				throw e;
			}
		}	
		return returnValue;
    }


    /**
     * Stream updates without a length, like the length-taking forms above, pass the stream once to
     * the superclass. Nothing here retries after a failure.
     */
    public void updateAsciiStream (int columnIndex, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream (columnIndex, x);
    }

    public void updateAsciiStream (String columnName, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream (columnName, x);
    }


    /**
     * The long length is passed through unchanged. There is no narrowing to int here, unlike the
     * int-length overloads above, which take int from the caller.
     */
    public void updateAsciiStream (int columnIndex, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream (columnIndex, x, length);
    }



    public void updateAsciiStream (String columnName, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateAsciiStream (columnName, x, length);
    }


    public void updateBinaryStream (int columnIndex, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream (columnIndex, x);
    }

    public void updateBinaryStream (String columnName, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream (columnName, x);
    }

    public void updateBinaryStream (int columnIndex, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream (columnIndex, x, length);
    }

    public void updateBinaryStream (String columnName, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBinaryStream (columnName, x, length);
    }


    /**
     * Blob content is supplied as a stream and handed over once. A superclass failure propagates
     * without recovery.
     */
    public void updateBlob (int columnIndex, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob (columnIndex, x);
    }


    public void updateBlob (String columnName, java.io.InputStream x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob (columnName, x);
    }


    public void updateBlob (int columnIndex, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob (columnIndex, x, length);
    }


    public void updateBlob (String columnName, java.io.InputStream x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateBlob (columnName, x, length);
    }


    /**
     * Reader-based updates follow the same pre-check-then-delegate form, with no catch.
     */
    public void updateCharacterStream (int columnIndex, Reader x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream (columnIndex, x);
    }


    public void updateCharacterStream (String columnName, Reader reader) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream (columnName, reader);
    }


    public void updateCharacterStream (int columnIndex, Reader x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream (columnIndex, x, length);
    }


    public void updateCharacterStream (String columnName, Reader reader, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateCharacterStream (columnName, reader, length);
    }


    public void updateClob (int columnIndex, Reader x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob (columnIndex, x);
    }


    public void updateClob (String columnName, Reader reader) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob (columnName, reader);
    }

    public void updateClob (int columnIndex, Reader x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob (columnIndex, x, length);
    }

    public void updateClob (String columnName, Reader reader, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateClob (columnName, reader, length);
    }

    /**
     * National-character stream updates from here to the end of the class only run the pre-check
     * and delegate. No failover recovery applies to them.
     */
    public void updateNCharacterStream (int columnIndex, Reader x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNCharacterStream (columnIndex, x);
    }

    public void updateNCharacterStream (String columnName, Reader reader) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNCharacterStream (columnName, reader);
    }


    public void updateNCharacterStream (int columnIndex, Reader x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNCharacterStream (columnIndex, x, length);
    }

    public void updateNCharacterStream (String columnName, Reader reader, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNCharacterStream (columnName, reader, length);
    }

    public void updateNClob (int columnIndex, Reader x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNClob (columnIndex, x);
    }


    public void updateNClob (String columnName, Reader reader) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNClob (columnName, reader);
    }


    public void updateNClob (int columnIndex, Reader x, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNClob (columnIndex, x, length);
    }

    public void updateNClob (String columnName, Reader reader, long length) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNClob (columnName, reader, length);
    }

    /**
     * Final update forms pass the string straight to the superclass. As with every update method
     * here, a failure reaches the caller with no retry.
     */
    public void updateNString (int columnIndex, String x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNString (columnIndex, x);
    }


    public void updateNString (String columnName, String x) throws SQLException {
		statement.postFailoverExceptions();
		super.updateNString (columnName, x);
    }

}
