/*
 * Wraps a driver CallableStatement, writes a log trace of each JDBC call that passes through it,
 * and forwards the call unchanged. Each logged method prints a header made from toString plus the
 * method signature, then prints its arguments. It brackets the driver call with spyLogger.enter
 * and leave, and either prints OK, usually with the result, or rethrows the failure through
 * spyLogger.sqlException. init must run before any other call, because it sets the driver
 * reference all forwarding uses and assigns the id shown in every header. The JDBC 4.0 stream and
 * national-character methods dispatch on the DB2 base statement types, while the last group
 * forwards without logging.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseCallableStatement;
import com.cymelia.docushare.jdbcx.db2base.BaseCallableStatementWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.util.Calendar;
import java.util.Map;

/**
 * jdbcspy : a JDBC driver that logs JDBC calls
 */
public class SpyCallableStatement extends SpyPreparedStatement implements java.sql.CallableStatement {

    private static String footprint = "$Revision:   1.0.2.0  $";
    /**
     * The driver statement that every CallableStatement-specific call goes to. init stores this
     * same object in the inherited prepared and plain statement references, so all three name one
     * driver statement. It stays null until init runs.
     */
    protected CallableStatement realCallableStatement;
    /**
     * Sequence number of this instance, printed by toString inside every log header. It is 0 until
     * init assigns it.
     */
    private int id;
    /**
     * Counter shared by all SpyCallableStatement instances. init pre-increments it, so the first
     * initialized statement gets id 1, the second gets id 2, and so on.
     */
    private static int Id = 0;

    /**
     * Leaves every field unset, so init must be called before anything else. Otherwise the first
     * spyLogger.println in any logged method throws a NullPointerException, because it runs
     * outside the try and is never converted.
     */
    SpyCallableStatement() {
    }

    /**
     * Equivalent to the no-argument constructor followed by init with the same three arguments.
     */
    public SpyCallableStatement(CallableStatement realStatement, SpyLogger spyLogger, SpyConnection spyConnection) {
        init(realStatement, spyLogger, spyConnection);
    }

    /**
     * Binds this spy to a driver statement, a logger and its owning connection, and draws a fresh
     * id. Calling it again on the same object rebinds all references and takes the next counter
     * value, so the id shown in later log headers changes.
     */
    public void init(CallableStatement realStatement, SpyLogger spyLogger, SpyConnection spyConnection) {
        this.realCallableStatement = realStatement;
        // The inherited references get the same driver object, so after init the superclass's
        // fields and realCallableStatement can never point at different statements.
        this.realPreparedStatement = realStatement;
        this.realStatement = realStatement;
        this.spyLogger = spyLogger;
        this.spyConnection = spyConnection;
        // Pre-increment: with Id at 0, the first init sets both Id and id to 1, and the next one
        // sets both to 2.
        this.id = ++Id;

    }

