/*
 * Wraps a driver CallableStatement and forwards every callable-statement call to it unchanged,
 * returning the driver's result as is. Each forwarded call shares one error path: a
 * NullPointerException during the call is reported through closedException(), and an SQLException
 * is first passed to connectionWrapper.handleErrors and then rethrown. Before any call, init must
 * have run, either through the public constructor or explicitly after the package-private one.
 * After doClose the delegate field is null, so later calls fail through the NullPointerException
 * branch. The stream and national-character methods reach the delegate through
 * BaseCallableStatementPoolable or BaseCallableStatement casts, while the rest use the
 * CallableStatement interface directly.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseCallableStatement;
import com.cymelia.docushare.jdbc.db2base.BaseCallableStatementPoolable;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.util.Calendar;
import java.util.Map;

/**
 * The class is concrete and declares no index-based IN setters such as setInt(int, int), so those
 * reach callers through BasePreparedStatementWrapper. This class adds OUT registration, the OUT
 * getters and the named-parameter setters, all with the same catch pattern.
 */
public class BaseCallableStatementWrapper extends BasePreparedStatementWrapper implements CallableStatement {
	private static String footprint = "$Revision:   3.4.2.0  $";
	/**
	 * Holds the same object that init passes to super.init, typed as CallableStatement so the
	 * callable-only methods need no cast. It is null before init and after doClose, and every
	 * method here relies on that null to turn a call on a closed wrapper into closedException.
	 */
	protected CallableStatement realCallableStatement;

	/**
	 * Closes in two steps: first the typed delegate is dropped, then the superclass closes its own
	 * state.
	 */
	@Override
	public void doClose() {
		// The field is cleared before the superclass runs. From then on any forwarded call
		// dereferences null, which the catch blocks turn into closedException() instead of
		// reaching a driver statement that is being released.
		realCallableStatement = null;
		// Only the reference is dropped in this class. Anything else done at close, including what
		// becomes of the driver statement, is left to super.doClose.
		super.doClose();
	}

	/**
	 * Leaves realCallableStatement null, so only code in this package can create an unbound
	 * wrapper. Such a wrapper answers every forwarded call with closedException until init binds a
	 * statement.
	 */
	BaseCallableStatementWrapper() {}

	public BaseCallableStatementWrapper(BaseConnectionWrapper connection, CallableStatement realCallableStatement) {
		// Routes through init so that this one-step path and the no-argument-constructor-plus-init
		// path set state in exactly the same way.
		init(connection, realCallableStatement);
	}

