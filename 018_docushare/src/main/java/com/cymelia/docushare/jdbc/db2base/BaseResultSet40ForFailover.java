/*
 * Adds a failover layer over BaseResultSet40 by overriding its JDBC result-set methods and
 * delegating each one to super. Each override shown first calls
 * statement.postFailoverExceptions(), so that check runs before any work on the row data or
 * cursor. Most column getters and cursor moves, plus refreshRow, catch the SQLException from super
 * and pass it to connection.doFailoverConnectAnyTime. If that returns true, they run
 * connection.recoverAfterFailover(statement) and repeat the same super call once; if it returns
 * false, they rethrow the original exception. insertRow and updateRow recover but rethrow either
 * way. The rest, including next, close, deleteRow and every update setter, delegate with no catch,
 * so their exceptions reach the caller unchanged.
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
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declares no connection or statement of its own: this.statement and this.connection come from
 * BaseResultSet40 and are read at call time by every override. If statement is null, each method
 * here throws NullPointerException on its first line, before super is reached.
 */
public class BaseResultSet40ForFailover extends BaseResultSet40{
	private static String footprint = "$Revision:   1.4.2.0  $";
	
	/**
	 * Even this status query goes through postFailoverExceptions first, so anything that call
	 * throws reaches the caller before isClosed is answered. super.isClosed() itself is not
	 * wrapped in a catch.
	 */
	public boolean isClosed() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.isClosed(); }

	/**
	 * close delegates without a catch. If super.close() fails, the exception goes straight up and
	 * recoverAfterFailover is never invoked for it.
	 */
	public void close() throws SQLException {
		this.statement.postFailoverExceptions();
		super.close(); }

	/**
	 * wasNull reports on the last column super read. After a getter has recovered and retried, the
	 * last read is the retried one, so wasNull describes the value that was actually returned.
	 */
	public boolean wasNull() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.wasNull(); }

	/**
	 * Template for the retrying getters that follow. super is called once, and on SQLException
	 * doFailoverConnectAnyTime(sqe) decides: false rethrows that same sqe, true runs
	 * recoverAfterFailover(statement) and calls super.getString again with the same index. The
	 * second call sits outside the try, so a second failure propagates directly and is not offered
	 * to doFailoverConnectAnyTime again. Example: getString(2) fails, the check returns true,
	 * recovery runs, and the retry returns "abc", which is returned.
	 */
	public String getString(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		// The empty-string start value is never returned: every path either assigns the result of
		// super or throws.
		String s = "";
		try {
			s = super.getString(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				// Recovery is given the inherited statement and finishes before the repeated read,
				// so the retry runs against whatever state recoverAfterFailover leaves behind. If
				// recoverAfterFailover itself throws, that exception replaces sqe and no retry
				// happens.
				this.connection.recoverAfterFailover(statement);
				s = super.getString(columnIndex); } }
		return s; }

	/**
	 * Same flow as getString(int), keyed by column label. The label is passed unchanged to both
	 * the first attempt and the retry.
	 */
	public String getString(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		String s = "";
		try {
			s = super.getString(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				s = super.getString(columnName); } }
		return s; }

	/**
	 * The primitive local stays unassigned until super returns. Java's definite-assignment rule
	 * accepts this because every catch path either throws or assigns through the retry.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		boolean b;
		try {
			b = super.getBoolean(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getBoolean(columnIndex); } }
		return b; }

	/**
	 * Label-keyed form of getBoolean. A false returned by super is ordinary data, not a failure,
	 * and does not trigger recovery; only a thrown SQLException does.
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		boolean b;
		try {
			b = super.getBoolean(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getBoolean(columnName); } }
		return b; }

	/**
	 * Byte getter with the same single retry. The index given by the caller is reused as-is after
	 * recovery.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		byte b;
		try {
			b = super.getByte(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getByte(columnIndex); } }
		return b; }

	/**
	 * Same single-retry shape as getByte(int), keyed by label.
	 */
	public byte getByte(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		byte b;
		try {
			b = super.getByte(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getByte(columnName); } }
		return b; }

	/**
	 * Short getter. The retry is the only second attempt; there is no loop, so at most two super
	 * calls are made per invocation.
	 */
	public short getShort(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		short s;
		try {
			s = super.getShort(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				s = super.getShort(columnIndex); } }
		return s; }

	/**
	 * Label form of getShort, with the same at-most-two-attempts rule.
	 */
	public short getShort(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		short s;
		try {
			s = super.getShort(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				s = super.getShort(columnName); } }
		return s; }

	/**
	 * Example of the refusal path: the first super.getInt(1) throws and doFailoverConnectAnyTime
	 * returns false. That same exception object reaches the caller, no value is returned, and
	 * recoverAfterFailover is not called.
	 */
	public int getInt(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		int i;
		try {
			i = super.getInt(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				i = super.getInt(columnIndex); } }
		return i; }

	/**
	 * Label form of getInt. Any SQLException super throws, including one for an unknown label, is
	 * first offered to doFailoverConnectAnyTime; only its answer decides between rethrow and
	 * recovery.
	 */
	public int getInt(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		int i;
		try {
			i = super.getInt(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				i = super.getInt(columnName); } }
		return i; }

	/**
	 * A zero returned by super is passed back as is. In JDBC a SQL NULL also reads as 0 here, and
	 * wasNull is the way to tell the two apart.
	 */
	public long getLong(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		long l;
		try {
			l = super.getLong(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				l = super.getLong(columnIndex); } }
		return l; }

	/**
	 * Label form of getLong with the same catch, recover and retry-once sequence.
	 */
	public long getLong(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		long l;
		try {
			l = super.getLong(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				l = super.getLong(columnName); } }
		return l; }

	/**
	 * Float getter with the same recovery sequence. The value is returned exactly as the
	 * successful super call produced it.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		float f;
		try {
			f = super.getFloat(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				f = super.getFloat(columnIndex); } }
		return f; }

	/**
	 * Label-keyed float read. A failure on the retried call propagates without a second recovery.
	 */
	public float getFloat(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		float f;
		try {
			f = super.getFloat(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				f = super.getFloat(columnName); } }
		return f; }

	/**
	 * Double getter following the getInt pattern.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		double d;
		try {
			d = super.getDouble(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				d = super.getDouble(columnIndex); } }
		return d; }

	/**
	 * Label-keyed double read, same single retry.
	 */
	public double getDouble(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		double d;
		try {
			d = super.getDouble(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				d = super.getDouble(columnName); } }
		return d; }

	/**
	 * Object-returning getters start their local at null. As with the primitives, null is returned
	 * only when super itself returns null, for example for a SQL NULL column.
	 */
	public BigDecimal getBigDecimal(int columnIndex)
			throws SQLException {
		this.statement.postFailoverExceptions();
		BigDecimal bd = null;
		try {
			bd = super.getBigDecimal(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bd = super.getBigDecimal(columnIndex); } }
		return bd; }

	/**
	 * Label form of getBigDecimal. A null result from super is not a failure and causes no
	 * recovery.
	 */
	public BigDecimal getBigDecimal(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		BigDecimal bd = null;
		try {
			bd = super.getBigDecimal(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bd = super.getBigDecimal(columnName); } }
		return bd; }

	/**
	 * Both arguments, the index and the scale, are forwarded unchanged to the first attempt and to
	 * the retry.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		this.statement.postFailoverExceptions();
		BigDecimal bd = null;
		try {
			bd = super.getBigDecimal(columnIndex, scale);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bd = super.getBigDecimal(columnIndex, scale); } }
		return bd; }

	/**
	 * A null array from super, such as for a SQL NULL column, passes through unchanged. Only an
	 * exception leads to doFailoverConnectAnyTime.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		byte bt[];
		try {
			bt = super.getBytes(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bt = super.getBytes(columnIndex); } }
		return bt; }

	/**
	 * Label form of getBytes. The returned array is whatever the successful super call gave back.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		byte bt[];
		try {
			bt = super.getBytes(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bt = super.getBytes(columnName); } }
		return bt; }

	/**
	 * Written with the qualified java.sql.Date. The import of java.sql.Date makes the short name
	 * refer to the same type.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		java.sql.Date date;
		try {
			date = super.getDate(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				date = super.getDate(columnIndex); } }
		return date; }

	/**
	 * Time getter with the standard single retry after recovery.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		Time tme = null;
		try {
			tme = super.getTime(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				tme = super.getTime(columnIndex); } }
		return tme; }

	/**
	 * Timestamp getter. The retried value is whatever super reads after recoverAfterFailover has
	 * run.
	 */
	public Timestamp getTimestamp(int columnIndex)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Timestamp ts = null;
		try {
			ts = super.getTimestamp(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ts = super.getTimestamp(columnIndex); } }
		return ts; }

	/**
	 * Only obtaining the stream is covered by the retry. Bytes are read from the returned
	 * InputStream later, outside this method, so a failure while reading them gets no recovery
	 * here.
	 */
	public InputStream getAsciiStream(int columnIndex)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getAsciiStream(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getAsciiStream(columnIndex); } }
		return is; }

	/**
	 * Same as getAsciiStream. The failed first call produced no stream, so the stream from the
	 * retried super call is the only one the caller can receive.
	 */
	public InputStream getUnicodeStream(int columnIndex)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getUnicodeStream(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getUnicodeStream(columnIndex); } }
		return is; }

	/**
	 * Binary stream getter. As with the other streams, only the call that produces the stream is
	 * protected, not reading from it.
	 */
	public InputStream getBinaryStream(int columnIndex)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getBinaryStream(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getBinaryStream(columnIndex); } }
		return is; }

	/**
	 * Label and scale are both reused unchanged by the retry.
	 */
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		this.statement.postFailoverExceptions();
		BigDecimal bd = null;
		try {
			bd = super.getBigDecimal(columnName, scale);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				bd = super.getBigDecimal(columnName, scale); } }
		return bd; }

	/**
	 * The null start value makes no difference: it is always overwritten by super or the method
	 * throws.
	 */
	public java.sql.Date getDate(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		java.sql.Date date = null;
		try {
			date = super.getDate(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				date = super.getDate(columnName); } }
		return date; }

	/**
	 * Label form of getTime with the same recovery sequence.
	 */
	public Time getTime(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		Time tme = null;
		try {
			tme = super.getTime(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				tme = super.getTime(columnName); } }
		return tme; }

	/**
	 * Label form of getTimestamp. A second failure after recovery propagates as the retry's own
	 * exception, not the first sqe.
	 */
	public Timestamp getTimestamp(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Timestamp ts = null;
		try {
			ts = super.getTimestamp(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ts = super.getTimestamp(columnName); } }
		return ts; }

	/**
	 * Label form of getAsciiStream. Reads from the returned stream are outside this retry.
	 */
	public InputStream getAsciiStream(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getAsciiStream(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getAsciiStream(columnName); } }
		return is; }

	/**
	 * Label form of getUnicodeStream, with the same guarded acquisition and unguarded reading.
	 */
	public InputStream getUnicodeStream(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getUnicodeStream(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getUnicodeStream(columnName); } }
		return is; }

	/**
	 * Label form of getBinaryStream, same shape as the index form.
	 */
	public InputStream getBinaryStream(String columnName)
			throws SQLException {
		this.statement.postFailoverExceptions();
		InputStream is = null;
		try {
			is = super.getBinaryStream(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				is = super.getBinaryStream(columnName); } }
		return is; }

	/**
	 * getWarnings and clearWarnings run only the postFailoverExceptions check and delegate. A
	 * failure in either is not passed to doFailoverConnectAnyTime.
	 */
	public SQLWarning getWarnings() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getWarnings(); }

	public void clearWarnings() throws SQLException {
		this.statement.postFailoverExceptions();
		super.clearWarnings(); }

	/**
	 * The cursor name is retried like a column value, and the caller receives the name super gives
	 * on the retried call.
	 */
	public String getCursorName() throws SQLException {
		this.statement.postFailoverExceptions();
		String name = null;
		try {
			name = super.getCursorName();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				name = super.getCursorName(); } }
		return name; }

	/**
	 * Metadata is fetched with no retry, so a caller that needs it after a failure must handle the
	 * SQLException itself.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getMetaData(); }

	/**
	 * Generic getter. The returned object's type comes from super, and the retry may return a new
	 * object rather than one from the failed attempt.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		Object ret = null;
		try {
			ret = super.getObject(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ret = super.getObject(columnIndex); } }
		return ret; }

	/**
	 * Label form of getObject with the same single retry.
	 */
	public Object getObject(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		Object ret = null;
		try {
			ret = super.getObject(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ret = super.getObject(columnName); } }
		return ret; }

	/**
	 * Maps a label to an index through super with no catch. An unknown label reaches the caller as
	 * the original SQLException.
	 */
	public int findColumn(String columnName) 
		throws SQLException {
		this.statement.postFailoverExceptions();
		return super.findColumn(columnName); }

	/**
	 * Character stream getter. As with the InputStream getters, only acquiring the Reader is
	 * retried; reading from it happens outside.
	 */
	public Reader getCharacterStream(int columnIndex) 
		throws SQLException {
		this.statement.postFailoverExceptions();
		Reader reader = null;
		try {
			reader = super.getCharacterStream(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				reader = super.getCharacterStream(columnIndex); } }
		return reader; }

	/**
	 * Label form of getCharacterStream, same guarded acquisition.
	 */
	public Reader getCharacterStream(String columnName) 
		throws SQLException {
		this.statement.postFailoverExceptions();
		Reader reader = null;
		try {
			reader = super.getCharacterStream(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				reader = super.getCharacterStream(columnName); } }
		return reader; }

	/**
	 * next is not retried. A failure while advancing propagates, and doFailoverConnectAnyTime is
	 * never consulted for it, unlike previous, absolute, relative, first and last below.
	 */
	public boolean next() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.next(); }

	/**
	 * After an accepted recovery, previous is issued a second time. It moves from wherever the
	 * cursor stands after recoverAfterFailover, and its boolean (true when it lands on a row)
	 * comes from that second call.
	 */
	public boolean previous() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean ret;
		try {
			ret = super.previous();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ret = super.previous(); } }
		return ret; }

	/**
	 * absolute is repeated with the same position, so the retry targets the same row number
	 * wherever recovery left the cursor. Example: absolute(5) fails, recovery runs, and the retry
	 * lands on row 5 and returns true if the set has a fifth row.
	 */
	public boolean absolute(int position)
			throws SQLException {
		this.statement.postFailoverExceptions();
		boolean b = true;
		try {
			b = super.absolute(position);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.absolute(position); } }
		return b; }

	/**
	 * Unlike absolute, relative takes an offset: the retry moves row rows from the position left
	 * after recoverAfterFailover. Example: with the cursor on row 3, relative(2) fails. If
	 * recovery leaves the cursor on row 3, the retry lands on row 5; any other starting row shifts
	 * the result by the same amount.
	 */
	public boolean relative(int row) throws SQLException {
		this.statement.postFailoverExceptions();
		// The initial true never leaves the method: it is overwritten by super or the method
		// throws.
		boolean b = true;
		try {
			b = super.relative(row);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.relative(row); } }
		return b; }

	/**
	 * first, like absolute, targets a fixed place in the set, so repeating it after recovery does
	 * not depend on where the cursor stood.
	 */
	public boolean first() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.first();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.first(); } }
		return b; }

	/**
	 * last also targets a fixed end of the set. The boolean returned is the one from the
	 * successful attempt.
	 */
	public boolean last() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.last();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.last(); } }
		return b; }
	
	/**
	 * Void movers retry the same way. With no value to carry, success means the second super call
	 * returned without throwing.
	 */
	public void beforeFirst() throws SQLException {
		this.statement.postFailoverExceptions();
		try {
			super.beforeFirst();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				super.beforeFirst(); } } }

	/**
	 * afterLast follows beforeFirst: one retry after accepted recovery, and no result value.
	 */
	public void afterLast() throws SQLException {
		this.statement.postFailoverExceptions();
		try {
			super.afterLast();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				super.afterLast(); } } }

	/**
	 * Position queries are retried too. After recovery they report the cursor state seen by the
	 * retried call.
	 */
	public boolean isFirst() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.isFirst();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.isFirst(); } }
		return b; }

	/**
	 * isLast uses the same single retry; its answer comes from the successful super call.
	 */
	public boolean isLast() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.isLast();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.isLast(); } }
		return b; }

	/**
	 * isBeforeFirst is retried after an accepted recovery, like isFirst.
	 */
	public boolean isBeforeFirst() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.isBeforeFirst();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.isBeforeFirst(); } }
		return b; }

	/**
	 * isAfterLast uses the same retry shape as the other position queries.
	 */
	public boolean isAfterLast() throws SQLException {
		this.statement.postFailoverExceptions();
		int position = 1;
		boolean b;
		try {
			b = super.isAfterLast();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.isAfterLast(); } }
		return b; }

	/**
	 * getRow returns super's current row number, which JDBC defines as 0 when there is no current
	 * row. It is retried like the position queries.
	 */
	public int getRow() throws SQLException {
		this.statement.postFailoverExceptions();
		int row;
		try {
			row = super.getRow();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				row = super.getRow(); } }
		return row; }

	/**
	 * Package-private rather than public, so only code in this package can call this override. It
	 * delegates with no retry.
	 */
	void setMaxFieldSize(int max)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.setMaxFieldSize(max); }

	/**
	 * Fetch settings go straight to super. A rejected direction or size reaches the caller as the
	 * original SQLException.
	 */
	public void setFetchDirection(int direction)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.setFetchDirection(direction); }

	public int getFetchDirection() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getFetchDirection(); }

	/**
	 * setFetchSize forwards rows unchanged; no range check is made in this class.
	 */
	public void setFetchSize(int rows) throws SQLException {
		this.statement.postFailoverExceptions();
		super.setFetchSize(rows); }

	public int getFetchSize() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getFetchSize(); }

	/**
	 * getType delegates with no catch, unlike getConcurrency below.
	 */
	public int getType() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getType(); }

	/**
	 * Concurrency is one of the few attribute getters that is retried. getType, getFetchSize,
	 * getFetchDirection and getHoldability delegate without a catch.
	 */
	public int getConcurrency() throws SQLException {
		this.statement.postFailoverExceptions();
		int concurrency;
		try {
			concurrency = super.getConcurrency();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				concurrency = super.getConcurrency(); } }
		return concurrency; }

	/**
	 * rowUpdated, rowInserted and rowDeleted only run the postFailoverExceptions check and
	 * delegate. Their answers come straight from super.
	 */
	public boolean rowUpdated() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.rowUpdated(); }

	public boolean rowInserted() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.rowInserted(); }

	public boolean rowDeleted() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.rowDeleted(); }

	/**
	 * The update setters below share one shape: postFailoverExceptions, then super, with no catch.
	 * A failure while staging a column value is never handed to doFailoverConnectAnyTime, and
	 * nothing in this class replays staged values after a recovery.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNull(columnIndex); }

	public void updateBoolean(int columnIndex, boolean x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBoolean(columnIndex, x); }

	public void updateByte(int columnIndex, byte x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateByte(columnIndex, x); }

	public void updateShort(int columnIndex, short x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateShort(columnIndex, x); }

	public void updateInt(int columnIndex, int x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateInt(columnIndex, x); }

	public void updateLong(int columnIndex, long x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateLong(columnIndex, x); }

	public void updateFloat(int columnIndex, float x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateFloat(columnIndex, x); }

	public void updateDouble(int columnIndex, double x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateDouble(columnIndex, x); }

	/**
	 * The BigDecimal value is forwarded as given, including null, and super decides how to treat
	 * it.
	 */
	public void updateBigDecimal(int columnIndex,
			BigDecimal x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBigDecimal(columnIndex, x); }

	public void updateString(int columnIndex, String x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateString(columnIndex, x); }

	public void updateBytes(int columnIndex, byte x[])
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBytes(columnIndex, x); }

	public void updateDate(int columnIndex, java.sql.Date x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateDate(columnIndex, x); }

	public void updateTime(int columnIndex, Time x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateTime(columnIndex, x); }

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateTimestamp(columnIndex, x); }

	/**
	 * length is forwarded as given; this class does not compare it with the stream's real size.
	 */
	public void updateAsciiStream(int columnIndex,
			InputStream x, int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnIndex, x, length); }

	public void updateBinaryStream(int columnIndex,
			InputStream x, int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnIndex, x, length); }

	public void updateCharacterStream(int columnIndex,
			Reader x, int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnIndex, x, length); }

	/**
	 * The scale argument is passed through unchanged, together with the object.
	 */
	public void updateObject(int columnIndex, Object x,
			int scale) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateObject(columnIndex, x, scale); }

	public void updateObject(int columnIndex, Object x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateObject(columnIndex, x); }

	/**
	 * Label-keyed setters mirror the index-keyed ones above and likewise have no retry.
	 */
	public void updateNull(String columnName) 
		throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNull(columnName); }

	public void updateBoolean(String columnName, boolean x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBoolean(columnName, x); }

	public void updateByte(String columnName, byte x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateByte(columnName, x); }

	public void updateShort(String columnName, short x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateShort(columnName, x); }

	public void updateInt(String columnName, int x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateInt(columnName, x); }

	public void updateLong(String columnName, long x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateLong(columnName, x); }

	public void updateFloat(String columnName, float x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateFloat(columnName, x); }

	public void updateDouble(String columnName, double x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateDouble(columnName, x); }

	public void updateBigDecimal(String columnName,
			BigDecimal x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBigDecimal(columnName, x); }

	public void updateString(String columnName, String x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateString(columnName, x); }

	public void updateBytes(String columnName, byte x[])
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBytes(columnName, x); }

	public void updateDate(String columnName, java.sql.Date x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateDate(columnName, x); }

	public void updateTime(String columnName, Time x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateTime(columnName, x); }

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateTimestamp(columnName, x); }

	/**
	 * Label-keyed stream setter with int length; delegation only, as for the index form.
	 */
	public void updateAsciiStream(String columnName,
			InputStream x, int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnName, x, length); }

	public void updateBinaryStream(String columnName,
			InputStream x, int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnName, x, length); }

	public void updateCharacterStream(String columnName, Reader x,
			int length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnName, x, length); }

	public void updateObject(String columnName, Object x,
			int scale) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateObject(columnName, x, scale); }

	public void updateObject(String columnName, Object x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateObject(columnName, x); }

	/**
	 * After a failover is accepted, recoverAfterFailover runs and the original exception is
	 * rethrown without calling super.insertRow() a second time.
	 */
	public void insertRow() throws SQLException {
		this.statement.postFailoverExceptions();
		try {
			super.insertRow();
		} catch (SQLException sqe) {
			// The rethrow sits outside the if, so it runs whether doFailoverConnectAnyTime returns
			// true or false. The only difference between the two outcomes is whether
			// recoverAfterFailover runs first.
			if (this.connection.doFailoverConnectAnyTime(sqe)) {
				this.connection.recoverAfterFailover(statement); }
			throw sqe; } }

	/**
	 * As with insertRow, an accepted failover ends in recovery and a rethrow. No second
	 * super.updateRow() call is made, and the caller receives the original exception.
	 */
	public void updateRow() throws SQLException {
		this.statement.postFailoverExceptions();
		try {
			super.updateRow();
		} catch (SQLException sqe) {
			// With a false answer, sqe is thrown at once. With true, recoverAfterFailover must
			// return normally for sqe to be thrown; otherwise its own exception replaces sqe.
			if (this.connection.doFailoverConnectAnyTime(sqe)) {
				this.connection.recoverAfterFailover(statement); }
			throw sqe; } }

	/**
	 * deleteRow, unlike insertRow and updateRow, has no catch at all, so recoverAfterFailover
	 * never runs for a failed delete.
	 */
	public void deleteRow() throws SQLException {
		this.statement.postFailoverExceptions();
		super.deleteRow(); }

	/**
	 * Of the row operations insert, update, delete and refresh, only refreshRow repeats the call
	 * after recovery. A refresh rereads the current row, so a second call does not add or change
	 * rows.
	 */
	public void refreshRow() throws SQLException {
		this.statement.postFailoverExceptions();
		try {
			super.refreshRow();
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				super.refreshRow(); } } }

	/**
	 * cancelRowUpdates delegates directly. Discarding staged changes gets no recovery attempt.
	 */
	public void cancelRowUpdates() throws SQLException {
		this.statement.postFailoverExceptions();
		super.cancelRowUpdates(); }

	/**
	 * Insert-row navigation delegates directly, so moveToInsertRow, the update setters and
	 * insertRow have no retry at any step. The only recovery attempt is the one inside insertRow.
	 */
	public void moveToInsertRow() throws SQLException {
		this.statement.postFailoverExceptions();
		super.moveToInsertRow(); }

	public void moveToCurrentRow() throws SQLException {
		this.statement.postFailoverExceptions();
		super.moveToCurrentRow(); }

	/**
	 * Returns whatever statement super holds, after the usual postFailoverExceptions check.
	 */
	public Statement getStatement() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getStatement(); }

	/**
	 * map is a raw Map, passed unchanged to both the first call and the retry.
	 */
	public Object getObject(int i, Map map)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Object ret = null;
		try {
			ret = super.getObject(i, map);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ret = super.getObject(i, map); } }
		return ret; }

	/**
	 * Ref getter by index, with the same single retry after recovery.
	 */
	public Ref getRef(int i) throws SQLException {
		this.statement.postFailoverExceptions();
		Ref ref = null;
		try {
			ref = super.getRef(i);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ref = super.getRef(i); } }
		return ref; }

	/**
	 * A Blob returned after recovery comes from the retried call. Later reads go through the Blob
	 * itself and are not covered by this method's retry.
	 */
	public Blob getBlob(int i) throws SQLException {
		this.statement.postFailoverExceptions();
		Blob b = null;
		try {
			b = super.getBlob(i);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getBlob(i); } }
		return b; }

	/**
	 * Clob getter. As with getBlob, only obtaining the handle is retried.
	 */
	public Clob getClob(int i) throws SQLException {
		this.statement.postFailoverExceptions();
		Clob c = null;
		try {
			c = super.getClob(i);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				c = super.getClob(i); } }
		return c; }

	/**
	 * Array getter by index. Reading the array's elements later is outside this retry.
	 */
	public Array getArray(int i) throws SQLException {
		this.statement.postFailoverExceptions();
		Array a = null;
		try {
			a = super.getArray(i);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				a = super.getArray(i); } }
		return a; }

	/**
	 * Label form of the map-taking getObject. The raw map reaches both attempts unchanged.
	 */
	public Object getObject(String colName, Map map)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Object o = null;
		try {
			o = super.getObject(colName, map);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				o = super.getObject(colName, map); } }
		return o; }

	/**
	 * Label form of getRef with the same recovery sequence.
	 */
	public Ref getRef(String colName) throws SQLException {
		this.statement.postFailoverExceptions();
		Ref ref = null;
		try {
			ref = super.getRef(colName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ref = super.getRef(colName); } }
		return ref; }

	/**
	 * Label form of getBlob, with the same rule that only acquisition is retried.
	 */
	public Blob getBlob(String colName) throws SQLException {
		this.statement.postFailoverExceptions();
		Blob b = null;
		try {
			b = super.getBlob(colName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				b = super.getBlob(colName); } }
		return b; }

	/**
	 * Label form of getClob; the catch body follows the same decide, recover, retry order.
	 */
	public Clob getClob(String colName) throws SQLException {
		this.statement.postFailoverExceptions();
		Clob c = null;
		try {
			c = super.getClob(colName);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				c = super.getClob(colName); } }
		return c; }

	/**
	 * Label form of getArray with the same single retry.
	 */
	public Array getArray(String colName) throws SQLException {
		this.statement.postFailoverExceptions();
		Array a = null;
		try {
			a = super.getArray(colName);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				a = super.getArray(colName); } }
		return a; }

	/**
	 * The same cal reference is passed to both attempts, along with the index.
	 */
	public java.sql.Date getDate(int columnIndex, Calendar cal)
			throws SQLException {
		this.statement.postFailoverExceptions();
		java.sql.Date d = null;
		try {
			d = super.getDate(columnIndex, cal);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				d = super.getDate(columnIndex, cal); } }
		return d; }

	/**
	 * Label and Calendar are both reused unchanged by the retry.
	 */
	public java.sql.Date getDate(String columnName, Calendar cal)
			throws SQLException {
		this.statement.postFailoverExceptions();
		java.sql.Date d = null;
		try {
			d = super.getDate(columnName, cal);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				d = super.getDate(columnName, cal); } }
		return d; }

	/**
	 * Time getter with a Calendar; same single retry after recovery.
	 */
	public Time getTime(int columnIndex, Calendar cal)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Time t = null;
		try {
			t = super.getTime(columnIndex, cal);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				t = super.getTime(columnIndex, cal); } }
		return t; }

	/**
	 * Label form of the Calendar-taking getTime.
	 */
	public Time getTime(String columnName, Calendar cal)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Time t = null;
		try {
			t = super.getTime(columnName, cal);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				t = super.getTime(columnName, cal); } }
		return t; }

	/**
	 * Timestamp with a Calendar, by index; the retry repeats both arguments.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		this.statement.postFailoverExceptions();
		Timestamp ts = null;
		try {
			ts = super.getTimestamp(columnIndex, cal);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ts = super.getTimestamp(columnIndex, cal); } }
		return ts; }

	/**
	 * Label form of the Calendar-taking getTimestamp.
	 */
	public Timestamp getTimestamp(String columnName,
			Calendar cal) throws SQLException {
		this.statement.postFailoverExceptions();
		Timestamp ts = null;
		try {
			ts = super.getTimestamp(columnName, cal);
	} catch (SQLException sqe) {
		if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
			throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				ts = super.getTimestamp(columnName, cal); } }
		return ts; }

	/**
	 * getURL is retried like the other getters. In JDBC a stored value that is not a valid URL
	 * also surfaces as SQLException, and here it too is offered to doFailoverConnectAnyTime, whose
	 * answer alone decides between rethrow and recovery.
	 */
	public URL getURL(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		URL url = null;
		try {
			url = super.getURL(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
				} else {
			this.connection.recoverAfterFailover(statement);
			url = super.getURL(columnIndex); } }
		return url; }

	/**
	 * Label form of getURL with the same handling.
	 */
	public URL getURL(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		URL url = null;
		try {
			url = super.getURL(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
				} else {
			this.connection.recoverAfterFailover(statement);
			url = super.getURL(columnName); } }
		return url; }

	/**
	 * Ref and LOB setters, like the other update methods, delegate with no catch.
	 */
	public void updateRef(int columnIndex, Ref x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateRef(columnIndex, x); }

	public void updateRef(String columnName, Ref x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateRef(columnName, x); }

	public void updateBlob(int columnIndex, Blob x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnIndex, x); }

	public void updateBlob(String columnName, Blob x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnName, x); }

	public void updateClob(int columnIndex, Clob x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnIndex, x); }

	public void updateClob(String columnName, Clob x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnName, x); }

	public void updateArray(int columnIndex, Array x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateArray(columnIndex, x); }

	public void updateArray(String columnName, Array x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateArray(columnName, x); }
	
	/**
	 * Holdability is read straight from super with no retry.
	 */
	public int getHoldability() throws SQLException {
		this.statement.postFailoverExceptions();
		return super.getHoldability(); }
	
	/**
	 * National-character stream getter. Only acquiring the Reader is retried, as with
	 * getCharacterStream.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		Reader reader = null;
		try {
			reader = super.getNCharacterStream(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				reader = super.getNCharacterStream(columnIndex); } }
		return reader; }

	/**
	 * Label form of getNCharacterStream.
	 */
	public Reader getNCharacterStream(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		Reader reader = null;
		try {
			reader = super.getNCharacterStream(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				reader = super.getNCharacterStream(columnName); } }
		return reader; }

	/**
	 * getNString follows getString, except that its local starts at null rather than an empty
	 * string; neither start value is ever returned.
	 */
	public String getNString(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		String string = null;
		try {
			string = super.getNString(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				string = super.getNString(columnIndex); } }
		return string; }

	/**
	 * Label form of getNString with the same single retry.
	 */
	public String getNString(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		String string = null;
		try {
			string = super.getNString(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				string = super.getNString(columnName); } }
		return string; }

	/**
	 * Stream setters without a length delegate directly; super alone decides how much of the
	 * stream to consume.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnIndex, x); }

	public void updateAsciiStream(String columnName,
			InputStream x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnName, x); }

	/**
	 * The long-length overloads forward length as a long, with no narrowing to int in this class.
	 */
	public void updateAsciiStream(int columnIndex,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnIndex, x, length); }
 
	public void updateAsciiStream(String columnName,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateAsciiStream(columnName, x, length); }

	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnIndex, x); }

	public void updateBinaryStream(String columnName,
			InputStream x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnName, x); }

	public void updateBinaryStream(int columnIndex,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnIndex, x, length); }
 
	public void updateBinaryStream(String columnName,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBinaryStream(columnName, x, length); }

	/**
	 * Blob setters that take an InputStream delegate directly, with no retry.
	 */
	public void updateBlob(int columnIndex, InputStream x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnIndex, x); }

	public void updateBlob(String columnName,
			InputStream x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnName, x); }

	public void updateBlob(int columnIndex,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnIndex, x, length); }
	
	public void updateBlob(String columnName,
			InputStream x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateBlob(columnName, x, length); }
 
	/**
	 * Character-stream setters, with or without a length, only run the postFailoverExceptions
	 * check and delegate.
	 */
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnIndex, x); }
	
	public void updateCharacterStream(String columnName,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnName, x); }

	public void updateCharacterStream(int columnIndex,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnIndex, x, length); }
	
	public void updateCharacterStream(String columnName,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateCharacterStream(columnName, x, length); }

	/**
	 * Clob setters taking a Reader follow the same delegate-only shape.
	 */
	public void updateClob(int columnIndex,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnIndex, x); }
	
	public void updateClob(String columnName,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnName, x); }

	public void updateClob(int columnIndex,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnIndex, x, length); }
	
	public void updateClob(String columnName,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateClob(columnName, x, length); }
	
	/**
	 * National-character stream setters also carry no retry.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x)
				throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNCharacterStream(columnIndex, x); }

	public void updateNCharacterStream(String columnName,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNCharacterStream(columnName, x); }

	public void updateNCharacterStream(int columnIndex,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNCharacterStream(columnIndex, x, length); }

	public void updateNCharacterStream(String columnName,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNCharacterStream(columnName, x, length); }

	/**
	 * NClob setters taking a Reader delegate directly.
	 */
	public void updateNClob(int columnIndex,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnIndex, x); }

	public void updateNClob(String columnName,
			Reader x) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnName, x); }

	public void updateNClob(int columnIndex,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnIndex, x, length); }
	
	public void updateNClob(String columnName,
			Reader x, long length) throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnName, x, length); }

	/**
	 * updateNString forwards the string as given, including null, with no catch.
	 */
	public void updateNString(int columnIndex, String nString)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNString(columnIndex, nString); }

	public void updateNString(String columnName, String nString)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNString(columnName, nString); }

	/**
	 * NClob getter by index. Only obtaining the handle is retried.
	 */
	public NClob getNClob(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		NClob nclob = null;
		try {
			nclob = super.getNClob(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				nclob = super.getNClob(columnIndex); } }
		return nclob; }

	/**
	 * Label form of getNClob with the same recovery sequence.
	 */
	public NClob getNClob(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		NClob nclob = null;
		try {
			nclob = super.getNClob(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				nclob = super.getNClob(columnName); } }
		return nclob; }

	/**
	 * RowId getter; the retried call supplies the value when recovery is accepted.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		RowId row_id = null;
		try {
			row_id = super.getRowId(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				row_id = super.getRowId(columnIndex); } }
		return row_id; }

	/**
	 * Label form of getRowId, with the same single retry.
	 */
	public RowId getRowId(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		RowId row_id = null;
		try {
			row_id = super.getRowId(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				row_id = super.getRowId(columnName); } }
		return row_id; }

	/**
	 * SQLXML getter. Only obtaining the SQLXML object is retried, not reading its content.
	 */
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		this.statement.postFailoverExceptions();
		SQLXML sqlxml = null;
		try {
			sqlxml = super.getSQLXML(columnIndex);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				sqlxml = super.getSQLXML(columnIndex); } }
		return sqlxml; }

	/**
	 * Label form of getSQLXML with the same handling.
	 */
	public SQLXML getSQLXML(String columnName) throws SQLException {
		this.statement.postFailoverExceptions();
		SQLXML sqlxml = null;
		try {
			sqlxml = super.getSQLXML(columnName);
		} catch (SQLException sqe) {
			if (this.connection.doFailoverConnectAnyTime(sqe) == false) {
				throw sqe;
			} else {
				this.connection.recoverAfterFailover(statement);
				sqlxml = super.getSQLXML(columnName); } }
		return sqlxml; }

	/**
	 * The NClob-object setters delegate directly, like the Reader-based forms.
	 */
	public void updateNClob(int columnIndex, NClob nClob)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnIndex, nClob); }

	public void updateNClob(String columnName, NClob nClob)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateNClob(columnName, nClob); }
	
	/**
	 * RowId setters, by label here and by index next, delegate with no catch.
	 */
	public void updateRowId(String columnName, RowId row_id)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateRowId(columnName, row_id); }

	public void updateRowId(int columnIndex, RowId row_id)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateRowId(columnIndex, row_id); }

	/**
	 * SQLXML setters close the group of delegate-only update methods; a failure goes straight to
	 * the caller.
	 */
	public void updateSQLXML(int columnIndex, SQLXML sqlxml)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateSQLXML(columnIndex, sqlxml); }

	public void updateSQLXML(String columnName, SQLXML sqlxml)
			throws SQLException {
		this.statement.postFailoverExceptions();
		super.updateSQLXML(columnName, sqlxml); }
	
}