    /**
     * Registers an OUT parameter by position; JDBC requires this before the statement executes so
     * that a later getter can read that slot. sqlType is logged as its raw java.sql.Types code, so
     * Types.VARCHAR appears as sqlType = 12.
     */
    public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // The leading newline separates this entry from the previous one. Concatenating this calls
        // toString, which gives a header such as CallableStatement[3].registerOutParameter(int
        // parameterIndex, int sqlType).
        spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("sqlType = " + sqlType);
        // enter runs only after all argument lines are written, so the header and the inputs are
        // in the log even if the driver call then hangs or fails. Each path below calls leave
        // exactly once.
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterIndex, sqlType);
        } catch (Throwable sqle) {
            // Throwable is caught, so runtime exceptions and errors from the driver also end up
            // here. leave runs first to keep it paired with enter, then the throwable built by
            // spyLogger.sqlException is thrown instead of the original one.
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        // leave is reached here only when the driver returned normally, because the catch block
        // always throws; so OK is never printed for a failed call.
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Same as the two-argument form but with a scale, the number of digits after the decimal point
     * used for DECIMAL and NUMERIC OUT values. The scale gets its own log line after sqlType.
     */
    public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, int scale)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.println("scale = " + scale);
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Form used for user-defined and REF OUT parameters, where typeName carries the SQL type name.
     * A null typeName is logged as typeName = null by string concatenation and still forwarded to
     * the driver.
     */
    public final void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, String typeName)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.println("typeName = " + typeName);
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Reports whether the last OUT value read was SQL NULL. Each spy getter makes exactly one
     * driver getter call, so calling this right after a spy getter asks the driver about that same
     * read. The answer appears in the OK line, e.g. OK (true).
     */
    public final boolean wasNull() throws SQLException {
        spyLogger.println("\n" + this + ".wasNull()");
        spyLogger.enter();
        boolean ret;
        try {
            ret = realCallableStatement.wasNull();
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // Unlike the void methods, getters append the result in parentheses after OK, so the log
        // shows what the caller received.
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Reads a positional OUT parameter as a String. A SQL NULL comes back as null and is logged as
     * OK (null), because string concatenation turns a null reference into that text.
     */
    public final String getString(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getString(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        String ret;
        try {
            ret = realCallableStatement.getString(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Primitive getter: under JDBC rules the driver returns false for SQL NULL, so the log shows
     * OK (false). Only a following wasNull call tells that apart from a stored false.
     */
    public final boolean getBoolean(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getBoolean(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        boolean ret;
        try {
            ret = realCallableStatement.getBoolean(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * The OK line prints the byte in signed decimal, so a byte holding 0xFF is logged as OK (-1).
     */
    public final byte getByte(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getByte(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        byte ret;
        try {
            ret = realCallableStatement.getByte(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * A SQL NULL reads as 0 here, so OK (0) in the log can mean either a stored zero or NULL.
     */
    public final short getShort(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getShort(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        short ret;
        try {
            ret = realCallableStatement.getShort(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Positional int read. The value is only logged, not changed: if the driver returns 42, the
     * log shows OK (42) and the caller gets 42.
     */
    public final int getInt(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getInt(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        int ret;
        try {
            ret = realCallableStatement.getInt(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Concatenation prints the full 64-bit value with no suffix, e.g. OK (9000000000).
     */
    public final long getLong(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getLong(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        long ret;
        try {
            ret = realCallableStatement.getLong(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * The log uses float-to-string conversion, so very large or very small values appear in
     * exponent form, such as 1.0E10.
     */
    public final float getFloat(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getFloat(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        float ret;
        try {
            ret = realCallableStatement.getFloat(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Logged with double-to-string conversion, so NaN and infinities print literally as NaN and
     * Infinity.
     */
    public final double getDouble(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getDouble(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        double ret;
        try {
            ret = realCallableStatement.getDouble(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * The older BigDecimal getter of java.sql.CallableStatement that takes a scale. Both arguments
     * are logged, and the scale is passed to the driver untouched.
     */
    public final BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        spyLogger.println("\n" + this + ".getBigDecimal(int parameterIndex, int scale)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("scale = " + scale);
        spyLogger.enter();
        BigDecimal ret;
        try {
            ret = realCallableStatement.getBigDecimal(parameterIndex, scale);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Reads a binary OUT parameter and returns the array exactly as the driver gave it.
     */
    public final byte[] getBytes(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getBytes(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        byte[] ret;
        try {
            ret = realCallableStatement.getBytes(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // bytesToString is used because concatenating a byte[] directly would print only its type
        // and identity hash, not its contents.
        spyLogger.println("OK" + " (" + spyLogger.bytesToString(ret) + ")");
        return ret;
    }

    /**
     * Positional Date read. The OK line uses java.sql.Date.toString, which prints in yyyy-mm-dd
     * form.
     */
    public final java.sql.Date getDate(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getDate(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        java.sql.Date ret;
        try {
            ret = realCallableStatement.getDate(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Positional Time read. java.sql.Time.toString prints hh:mm:ss, so fractional seconds never
     * show in the log.
     */
    public final Time getTime(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getTime(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Time ret;
        try {
            ret = realCallableStatement.getTime(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Positional Timestamp read. Timestamp.toString includes the fractional seconds, unlike the
     * Time getter above.
     */
    public final Timestamp getTimestamp(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getTimestamp(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Timestamp ret;
        try {
            ret = realCallableStatement.getTimestamp(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Generic positional read. The driver's result goes through spyLogger.loggedRetrievedObject
     * before it is logged, so both the caller and the log get whatever that call returns in place
     * of the raw object.
     */
    public final Object getObject(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getObject(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Object ret;
        try {
            ret = realCallableStatement.getObject(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // This runs after leave and outside the try, so anything it throws reaches the caller
        // unchanged, not through spyLogger.sqlException.
        ret = spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Unscaled BigDecimal read. The OK line uses BigDecimal.toString, which can switch to exponent
     * notation, e.g. a value with unscaled 1 and scale -3 prints as 1E+3.
     */
    public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getBigDecimal(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        BigDecimal ret;
        try {
            ret = realCallableStatement.getBigDecimal(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Reads a positional OUT value, using map to translate SQL user-defined types into Java
     * classes. The map is logged with its own toString and passed on as the same raw Map.
     */
    public final Object getObject(int parameterIndex, Map map) throws SQLException {
        spyLogger.println("\n" + this + ".getObject(int parameterIndex, java.util.Map map)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("map = " + map);
        spyLogger.enter();
        Object ret;
        try {
            ret = realCallableStatement.getObject(parameterIndex, map);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // As in the single-argument getObject, the object returned by loggedRetrievedObject
        // replaces the driver's result for both the log and the caller.
        ret = spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Reads a positional REF OUT parameter.
     */
    public final Ref getRef(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getRef(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Ref ret;
        try {
            ret = realCallableStatement.getRef(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // The cast back to Ref requires loggedRetrievedObject to return a Ref when given one. The
        // line sits outside the try, so a ClassCastException here would not be converted.
        ret = (Ref) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Same shape as getRef: the caller receives the Blob that loggedRetrievedObject returns, cast
     * back to Blob after leave.
     */
    public final Blob getBlob(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getBlob(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Blob ret;
        try {
            ret = realCallableStatement.getBlob(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // Outside the try, like the other post-processing steps, so only failures of the driver
        // call itself go through spyLogger.sqlException.
        ret = (Blob) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Positional Clob read, post-processed through loggedRetrievedObject and cast back to Clob
     * before it is logged and returned.
     */
    public final Clob getClob(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getClob(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Clob ret;
        try {
            ret = realCallableStatement.getClob(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Clob) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Positional Array read. The OK line prints the Array object's toString, not its elements.
     */
    public final Array getArray(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getArray(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Array ret;
        try {
            ret = realCallableStatement.getArray(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Array) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Date read with a Calendar that the driver uses for the time zone when it builds the value.
     * cal is logged with Calendar.toString, which lists every calendar field, so this entry can be
     * long.
     */
    public final java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getDate(int parameterIndex, java.util.Calendar cal)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        java.sql.Date ret;
        try {
            ret = realCallableStatement.getDate(parameterIndex, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Time read with a calendar. Both the index and the calendar are logged before the driver
     * call, in that order.
     */
    public final Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getTime(int parameterIndex, java.util.Calendar cal)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        Time ret;
        try {
            ret = realCallableStatement.getTime(parameterIndex, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Timestamp read with a calendar. The result is logged with Timestamp.toString in the JVM's
     * default zone, regardless of which zone cal used.
     */
    public final Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getTimestamp(int parameterIndex, java.util.Calendar cal)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        Timestamp ret;
        try {
            ret = realCallableStatement.getTimestamp(parameterIndex, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named counterpart of the positional registerOutParameter: it logs parameterName instead of
     * parameterIndex. A null name is logged as parameterName = null and left to the driver to
     * reject or accept.
     */
    public final void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterName, sqlType);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named form with a scale. The three argument lines are written in parameter order, matching
     * the header text.
     */
    public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, int scale)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.println("scale = " + scale);
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterName, sqlType, scale);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named form with a SQL type name for user-defined or REF parameters; otherwise it behaves
     * like the positional variant.
     */
    public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, String typeName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.println("typeName = " + typeName);
        spyLogger.enter();
        try {
            realCallableStatement.registerOutParameter(parameterName, sqlType, typeName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Positional URL read. The OK line prints URL.toString, i.e. the full URL text.
     */
    public final URL getURL(int parameterIndex) throws SQLException {
        spyLogger.println("\n" + this + ".getURL(int parameterIndex)");
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        URL ret;
        try {
            ret = realCallableStatement.getURL(parameterIndex);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * The named setters that follow each log their argument as x = value through string
     * concatenation, then forward it. Nothing is converted or checked here, so any rejection comes
     * from the driver and is rethrown through spyLogger.sqlException.
     */
    public final void setURL(String parameterName, java.net.URL x) throws SQLException {
        spyLogger.println("\n" + this + ".setURL(String parameterName, java.net.URL x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setURL(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Sets a named parameter to SQL NULL. sqlType is the java.sql.Types code, logged as a plain
     * int.
     */
    public final void setNull(String parameterName, int sqlType) throws SQLException {
        spyLogger.println("\n" + this + ".setNull(String parameterName, int sqlType)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.enter();
        try {
            realCallableStatement.setNull(parameterName, sqlType);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named boolean setter; the log line reads x = true or x = false.
     */
    public final void setBoolean(String parameterName, boolean x) throws SQLException {
        spyLogger.println("\n" + this + ".setBoolean(String parameterName, boolean x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setBoolean(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named byte setter; a negative byte is logged in signed decimal, e.g. x = -1.
     */
    public final void setByte(String parameterName, byte x) throws SQLException {
        spyLogger.println("\n" + this + ".setByte(String parameterName, byte x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setByte(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named short setter, forwarded unchanged after logging.
     */
    public final void setShort(String parameterName, short x) throws SQLException {
        spyLogger.println("\n" + this + ".setShort(String parameterName, short x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setShort(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named int setter. The value is logged and forwarded with no range check.
     */
    public final void setInt(String parameterName, int x) throws SQLException {
        spyLogger.println("\n" + this + ".setInt(String parameterName, int x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setInt(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named long setter, same logging and forwarding shape as setInt.
     */
    public final void setLong(String parameterName, long x) throws SQLException {
        spyLogger.println("\n" + this + ".setLong(String parameterName, long x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setLong(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named float setter. The logged text is the float's string form, which may differ in digits
     * from the way the driver stores it.
     */
    public final void setFloat(String parameterName, float x) throws SQLException {
        spyLogger.println("\n" + this + ".setFloat(String parameterName, float x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setFloat(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named double setter; NaN and infinities are logged as NaN and Infinity before the driver
     * sees them.
     */
    public final void setDouble(String parameterName, double x) throws SQLException {
        spyLogger.println("\n" + this + ".setDouble(String parameterName, double x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setDouble(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named BigDecimal setter. A null x is logged as x = null and still forwarded, and the driver
     * decides what null means here.
     */
    public final void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        spyLogger.println("\n" + this + ".setBigDecimal(String parameterName, BigDecimal x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setBigDecimal(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named String setter. The whole string is written to the log, so long values produce equally
     * long log lines.
     */
    public final void setString(String parameterName, String x) throws SQLException {
        spyLogger.println("\n" + this + ".setString(String parameterName, String x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setString(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * bytesToString renders the array contents for the log, for the same reason as in getBytes;
     * the original array is what the driver receives.
     */
    public final void setBytes(String parameterName, byte[] x) throws SQLException {
        spyLogger.println("\n" + this + ".setBytes(String parameterName, byte[] x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + spyLogger.bytesToString(x));
        spyLogger.enter();
        try {
            realCallableStatement.setBytes(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named Date setter without a calendar, so the driver uses its default zone.
     */
    public final void setDate(String parameterName, java.sql.Date x) throws SQLException {
        spyLogger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setDate(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named Time setter, same shape as setDate.
     */
    public final void setTime(String parameterName, java.sql.Time x) throws SQLException {
        spyLogger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setTime(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named Timestamp setter. The header spells out java.sql.Timestamp even though the signature
     * uses the short name.
     */
    public final void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        spyLogger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setTimestamp(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * x is replaced by loggedInputObject before anything else, so both the x = line and the driver
     * call see the replacement stream rather than the caller's original.
     */
    public final void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        // This runs outside the try, and the cast requires the replacement to still be an
        // InputStream; failures here are not converted by spyLogger.sqlException.
        x = (java.io.InputStream) spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setAsciiStream(String parameterName, java.io.InputStream x, int length)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            realCallableStatement.setAsciiStream(parameterName, x, length);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Binary-stream counterpart of setAsciiStream with an int length. The stream is replaced by
     * loggedInputObject first, and length is logged and forwarded unchanged.
     */
    public final void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        x = (java.io.InputStream) spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setBinaryStream(String parameterName, java.io.InputStream x, int length)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            realCallableStatement.setBinaryStream(parameterName, x, length);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * loggedInputObject is applied to any object, not just streams, so x may be replaced before
     * logging. targetSqlType and scale are forwarded as given.
     */
    public final void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        x = spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType, int scale)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("targetSqlType = " + targetSqlType);
        spyLogger.println("scale = " + scale);
        spyLogger.enter();
        try {
            realCallableStatement.setObject(parameterName, x, targetSqlType, scale);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Same substitution of x as the four-argument form, without a scale.
     */
    public final void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        x = spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("targetSqlType = " + targetSqlType);
        spyLogger.enter();
        try {
            realCallableStatement.setObject(parameterName, x, targetSqlType);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Plain setObject, where the driver picks the SQL type from the Java class of the replaced x.
     */
    public final void setObject(String parameterName, Object x) throws SQLException {
        x = spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setObject(String parameterName, Object x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setObject(parameterName, x);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Reader version of the int-length stream setters. The cast to java.io.Reader requires
     * loggedInputObject to keep the Reader type.
     */
    public final void setCharacterStream(String parameterName, java.io.Reader x, int length) throws SQLException {
        x = (java.io.Reader) spyLogger.loggedInputObject(x);
        spyLogger.println("\n" + this + ".setCharacterStream(String parameterName, java.io.Reader x, int length)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            realCallableStatement.setCharacterStream(parameterName, x, length);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Calendar form of setDate: the driver uses cal's time zone to turn x into the stored value.
     */
    public final void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setDate(parameterName, x, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Calendar form of setTime, forwarded with the same calendar object.
     */
    public final void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setTime(parameterName, x, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Calendar form of setTimestamp, forwarded with the same calendar object.
     */
    public final void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            realCallableStatement.setTimestamp(parameterName, x, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named setNull for user-defined and REF types, where typeName names the SQL type. All three
     * arguments are logged before the call.
     */
    public final void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        spyLogger.println("\n" + this + ".setNull(String parameterName, int sqlType, String typeName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("sqlType = " + sqlType);
        spyLogger.println("typeName = " + typeName);
        spyLogger.enter();
        try {
            realCallableStatement.setNull(parameterName, sqlType, typeName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    /**
     * Named getters from here on mirror the positional ones one for one. They log parameterName
     * instead of an index and print the result after OK.
     */
    public final String getString(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getString(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        String ret;
        try {
            ret = realCallableStatement.getString(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * A SQL NULL reads as false here too, so wasNull is needed to tell it apart from a stored
     * false.
     */
    public final boolean getBoolean(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getBoolean(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        boolean ret;
        try {
            ret = realCallableStatement.getBoolean(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named byte read, logged in signed decimal.
     */
    public final byte getByte(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getByte(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        byte ret;
        try {
            ret = realCallableStatement.getByte(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named short read; OK (0) may stand for SQL NULL.
     */
    public final short getShort(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getShort(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        short ret;
        try {
            ret = realCallableStatement.getShort(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named int read, forwarded and logged like getInt by index.
     */
    public final int getInt(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getInt(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        int ret;
        try {
            ret = realCallableStatement.getInt(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named long read.
     */
    public final long getLong(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getLong(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        long ret;
        try {
            ret = realCallableStatement.getLong(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named float read, logged in Java's float string form.
     */
    public final float getFloat(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getFloat(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        float ret;
        try {
            ret = realCallableStatement.getFloat(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named double read, logged in Java's double string form.
     */
    public final double getDouble(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getDouble(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        double ret;
        try {
            ret = realCallableStatement.getDouble(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named binary read. The contents are rendered with bytesToString for the log, and the array
     * itself is returned untouched.
     */
    public final byte[] getBytes(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getBytes(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        byte[] ret;
        try {
            ret = realCallableStatement.getBytes(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + spyLogger.bytesToString(ret) + ")");
        return ret;
    }

    /**
     * Named Date read without a calendar.
     */
    public final java.sql.Date getDate(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getDate(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        java.sql.Date ret;
        try {
            ret = realCallableStatement.getDate(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Time read; fractional seconds do not appear in the log.
     */
    public final Time getTime(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getTime(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Time ret;
        try {
            ret = realCallableStatement.getTime(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Timestamp read.
     */
    public final Timestamp getTimestamp(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getTimestamp(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Timestamp ret;
        try {
            ret = realCallableStatement.getTimestamp(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named generic read. As with the indexed version, loggedRetrievedObject runs after leave and
     * its result is both logged and returned.
     */
    public final Object getObject(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getObject(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Object ret;
        try {
            ret = realCallableStatement.getObject(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named BigDecimal read, with no scale variant for names in this class.
     */
    public final BigDecimal getBigDecimal(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getBigDecimal(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        BigDecimal ret;
        try {
            ret = realCallableStatement.getBigDecimal(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named read with a type map. The map is logged before the call, and the result goes through
     * loggedRetrievedObject.
     */
    public final Object getObject(String parameterName, Map map) throws SQLException {
        spyLogger.println("\n" + this + ".getObject(String parameterName, java.util.Map map)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("map = " + map);
        spyLogger.enter();
        Object ret;
        try {
            ret = realCallableStatement.getObject(parameterName, map);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named REF read, cast back to Ref after post-processing.
     */
    public final Ref getRef(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getRef(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Ref ret;
        try {
            ret = realCallableStatement.getRef(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Ref) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Blob read, post-processed like getBlob by index.
     */
    public final Blob getBlob(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getBlob(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Blob ret;
        try {
            ret = realCallableStatement.getBlob(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Blob) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Clob read, post-processed like getClob by index.
     */
    public final Clob getClob(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getClob(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Clob ret;
        try {
            ret = realCallableStatement.getClob(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Clob) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Array read, post-processed like getArray by index.
     */
    public final Array getArray(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getArray(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Array ret;
        try {
            ret = realCallableStatement.getArray(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        ret = (Array) spyLogger.loggedRetrievedObject(ret);
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Date read with a calendar, which is logged in full before the call.
     */
    public final java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getDate(String parameterName, java.util.Calendar cal)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        java.sql.Date ret;
        try {
            ret = realCallableStatement.getDate(parameterName, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Time read with a calendar.
     */
    public final Time getTime(String parameterName, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getTime(String parameterName, java.util.Calendar cal)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        Time ret;
        try {
            ret = realCallableStatement.getTime(parameterName, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named Timestamp read with a calendar.
     */
    public final Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        spyLogger.println("\n" + this + ".getTimestamp(String parameterName, java.util.Calendar cal)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("cal = " + cal);
        spyLogger.enter();
        Timestamp ret;
        try {
            ret = realCallableStatement.getTimestamp(parameterName, cal);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Named URL read. A null result is logged as OK (null).
     */
    public final URL getURL(String parameterName) throws SQLException {
        spyLogger.println("\n" + this + ".getURL(String parameterName)");
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        URL ret;
        try {
            ret = realCallableStatement.getURL(parameterName);
        } catch (Throwable sqle) {
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK" + " (" + ret + ")");
        return ret;
    }

    /**
     * Final, and used in every log header, so entries from different statements can be told apart
     * by number, e.g. CallableStatement[7]. It prints 0 if init has not run.
     */
    public final String toString() {
        return "CallableStatement[" + id + "]";
    }

    // JDBC 4.0 methods, called through the DB2 base statement classes
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        // methodName only feeds the header line. This method and the rest of this group dispatch
        // on the DB2 base types instead of calling realCallableStatement through the
        // CallableStatement interface.
        final String  methodName = "getCharacterStream(int parameterIndex)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Reader   result = null;
        try {
            // After init, realPreparedStatement and realCallableStatement hold the same object, so
            // testing one and casting the other reaches the same statement. If it is neither a
            // BaseCallableStatementWrapper nor a BaseCallableStatement, the ClassCastException is
            // caught below and rethrown through spyLogger.sqlException.
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getCharacterStream(parameterIndex);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getCharacterStream(parameterIndex);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        // Only OK is logged here; the Reader is neither printed nor passed through
        // loggedRetrievedObject, so the caller gets the driver's Reader directly.
        spyLogger.println("OK");
        return result;
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        // Named character-stream read with the same wrapper-or-base dispatch as the positional
        // form. result starts as null but is always assigned on a normal return.
        final String  methodName = "getCharacterStream(String parameterName)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Reader   result = null;
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getCharacterStream(parameterName);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getCharacterStream(parameterName);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        // National-character stream read by position. It is dispatched through the DB2 base types
        // and returned without logging its contents.
        final String  methodName = "getNCharacterStream(int parameterIndex)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        Reader   result = null;
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getNCharacterStream(parameterIndex);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getNCharacterStream(parameterIndex);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        // Named form of getNCharacterStream, with the same dispatch and OK-only logging.
        final String  methodName = "getNCharacterStream(String parameterName)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        Reader   result = null;
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getNCharacterStream(parameterName);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getNCharacterStream(parameterName);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public String getNString(int parameterIndex) throws SQLException {
        // National string read by position. Unlike getString, the value itself is not written to
        // the log, only OK.
        final String  methodName = "getNString(int parameterIndex)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterIndex = " + parameterIndex);
        spyLogger.enter();
        String   result = null;
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getNString(parameterIndex);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getNString(parameterIndex);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public String getNString(String parameterName) throws SQLException {
        // Named national string read, which also logs only OK and not the returned text.
        final String  methodName = "getNString(String parameterName)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.enter();
        String   result = null;
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                result = ((BaseCallableStatementWrapper)realCallableStatement).getNString(parameterName);
            }
            else {
                result = ((BaseCallableStatement)realCallableStatement).getNString(parameterName);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return result;
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        // The stream setters in this group pass x straight to the driver without
        // loggedInputObject, unlike the int-length setAsciiStream above. The log shows only the
        // stream's toString.
        final String  methodName = "setAsciiStream(String parameterName, InputStream x)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setAsciiStream(parameterName, x);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setAsciiStream(parameterName, x);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        // Overload with a long length, which lets callers give lengths beyond the int range.
        final String  methodName = "setAsciiStream(String parameterName, InputStream x, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setAsciiStream(parameterName, x, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setAsciiStream(parameterName, x, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        // Binary stream without a length, so the driver reads until the stream ends.
        final String  methodName = "setBinaryStream(String parameterName, InputStream x)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setBinaryStream(parameterName, x);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setBinaryStream(parameterName, x);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        // Binary stream with a long length, logged as given before dispatch.
        final String  methodName = "setBinaryStream(String parameterName, InputStream x, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setBinaryStream(parameterName, x, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setBinaryStream(parameterName, x, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        // Sets a named parameter from an existing Blob. The Blob's toString is logged, not its
        // bytes.
        final String  methodName = "setBlob(String parameterName, Blob x)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setBlob(parameterName, x);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setBlob(parameterName, x);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        // Blob built from a stream without a length. The stream is forwarded as given.
        final String  methodName = "setBlob(String parameterName, InputStream inputStream)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("inputStream = " + inputStream);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setBlob(parameterName, inputStream);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setBlob(parameterName, inputStream);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        // Blob built from a stream with a long length; the length is logged on its own line.
        final String  methodName = "setBlob(String parameterName, InputStream inputStream, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("inputStream = " + inputStream);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setBlob(parameterName, inputStream, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setBlob(parameterName, inputStream, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        // Character stream without a length, dispatched like the other JDBC 4.0 setters.
        final String  methodName = "setCharacterStream(String parameterName, Reader reader)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setCharacterStream(parameterName, reader);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setCharacterStream(parameterName, reader);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        // Character stream with a long length.
        final String  methodName = "setCharacterStream(String parameterName, Reader reader, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setCharacterStream(parameterName, reader, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setCharacterStream(parameterName, reader, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        // Sets a named parameter from an existing Clob, logged through its toString.
        final String  methodName = "setClob(String parameterName, Clob x)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("x = " + x);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setClob(parameterName, x);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setClob(parameterName, x);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        // Clob built from a Reader, with no length given.
        final String  methodName = "setClob(String parameterName, Reader reader)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setClob(parameterName, reader);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setClob(parameterName, reader);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        // Clob built from a Reader with a long length.
        final String  methodName = "setClob(String parameterName, Reader reader, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setClob(parameterName, reader, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setClob(parameterName, reader, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        // The reader is logged under the label value, matching the text in methodName, so a search
        // of the log should look for value = rather than reader =.
        final String  methodName = "setNCharacterStream(String parameterName, Reader value)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("value = " + reader);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setNCharacterStream(parameterName, reader);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setNCharacterStream(parameterName, reader);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        // Length-bearing form of setNCharacterStream, which also logs the reader as value.
        final String  methodName = "setNCharacterStream(String parameterName, Reader value, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("value = " + reader);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setNCharacterStream(parameterName, reader, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setNCharacterStream(parameterName, reader, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        // NClob built from a Reader, dispatched like the other setters.
        final String  methodName = "setNClob(String parameterName, Reader reader)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setNClob(parameterName, reader);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setNClob(parameterName, reader);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        // NClob built from a Reader with a long length.
        final String  methodName = "setNClob(String parameterName, Reader reader, long length)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setNClob(parameterName, reader, length);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setNClob(parameterName, reader, length);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    public void setNString(String parameterName, String value) throws SQLException {
        // National string setter. Unlike getNString, the value is written to the log.
        final String  methodName = "setNString(String parameterName, String value)";
        spyLogger.println("\n" + this + "." + methodName);
        spyLogger.println("parameterName = " + parameterName);
        spyLogger.println("value = " + value);
        spyLogger.enter();
        try {
            if (realPreparedStatement instanceof BaseCallableStatementWrapper) {
                ((BaseCallableStatementWrapper)realCallableStatement).setNString(parameterName, value);
            }
            else {
                ((BaseCallableStatement)realCallableStatement).setNString(parameterName, value);
            }
        }catch(Throwable sqle){
            spyLogger.leave();
            throw spyLogger.sqlException(sqle);
        }
        spyLogger.leave();
        spyLogger.println("OK");
    }

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public NClob getNClob(String p1) throws SQLException { return realCallableStatement.getNClob(p1); }
    /**
     * From here on, methods forward directly with no log lines and no enter or leave, so these
     * calls never appear in the trace and driver exceptions reach the caller unconverted.
     */
    public NClob getNClob(int p1) throws SQLException { return realCallableStatement.getNClob(p1); }
    /**
     * Typed getObject. The result is returned as the driver gives it, without
     * loggedRetrievedObject.
     */
    public <T> T getObject(String p1, Class<T> p2) throws SQLException { return realCallableStatement.getObject(p1, p2); }
    /**
     * Positional typed getObject, forwarded the same way.
     */
    public <T> T getObject(int p1, Class<T> p2) throws SQLException { return realCallableStatement.getObject(p1, p2); }
    /**
     * RowId reads and writes are forwarded without logging.
     */
    public RowId getRowId(String p1) throws SQLException { return realCallableStatement.getRowId(p1); }
    public RowId getRowId(int p1) throws SQLException { return realCallableStatement.getRowId(p1); }
    /**
     * SQLXML reads and writes are forwarded without logging.
     */
    public SQLXML getSQLXML(String p1) throws SQLException { return realCallableStatement.getSQLXML(p1); }
    public SQLXML getSQLXML(int p1) throws SQLException { return realCallableStatement.getSQLXML(p1); }
    /**
     * Named NClob setter that takes an existing NClob. It is forwarded through the
     * CallableStatement interface, not the DB2 base types used by the Reader-based setNClob
     * methods above.
     */
    public void setNClob(String p1, NClob p2) throws SQLException { realCallableStatement.setNClob(p1, p2); }
    public void setRowId(String p1, RowId p2) throws SQLException { realCallableStatement.setRowId(p1, p2); }
    public void setSQLXML(String p1, SQLXML p2) throws SQLException { realCallableStatement.setSQLXML(p1, p2); }
}