	public void init(BaseConnectionWrapper connectionWrapper, CallableStatement realCallableStatement) {
		// The superclass is bound first, with the same object seen as a prepared statement, so the
		// inherited index setters and execute methods use the same driver statement as the methods
		// here.
		super.init(connectionWrapper, realCallableStatement);
		// On a reused wrapper, calling init again replaces this reference with the new statement;
		// the old one is not touched here.
		this.realCallableStatement = realCallableStatement;
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(int, int)
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// parameterIndex is 1-based as in JDBC, and sqlType is a java.sql.Types code. By the JDBC
		// contract, an OUT parameter must be registered before the statement runs, or its getter
		// below cannot return it.
		try {
			// Any NullPointerException thrown during this call is reported through
			// closedException(), whether it comes from the cleared field or from inside the
			// delegate.
			realCallableStatement.registerOutParameter(parameterIndex, sqlType);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			// handleErrors sees the driver exception before the caller does. If it returns
			// normally, the same exception object is thrown on, so its SQLState, vendor code and
			// chained exceptions reach the caller intact. If it throws instead, that exception
			// replaces this one.
			connectionWrapper.handleErrors(e);
			// This layer itself never swallows or converts an SQLException, so the method's
			// checked signature means the same for callers as the driver's would.
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		// scale is the number of digits after the decimal point for DECIMAL or NUMERIC OUT
		// parameters. For example, a scale of 2 asks for a value such as 12.34 rather than 12.
		try {
			realCallableStatement.registerOutParameter(parameterIndex, sqlType, scale);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(int, int, String)
	 */
	public void registerOutParameter(int paramIndex, int sqlType, String paramTypeName) throws SQLException {
		// paramTypeName names a user-defined or REF type. It is handed over exactly as given, with
		// no null or empty check in this layer.
		try {
			realCallableStatement.registerOutParameter(paramIndex, sqlType, paramTypeName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#wasNull()
	 */
	public boolean wasNull() throws SQLException {
		// Answers for the OUT parameter read most recently, so it is only meaningful right after a
		// getter call. All getters here forward to the same delegate, so the delegate's notion of
		// the last read matches the caller's.
		try {
			return realCallableStatement.wasNull();

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getString(int)
	 */
	public String getString(int parameterIndex) throws SQLException {
		// A SQL NULL comes back as a Java null here, unlike the primitive getters that follow.
		try {
			return realCallableStatement.getString(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBoolean(int)
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		// The result is a primitive, so a SQL NULL arrives as false. Callers that must tell NULL
		// apart from a stored false call wasNull immediately afterwards.
		try {
			return realCallableStatement.getBoolean(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getByte(int)
	 */
	public byte getByte(int parameterIndex) throws SQLException {
		// Any narrowing of a wider stored number to byte is done by the driver; nothing here
		// checks the range.
		try {
			return realCallableStatement.getByte(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getShort(int)
	 */
	public short getShort(int parameterIndex) throws SQLException {
		try {
			return realCallableStatement.getShort(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getInt(int)
	 */
	public int getInt(int parameterIndex) throws SQLException {
		// Example: an OUT parameter holding SQL NULL returns 0, and wasNull() then returns true. A
		// stored 0 also returns 0, but wasNull() then returns false.
		try {
			return realCallableStatement.getInt(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getLong(int)
	 */
	public long getLong(int parameterIndex) throws SQLException {
		try {
			return realCallableStatement.getLong(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getFloat(int)
	 */
	public float getFloat(int parameterIndex) throws SQLException {
		try {
			return realCallableStatement.getFloat(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDouble(int)
	 */
	public double getDouble(int parameterIndex) throws SQLException {
		try {
			// getFloat and getDouble return the driver's binary floating-point value. An exact
			// decimal result needs getBigDecimal instead.
			return realCallableStatement.getDouble(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBigDecimal(int, int)
	 * @deprecated in interface
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		// Forwarded even though the interface marks it deprecated. The scale goes to the driver
		// unchanged, whereas getBigDecimal(int) further down returns the value at the scale the
		// driver reports.
		try {
			return realCallableStatement.getBigDecimal(parameterIndex, scale);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBytes(int)
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {
		// The array comes straight from the driver, and this layer makes no copy of it. A SQL NULL
		// gives null.
		try {
			return realCallableStatement.getBytes(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDate(int)
	 */
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		try {
			// Without a Calendar, the driver builds the date in the JVM default time zone. The
			// Calendar overloads further down let the caller choose another zone.
			return realCallableStatement.getDate(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTime(int)
	 */
	public java.sql.Time getTime(int parameterIndex) throws SQLException {
		try {
			return realCallableStatement.getTime(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTimestamp(int)
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			// Fractional seconds travel in the Timestamp's nanos field, which Date and Time do not
			// carry.
			return realCallableStatement.getTimestamp(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getObject(int)
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		try {
			// The driver chooses the Java type of the result from the registered SQL type, so the
			// caller casts the returned Object.
			return realCallableStatement.getObject(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBigDecimal(int)
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		try {
			return realCallableStatement.getBigDecimal(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getObject(int, java.util.Map)
	 */
	public Object getObject(int i, Map map) throws SQLException {
		try {
			// The raw Map is the type map from SQL type names to Java classes, used when the
			// driver materialises user-defined types. It is passed through unchecked.
			return realCallableStatement.getObject(i, map);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getRef(int)
	 */
	public Ref getRef(int i) throws SQLException {
		try {
			return realCallableStatement.getRef(i);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBlob(int)
	 */
	public Blob getBlob(int i) throws SQLException {
		try {
			// The Blob and Clob objects returned are the driver's own and are not wrapped. Errors
			// raised later by their methods therefore never pass through
			// connectionWrapper.handleErrors.
			return realCallableStatement.getBlob(i);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getClob(int)
	 */
	public Clob getClob(int i) throws SQLException {
		try {
			return realCallableStatement.getClob(i);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getArray(int)
	 */
	public Array getArray(int i) throws SQLException {
		try {
			return realCallableStatement.getArray(i);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDate(int, java.util.Calendar)
	 */
	public java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		try {
			// cal supplies the time zone the driver uses to build the date. For example, with a
			// UTC Calendar a stored date is read as midnight UTC rather than as local midnight.
			return realCallableStatement.getDate(parameterIndex, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTime(int, java.util.Calendar)
	 */
	public java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return realCallableStatement.getTime(parameterIndex, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTimestamp(int, java.util.Calendar)
	 */
	public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		try {
			// The same Calendar rule as getDate above, applied to the date and the time of day
			// together.
			return realCallableStatement.getTimestamp(parameterIndex, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(String, int)
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		try {
			// The named form of registration: parameterName is matched by the driver against the
			// procedure's declared parameter names. Whether one statement may mix names and
			// indexes is left to the driver.
			realCallableStatement.registerOutParameter(parameterName, sqlType);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(String, int, int)
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		try {
			realCallableStatement.registerOutParameter(parameterName, sqlType, scale);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#registerOutParameter(String, int, String)
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		try {
			realCallableStatement.registerOutParameter(parameterName, sqlType, typeName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setURL(java.lang.String, java.net.URL)
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		try {
			// The setters from here down bind IN values by parameter name. Their index-based
			// counterparts are inherited through BasePreparedStatementWrapper and bind the same
			// driver statement.
			realCallableStatement.setURL(parameterName, val);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNull(java.lang.String, int)
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		try {
			// sqlType gives the java.sql.Types code for the NULL, because a null value carries no
			// type of its own.
			realCallableStatement.setNull(parameterName, sqlType);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBoolean(java.lang.String, boolean)
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		try {
			realCallableStatement.setBoolean(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setByte(java.lang.String, byte)
	 */
	public void setByte(String parameterName, byte x) throws SQLException {
		try {
			realCallableStatement.setByte(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setShort(java.lang.String, short)
	 */
	public void setShort(String parameterName, short x) throws SQLException {
		try {
			realCallableStatement.setShort(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setInt(java.lang.String, int)
	 */
	public void setInt(String parameterName, int x) throws SQLException {
		try {
			realCallableStatement.setInt(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setLong(java.lang.String, long)
	 */
	public void setLong(String parameterName, long x) throws SQLException {
		try {
			realCallableStatement.setLong(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setFloat(java.lang.String, float)
	 */
	public void setFloat(String parameterName, float x) throws SQLException {
		try {
			realCallableStatement.setFloat(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setDouble(java.lang.String, double)
	 */
	public void setDouble(String parameterName, double x) throws SQLException {
		try {
			realCallableStatement.setDouble(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBigDecimal(java.lang.String, java.math.BigDecimal)
	 */
	public void setBigDecimal(String parameterName, BigDecimal val) throws SQLException {
		try {
			// A null val is passed on as is; what the driver binds for it is decided there.
			realCallableStatement.setBigDecimal(parameterName, val);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setString(java.lang.String, java.lang.String)
	 */
	public void setString(String parameterName, String x) throws SQLException {
		try {
			realCallableStatement.setString(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBytes(java.lang.String, byte[])
	 */
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		try {
			// The array is handed to the driver without a copy, so changing it before the
			// statement runs may or may not affect the bound value, depending on the driver.
			realCallableStatement.setBytes(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date)
	 */
	public void setDate(String parameterName, java.sql.Date x) throws SQLException {
		try {
			realCallableStatement.setDate(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time)
	 */
	public void setTime(String parameterName, java.sql.Time x) throws SQLException {
		try {
			realCallableStatement.setTime(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time, java.util.Calendar)
	 */
	public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
		try {
			// cal decides the time zone the driver uses to convert x. The same Time bound with a
			// UTC Calendar and with the default one can end up stored as different wall-clock
			// values.
			realCallableStatement.setTime(parameterName, x, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp)
	 */
	public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
		try {
			realCallableStatement.setTimestamp(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp, java.util.Calendar)
	 */
	public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
		try {
			realCallableStatement.setTimestamp(parameterName, x, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, int)
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		try {
			// length counts the bytes to read from x. The driver may read the stream only when the
			// statement runs, so the caller must keep it open until then.
			realCallableStatement.setAsciiStream(parameterName, x, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, int)
	 */
	public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		try {
			// Because length is an int, this form is limited to streams under 2^31 bytes; the long
			// overloads further down accept larger lengths.
			realCallableStatement.setBinaryStream(parameterName, x, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int, int)
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		try {
			// scale is the number of digits kept after the decimal point for DECIMAL and NUMERIC
			// targets. For other target types it is not used.
			realCallableStatement.setObject(parameterName, x, targetSqlType, scale);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int)
	 */
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		try {
			// x is converted by the driver to targetSqlType, a java.sql.Types code, before it is
			// sent.
			realCallableStatement.setObject(parameterName, x, targetSqlType);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object)
	 */
	public void setObject(String parameterName, Object x) throws SQLException {
		try {
			// Without a target type, the driver maps x by its Java class. For example, an Integer
			// binds as INTEGER and a String as a character type.
			realCallableStatement.setObject(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, int)
	 */
	public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
		try {
			// Here length counts characters read from the Reader, not bytes.
			realCallableStatement.setCharacterStream(parameterName, reader, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date, java.util.Calendar)
	 */
	public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		try {
			realCallableStatement.setDate(parameterName, x, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { }

	/**
	 * @see java.sql.CallableStatement#getString(String)
	 */
	public String getString(String parameterName) throws SQLException {
		try {
			// The named getters from here on mirror the index getters above and follow the same
			// NULL rules: object results give null, primitive results give zero or false, and
			// wasNull tells them apart.
			return realCallableStatement.getString(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBoolean(String)
	 */
	public boolean getBoolean(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getBoolean(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getByte(String)
	 */
	public byte getByte(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getByte(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getShort(String)
	 */
	public short getShort(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getShort(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getInt(String)
	 */
	public int getInt(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getInt(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getLong(String)
	 */
	public long getLong(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getLong(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getFloat(String)
	 */
	public float getFloat(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getFloat(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDouble(String)
	 */
	public double getDouble(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getDouble(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBytes(String)
	 */
	public byte[] getBytes(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getBytes(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDate(String)
	 */
	public java.sql.Date getDate(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getDate(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTime(String)
	 */
	public java.sql.Time getTime(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getTime(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTimestamp(String)
	 */
	public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getTimestamp(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getObject(String)
	 */
	public Object getObject(String parameterName) throws SQLException {
		try {
			// As with the index form, the result's class follows the type registered for this
			// named parameter.
			return realCallableStatement.getObject(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBigDecimal(String)
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getBigDecimal(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getObject(String, java.util.Map)
	 */
	public Object getObject(String parameterName, Map map) throws SQLException {
		try {
			// The same pass-through of the raw type map as in the index form above.
			return realCallableStatement.getObject(parameterName, map);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getRef(String)
	 */
	public Ref getRef(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getRef(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getBlob(String)
	 */
	public Blob getBlob(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getBlob(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getClob(String)
	 */
	public Clob getClob(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getClob(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getArray(String)
	 */
	public Array getArray(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getArray(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getDate(String, java.util.Calendar)
	 */
	public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
		try {
			return realCallableStatement.getDate(parameterName, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTime(String, java.util.Calendar)
	 */
	public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException {
		try {
			return realCallableStatement.getTime(parameterName, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getTimestamp(String, java.util.Calendar)
	 */
	public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		try {
			return realCallableStatement.getTimestamp(parameterName, cal);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getURL(int)
	 */
	public java.net.URL getURL(int parameterIndex) throws SQLException {
		try {
			// The driver converts the stored value to java.net.URL and raises an SQLException if
			// the text is not a valid URL. That exception then goes through handleErrors like any
			// other.
			return realCallableStatement.getURL(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getURL(String)
	 */
	public java.net.URL getURL(String parameterName) throws SQLException {
		try {
			return realCallableStatement.getURL(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	// JDBC 4.0
	/**
	 * @see java.sql.CallableStatement#getCharacterStream(int)
	 */
	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
		try {
			// This group calls concrete classes instead of the interface. If the delegate is a
			// BaseCallableStatementPoolable, that class is used; otherwise the delegate must be a
			// BaseCallableStatement, or the cast throws a ClassCastException that neither catch
			// handles. After doClose, instanceof on null is false, the cast of null succeeds, and
			// the call throws a NullPointerException, which becomes closedException.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getCharacterStream(parameterIndex);
			else
				return ((BaseCallableStatement) realCallableStatement).getCharacterStream(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getCharacterStream(String)
	 */
	public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
		try {
			// Uses the same two-way dispatch as the index form. The Poolable type is tested first,
			// so for an object of both types its method is the one called.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getCharacterStream(parameterName);
			else
				return ((BaseCallableStatement) realCallableStatement).getCharacterStream(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getNCharacterStream(int)
	 */
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
		try {
			// The national-character getters return data as Java text. The Reader is handed back
			// unwrapped, so errors while reading it bypass handleErrors.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getNCharacterStream(parameterIndex);
			else
				return ((BaseCallableStatement) realCallableStatement).getNCharacterStream(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getNCharacterStream(String)
	 */
	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getNCharacterStream(parameterName);
			else
				return ((BaseCallableStatement) realCallableStatement).getNCharacterStream(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getNString(int)
	 */
	public String getNString(int parameterIndex) throws SQLException {
		try {
			// Same dispatch as above; a SQL NULL comes back as a Java null.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getNString(parameterIndex);
			else
				return ((BaseCallableStatement) realCallableStatement).getNString(parameterIndex);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#getNString(String)
	 */
	public String getNString(String parameterName) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				return ((BaseCallableStatementPoolable) realCallableStatement).getNString(parameterName);
			else
				return ((BaseCallableStatement) realCallableStatement).getNString(parameterName);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setAsciiStream(String, java.io.InputStream)
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
		try {
			// Has no length, so the driver reads x to the end of the stream; the stream must
			// therefore reach an end.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setAsciiStream(parameterName, x);
			else
				((BaseCallableStatement) realCallableStatement).setAsciiStream(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setAsciiStream(String, java.io.InputStream, long)
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		try {
			// A long length allows values beyond Integer.MAX_VALUE, for example 3,000,000,000
			// bytes, which the int overload above cannot express.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setAsciiStream(parameterName, x, length);
			else
				((BaseCallableStatement) realCallableStatement).setAsciiStream(parameterName, x, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBinaryStream(String, java.io.InputStream)
	 */
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
		try {
			// The binary counterpart of the length-free ASCII form: the driver reads x to its end.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setBinaryStream(parameterName, x);
			else
				((BaseCallableStatement) realCallableStatement).setBinaryStream(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBinaryStream(String, java.io.InputStream, long)
	 */
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setBinaryStream(parameterName, x, length);
			else
				((BaseCallableStatement) realCallableStatement).setBinaryStream(parameterName, x, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBlob(String, java.sql.Blob)
	 */
	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
		try {
			// Binds an existing Blob object, while the two overloads after it build the value from
			// an InputStream.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setBlob(parameterName, x);
			else
				((BaseCallableStatement) realCallableStatement).setBlob(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBlob(String, java.io.InputStream)
	 */
	public void setBlob(String parameterName, java.io.InputStream x) throws SQLException {
		try {
			// Has no length, so the driver reads the stream to its end to obtain the value.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setBlob(parameterName, x);
			else
				((BaseCallableStatement) realCallableStatement).setBlob(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setBlob(String, java.io.InputStream, long)
	 */
	public void setBlob(String parameterName, java.io.InputStream x, long length) throws SQLException {
		try {
			// length must match the bytes x supplies. By JDBC convention, a mismatch or a negative
			// length is reported as an SQLException, which then takes the handleErrors path.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setBlob(parameterName, x, length);
			else
				((BaseCallableStatement) realCallableStatement).setBlob(parameterName, x, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setCharacterStream(String, java.io.Reader)
	 */
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		try {
			// Reads characters until the Reader ends, so the Reader must reach an end.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setCharacterStream(parameterName, reader);
			else
				((BaseCallableStatement) realCallableStatement).setCharacterStream(parameterName, reader);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setCharacterStream(String, java.io.Reader, long)
	 */
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		try {
			// The long length counts characters and, unlike the int overload further up, can
			// exceed Integer.MAX_VALUE.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setCharacterStream(parameterName, reader, length);
			else
				((BaseCallableStatement) realCallableStatement).setCharacterStream(parameterName, reader, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setClob(String, java.sql.Clob)
	 */
	public void setClob(String parameterName, Clob x) throws SQLException {
		try {
			// Binds an existing Clob, while the Reader overloads below build the value from
			// character data.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setClob(parameterName, x);
			else
				((BaseCallableStatement) realCallableStatement).setClob(parameterName, x);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setClob(String, java.io.Reader)
	 */
	public void setClob(String parameterName, Reader reader) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setClob(parameterName, reader);
			else
				((BaseCallableStatement) realCallableStatement).setClob(parameterName, reader);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setClob(String, java.io.Reader, long)
	 */
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		try {
			// As with setBlob with a length, the Reader is expected to supply exactly length
			// characters.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setClob(parameterName, reader, length);
			else
				((BaseCallableStatement) realCallableStatement).setClob(parameterName, reader, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNCharacterStream(String, java.io.Reader)
	 */
	public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
		try {
			// Binds national character data from the Reader, reading until it ends.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setNCharacterStream(parameterName, value);
			else
				((BaseCallableStatement) realCallableStatement).setNCharacterStream(parameterName, value);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNCharacterStream(String, java.io.Reader, long)
	 */
	public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setNCharacterStream(parameterName, value, length);
			else
				((BaseCallableStatement) realCallableStatement).setNCharacterStream(parameterName, value, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNClob(String, java.io.Reader)
	 */
	public void setNClob(String parameterName, java.io.Reader value) throws SQLException {
		try {
			// Builds an NCLOB value from the Reader; the following overload bounds the read by
			// length.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setNClob(parameterName, value);
			else
				((BaseCallableStatement) realCallableStatement).setNClob(parameterName, value);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNClob(String, java.io.Reader, long)
	 */
	public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
		try {
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setNClob(parameterName, reader, length);
			else
				((BaseCallableStatement) realCallableStatement).setNClob(parameterName, reader, length);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

	/**
	 * @see java.sql.CallableStatement#setNString(String, java.lang.String)
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		try {
			// Binds value as national character data, such as NCHAR or NVARCHAR, using the same
			// cast dispatch as the methods above.
			if (realCallableStatement instanceof BaseCallableStatementPoolable)
				((BaseCallableStatementPoolable) realCallableStatement).setNString(parameterName, value);
			else
				((BaseCallableStatement) realCallableStatement).setNString(parameterName, value);

		} catch (NullPointerException t) { throw closedException(); }

		catch (SQLException e) {
			connectionWrapper.handleErrors(e);
			throw e;
		}
	}

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public NClob getNClob(String p1) throws SQLException { try { return realCallableStatement.getNClob(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Unlike the cast-dispatched methods above, these call the delegate through the
     * CallableStatement interface, so any CallableStatement implementation serves. The error path
     * is the same.
     */
    public NClob getNClob(int p1) throws SQLException { try { return realCallableStatement.getNClob(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Typed getter: the driver converts the value to class p2. For example, Integer.class yields
     * an Integer, or null for SQL NULL. An unsupported conversion surfaces as an SQLException
     * through handleErrors.
     */
    public <T> T getObject(String p1, Class<T> p2) throws SQLException { try { return realCallableStatement.getObject(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public <T> T getObject(int p1, Class<T> p2) throws SQLException { try { return realCallableStatement.getObject(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public RowId getRowId(String p1) throws SQLException { try { return realCallableStatement.getRowId(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * The RowId returned is the driver's object and is passed back without wrapping.
     */
    public RowId getRowId(int p1) throws SQLException { try { return realCallableStatement.getRowId(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * The SQLXML object is the driver's own and is not wrapped, so errors from its methods do not
     * reach handleErrors.
     */
    public SQLXML getSQLXML(String p1) throws SQLException { try { return realCallableStatement.getSQLXML(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public SQLXML getSQLXML(int p1) throws SQLException { try { return realCallableStatement.getSQLXML(p1); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * This overload takes a ready NClob object and goes straight through the interface, while the
     * Reader-based setNClob forms above use the cast dispatch.
     */
    public void setNClob(String p1, NClob p2) throws SQLException { try { realCallableStatement.setNClob(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setNClob(int p1, NClob p2) throws SQLException { try { realCallableStatement.setNClob(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Binds a RowId previously obtained from the same database, passed through unchanged.
     */
    public void setRowId(String p1, RowId p2) throws SQLException { try { realCallableStatement.setRowId(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setRowId(int p1, RowId p2) throws SQLException { try { realCallableStatement.setRowId(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Binds an SQLXML value by name; the index form below does the same by position.
     */
    public void setSQLXML(String p1, SQLXML p2) throws SQLException { try { realCallableStatement.setSQLXML(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void setSQLXML(int p1, SQLXML p2) throws SQLException { try { realCallableStatement.setSQLXML(p1, p2); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
}
