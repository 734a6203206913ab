/*
 * Wraps a driver ResultSet so that each call made through it is written to a SpyLogger and then
 * carried out by the wrapped object. Most methods print the receiver, signature and arguments,
 * bracket the forwarded call with spyLogger.enter and leave on both success and failure, rethrow
 * any Throwable as the exception spyLogger.sqlException builds, and print OK with the result.
 * Several getters and updaters route values through loggedRetrievedObject or loggedInputObject,
 * and metadata and the owning statement come back as spy objects from
 * SpyClassUtility.classCreator. Each initialisation takes a new number that toString prints in
 * every log line.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.jdbc.db2base.BaseResultSet;
import com.cymelia.docushare.jdbcx.db2base.BaseResultSetWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.util.Calendar;
import java.util.Map;

/**
 ** This class implements a spy for java.sql.ResultSet.
 ** It intercepts all calls, logs them with the specified logger,
 ** then forwards them on to the wrapped ResultSet for
 ** execution.
 **/
public class SpyResultSet implements ResultSet {
    private static String footprint = "$Revision:   1.1.1.0  $";

    /**
     * The driver-side ResultSet that every wrapped call is forwarded to. It is assigned by init
     * and must be non-null before any other method runs, because none of the methods checks it
     * before use. The JDBC 4 methods near the end of the class call it directly, with no logging
     * around them.
     */
    public ResultSet realResultSet;
    /**
     * Receives every log line, brackets each forwarded call through enter and leave, builds the
     * exception that replaces a failure, and swaps values through loggedRetrievedObject and
     * loggedInputObject. It is set only by init, so an instance made with the no-argument
     * constructor fails on a null reference if any method is called before init.
     */
    protected SpyLogger spyLogger;

    /**
     * Connection wrapper handed to the factory when getStatement builds a spy statement on demand,
     * so that the statement wrapper belongs to the same spy connection as this result set.
     */
    private SpyConnection spyConnection;
    /**
     * Cached spy statement that getStatement returns. It may legitimately stay null when the
     * driver reports that no statement produced the result set.
     */
    private SpyStatement spyStatement;
    /**
     * True once spyStatement holds its final value, either supplied by the package-private init or
     * worked out by a successful getStatement call; while it is false, getStatement asks the
     * wrapped result set again.
     */
    private boolean spyStatementSet;

    /**
     * Per-instance number printed by toString; it is zero until init runs and is replaced on every
     * later init.
     */
    private int id;
    /**
     * Class-wide counter that init pre-increments, so the first initialised instance gets 1, the
     * second 2, and so on across every SpyResultSet in the process.
     */
    private static int Id = 0;

    /**
     * Leaves every field at its default; one of the init overloads must run before any ResultSet
     * method is called, since every method reads spyLogger.
     */
    public SpyResultSet() {
    }

    /**
     * Builds a spy with no known statement: the flag stays false, so the first getStatement call
     * will ask the wrapped result set for its statement and wrap it.
     */
    public SpyResultSet(ResultSet resultSet,
                        SpyLogger spyLogger,
                        SpyConnection spyConnection)
        throws SQLException {
        init (resultSet, spyLogger, spyConnection);
    }


    /**
     * Public so that an object made by the no-argument constructor can be set up, or an existing
     * one pointed at a different result set. It leaves spyStatement and spyStatementSet as they
     * are, so a reused object keeps any statement cached by an earlier setup.
     */
    public void init (ResultSet resultSet,
                      SpyLogger spyLogger,
                      SpyConnection spyConnection)
        throws SQLException {
        this.realResultSet = resultSet;
        this.spyConnection = spyConnection;
        this.spyLogger = spyLogger;
        // Pre-increment of the shared counter: if Id was 4, this instance takes 5 and Id is left
        // at 5, so its log lines read ResultSet[5].
        id = ++Id;
    }

    /**
     ** The ResultSet must have been produced by the given Statement.
     **/
    SpyResultSet(SpyStatement spyStatement,
                 ResultSet resultSet,
                 SpyLogger spyLogger,
                 SpyConnection spyConnection)
        throws SQLException {
        init (spyStatement, resultSet, spyLogger, spyConnection);
    }

    /**
     * Package-private setup for callers that already hold the spy statement which produced the
     * result set, so getStatement can return it without asking the driver and without building a
     * second wrapper.
     */
    void init (SpyStatement spyStatement,
               ResultSet resultSet,
               SpyLogger spyLogger,
               SpyConnection spyConnection)
        throws SQLException {
        // The common fields and the new id are set first; the statement is attached afterwards,
        // overriding whatever the earlier state held.
        init (resultSet, spyLogger, spyConnection);
        this.spyStatement = spyStatement;
        // Marking the statement as known means getStatement returns the given object, even when it
        // is null, and never queries realResultSet for it.
        this.spyStatementSet = true;
    }


    // java.sql.ResultSet //////////////////////////////////////////////////

    //
    // Navigational methods:
    //

    public final boolean next()
        throws SQLException {
        // The receiver prefix comes from toString, so a line reads like ResultSet[3].next(). The
        // header is printed before forwarding, so the request appears in the log even when the
        // driver then fails.
        spyLogger.println("\n" + this + ".next()");

        boolean result;
        // enter and leave bracket only the driver call; the header and the OK line are written
        // outside the bracket.
        spyLogger.enter();
        try {
            result = realResultSet.next();
        } catch (Throwable e) {
            // Throwable is caught, so runtime exceptions and errors from the driver take this path
            // too. leave is called first so the bracket opened by enter is closed on the failing
            // path as well.
            spyLogger.leave();
            // The caller receives the exception that sqlException returns, not e itself; the
            // method's throws clause means that value must be an SQLException or an unchecked
            // exception.
            throw spyLogger.sqlException(e);
        }
        // Reached only on success, so each path through the method calls leave exactly once after
        // its single enter.
        spyLogger.leave();

        // The boolean is the driver's answer; a logged OK (false) marks that the cursor has moved
        // past the last row and the loop over rows should stop.
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Closing is forwarded without changing any field here, so the id, the cached statement and
     * the logger still work for later calls such as isClosed, which will ask the driver.
     */
    public final void close()
        throws SQLException {
        spyLogger.println("\n" + this + ".close()");
        
        spyLogger.enter();
        try {
            realResultSet.close();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK");
    }
    
    //
    // Retrieving values from columns:
    //
    // This set of methods retrieve a value that corresponds to the
    // columns in the current row of the ResultSet.
    //
    
    public final boolean wasNull()
        throws SQLException {
        // Answers for the column most recently read on the wrapped object, so it is only
        // meaningful right after a getter; getters called through this spy reach the driver in the
        // same order, which keeps the answer aligned with the logged read.
        spyLogger.println("\n" + this + ".wasNull()");
        
        boolean result;
        spyLogger.enter();
        try {
            result = realResultSet.wasNull();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Column indexes are forwarded unchecked; an index of 0 or one above the column count is
     * rejected by the driver, and that failure arrives through sqlException.
     */
    public final String getString(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getString(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        String result;
        spyLogger.enter();
        try {
            result = realResultSet.getString(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        // String concatenation prints a SQL NULL as OK (null) and an empty string as OK (), so the
        // two stay distinguishable in the log.
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Under JDBC a SQL NULL comes back from getInt as 0, which is logged as OK (0); only a
     * following wasNull entry tells the two cases apart.
     */
    public final int getInt(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getInt(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        int result;
        spyLogger.enter();
        try {
            result = realResultSet.getInt(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The double is printed with Java's default conversion, so large or special values appear in
     * forms such as 1.0E10 or NaN.
     */
    public final double getDouble(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getDouble(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        double result;
        spyLogger.enter();
        try {
            result = realResultSet.getDouble(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    public final byte[] getBytes(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBytes(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        byte[] result;
        spyLogger.enter();
        try {
            result = realResultSet.getBytes(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        // bytesToString renders the array for the log; plain concatenation would only print the
        // array type and identity hash. A SQL NULL arrives here as a null array and is returned as
        // null.
        spyLogger.println("OK (" + spyLogger.bytesToString(result) + ")");
        return result;
    }
    
    /**
     * A SQL NULL comes back as false under JDBC, logged as OK (false), which reads the same as a
     * stored false unless wasNull is checked next.
     */
    public final boolean getBoolean(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBoolean(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        boolean result;
        spyLogger.enter();
        try {
            result = realResultSet.getBoolean(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * The byte is widened for printing, so a stored -1 shows as OK (-1), never as an unsigned 255.
     */
    public final byte getByte(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getByte(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        byte result;
        spyLogger.enter();
        try {
            result = realResultSet.getByte(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * The short is whatever the driver converts the column to; when a stored value does not fit,
     * the driver's failure surfaces through sqlException.
     */
    public final short getShort(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getShort(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        short result;
        spyLogger.enter();
        try {
            result = realResultSet.getShort(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Logged in full decimal, so values beyond the int range, such as 4294967296, appear
     * unchanged.
     */
    public final long getLong(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getLong(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        long result;
        spyLogger.enter();
        try {
            result = realResultSet.getLong(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Float prints its shortest exact form, so 0.1f logs as 0.1 even though the same float widened
     * to double is 0.10000000149011612.
     */
    public final float getFloat(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getFloat(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        float result;
        spyLogger.enter();
        try {
            result = realResultSet.getFloat(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * This is the deprecated JDBC form that lets the caller fix the number of digits after the
     * point. The scale goes to the driver as given, and both the scale and the driver's value are
     * logged on separate lines.
     */
    public final BigDecimal getBigDecimal(int columnIndex, int scale)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBigDecimal(" +
                          "int columnIndex, int scale)");
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("scale = " + scale);
        
        BigDecimal result;
        spyLogger.enter();
        try {
            result = realResultSet.getBigDecimal(columnIndex, scale);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * java.sql.Date prints as yyyy-mm-dd, so the log shows only the date part of the object the
     * driver returned.
     */
    public final Date getDate(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getDate(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        Date result;
        spyLogger.enter();
        try {
            result = realResultSet.getDate(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * java.sql.Time prints as hh:mm:ss, so milliseconds held in the returned object do not appear
     * in the log line.
     */
    public final Time getTime(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getTime(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        Time result;
        spyLogger.enter();
        try {
            result = realResultSet.getTime(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Timestamp prints its fractional seconds as well, so the log keeps sub-second precision that
     * the Date and Time getters hide.
     */
    public final Timestamp getTimestamp(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getTimestamp(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        Timestamp result;
        spyLogger.enter();
        try {
            result = realResultSet.getTimestamp(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Unlike the scalar getters, the driver's stream is then replaced by whatever
     * loggedRetrievedObject returns, and the caller reads from that returned object.
     */
    public final InputStream getAsciiStream(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getAsciiStream(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getAsciiStream(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        // This runs after leave and outside the try, so a failure inside loggedRetrievedObject is
        // not passed through sqlException and leaves the method as thrown. A cast failure here
        // would also surface directly.
        result = (InputStream) spyLogger.loggedRetrievedObject (result);
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Handles the stream itself instead of calling loggedRetrievedObject: a SpyInputStream is
     * built only when spyLogger.logIS is set and the driver returned a stream.
     */
    public final InputStream getUnicodeStream(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getUnicodeStream(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getUnicodeStream(columnIndex);
            // Because the wrap sits inside the try, a failure while building SpyInputStream is
            // converted by sqlException like a driver failure. A null stream, meaning SQL NULL, is
            // returned as null without wrapping.
            if (spyLogger.logIS  &&  result != null)
                result = new SpyInputStream(result, spyLogger);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Same retrieval path as getAsciiStream: the stream object is exchanged through
     * loggedRetrievedObject after the bracket closes.
     */
    public final InputStream getBinaryStream(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBinaryStream(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getBinaryStream(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        result = (InputStream) spyLogger.loggedRetrievedObject (result);
        
        // Concatenation prints the returned stream's toString, not the column's bytes, so the log
        // identifies the object rather than its content.
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * The driver chooses the Java type for the column; the value then passes through
     * loggedRetrievedObject, and the caller receives its return value, not necessarily the
     * driver's object.
     */
    public final Object getObject(int columnIndex)
        throws SQLException {
        spyLogger.println("\n" + this + ".getObject(int columnIndex)");
        spyLogger.println("columnIndex = " + columnIndex);
        
        Object result;
        spyLogger.enter();
        try {
            result = realResultSet.getObject(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        result = spyLogger.loggedRetrievedObject (result);
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Label lookup is left to the driver; the name is logged as given, so a name that matches no
     * column shows here just before the failure raised through sqlException.
     */
    public final String getString(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getString(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        String result;
        spyLogger.enter();
        try {
            result = realResultSet.getString(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Same contract as the index form, with the column chosen by label; when labels repeat, JDBC
     * picks the first matching column, so the log alone does not show which index was read.
     */
    public final boolean getBoolean(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBoolean(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        boolean result;
        spyLogger.enter();
        try {
            result = realResultSet.getBoolean(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * A null label is concatenated as the text null in the log before the driver sees it and
     * rejects it.
     */
    public final byte getByte(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getByte(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        byte result;
        spyLogger.enter();
        try {
            result = realResultSet.getByte(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * A stored number outside the short range, such as 40000, cannot be returned as a short; the
     * driver decides how to report that, and any failure comes back through sqlException.
     */
    public final short getShort(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getShort(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        short result;
        spyLogger.enter();
        try {
            result = realResultSet.getShort(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * The label is logged verbatim; matching it against column labels, including any handling of
     * letter case, is done entirely by the driver.
     */
    public final int getInt(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getInt(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        int result;
        spyLogger.enter();
        try {
            result = realResultSet.getInt(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * A logged OK (0) from this getter can be told apart from SQL NULL only by a following wasNull
     * entry.
     */
    public final long getLong(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getLong(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        long result;
        spyLogger.enter();
        try {
            result = realResultSet.getLong(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Only the float is logged; nothing on this side converts or rounds it.
     */
    public final float getFloat(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getFloat(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        float result;
        spyLogger.enter();
        try {
            result = realResultSet.getFloat(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    public final double getDouble(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getDouble(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        double result;
        spyLogger.enter();
        try {
            result = realResultSet.getDouble(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Label-based twin of the scaled getter; the scale is logged on its own line after the name,
     * following the argument order.
     */
    public final BigDecimal getBigDecimal(String columnName, int scale)
        throws SQLException {
        spyLogger.println("\n" + this + ".getBigDecimal(" +
                          "String columnName, int scale)");
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("scale = " + scale);
        
        BigDecimal result;
        spyLogger.enter();
        try {
            result = realResultSet.getBigDecimal(columnName, scale);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * As in the index form, the array goes through bytesToString for logging only; the caller gets
     * the driver's array itself.
     */
    public final byte[] getBytes(String columnName)
        throws SQLException { 
        spyLogger.println("\n" + this + ".getBytes(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        byte[] result;
        spyLogger.enter();
        try {
            result = realResultSet.getBytes(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + spyLogger.bytesToString(result) + ")");
        return result;
    }
    
    
    /**
     * No Calendar is given, so time-zone handling is the driver's default; the Calendar overloads
     * further down pass one through.
     */
    public final Date getDate(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getDate(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        Date result;
        spyLogger.enter();
        try {
            result = realResultSet.getDate(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    public final Time getTime(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getTime(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        Time result;
        spyLogger.enter();
        try {
            result = realResultSet.getTime(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    /**
     * Same flow as the index form; the label is logged in place of the index before the driver
     * resolves it.
     */
    public final Timestamp getTimestamp(String columnName)
        throws SQLException { 
        spyLogger.println("\n" + this + ".getTimestamp(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        Timestamp result;
        spyLogger.enter();
        try {
            result = realResultSet.getTimestamp(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    /**
     * Under JDBC a returned stream must be read before the next getter on the row, because that
     * call may close it; calls through this spy reach the driver in the order they are made, so
     * that rule carries over.
     */
    public final InputStream getAsciiStream(String columnName)
        throws SQLException { 
        spyLogger.println("\n" + this + ".getAsciiStream(int columnName)");
        spyLogger.println("columnName = " + columnName);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getAsciiStream(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        result = (InputStream) spyLogger.loggedRetrievedObject (result);
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    /**
     * Applies the same logIS and null checks as the index form, so both overloads wrap in the same
     * cases.
     */
    public final InputStream getUnicodeStream(String columnName)
        throws SQLException { 
        spyLogger.println("\n" + this + ".getUnicodeStream(int columnName)");
        spyLogger.println("columnName = " + columnName);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getUnicodeStream(columnName);
            if (spyLogger.logIS  &&  result != null)
                result = new SpyInputStream(result, spyLogger);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    /**
     * Uses the loggedRetrievedObject exchange, like the other byte-stream getters, after the
     * bracket has closed.
     */
    public final InputStream getBinaryStream(String columnName)
        throws SQLException { 
        spyLogger.println("\n" + this + ".getBinaryStream(int columnName)");
        spyLogger.println("columnName = " + columnName);
        
        InputStream result;
        spyLogger.enter();
        try {
            result = realResultSet.getBinaryStream(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        result = (InputStream) spyLogger.loggedRetrievedObject (result);
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }    
    
    
    //
    // The following methods retrieve and manipulate the underlying
    // metadata information of the ResultSet.
    //
    
    public final SQLWarning getWarnings()
        throws SQLException {
        // printSqlWarning writes the returned warning, which may be null when there are none,
        // before OK is logged; the warning object itself is returned unwrapped.
        spyLogger.println("\n" + this + ".getWarnings()");
        
        SQLWarning result;
        spyLogger.enter();
        try {
            result = realResultSet.getWarnings();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.printSqlWarning (result);
        spyLogger.println("OK");
        return result;
    }
    
    /**
     * Under JDBC, getWarnings on the wrapped object returns null after this until a new warning
     * arises, so the next getWarnings entry shows none.
     */
    public final void clearWarnings()
        throws SQLException {
        spyLogger.println("\n" + this + ".clearWarnings()");
        
        spyLogger.enter();
        try {
            realResultSet.clearWarnings();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK");
    }
    
    /**
     * The name is logged as returned; a driver that does not support named cursors reports that as
     * a failure, converted through sqlException.
     */
    public final String getCursorName()
        throws SQLException {
        spyLogger.println("\n" + this + ".getCursorName()");
        
        String result;
        spyLogger.enter();
        try {
            result = realResultSet.getCursorName();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     * Returns a SpyResultSetMetaData from the class factory rather than the driver's object, so
     * calls on the metadata are logged too; the factory is called on every call.
     */
    public final ResultSetMetaData getMetaData()
        throws SQLException {
        spyLogger.println("\n" + this + ".getMetaData()");
        
        ResultSetMetaData metaData;
        spyLogger.enter();
        try {
            metaData = realResultSet.getMetaData();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        // The factory runs after leave and outside the try, so its failures propagate unconverted,
        // and the OK line prints the wrapper rather than the raw metadata.
        SpyResultSetMetaData spyResultSetMetaData =
            SpyClassUtility.classCreator.createResultSetMetaData(metaData, spyLogger);
        
        spyLogger.println("OK (" + spyResultSetMetaData + ")");
        return spyResultSetMetaData;
    }
    
    /**
     * The label form applies the same loggedRetrievedObject exchange as the index form before the
     * value is logged and returned.
     */
    public final Object getObject(String columnName)
        throws SQLException {
        spyLogger.println("\n" + this + ".getObject(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        Object result;
        spyLogger.enter();
        try {
            result = realResultSet.getObject(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        result = spyLogger.loggedRetrievedObject (result);
        spyLogger.println("OK (" + result + ")");
        return result;  
    }
    
    /**
     ** Maps a ResultSet column name to a ResultSet column index.
     **/
    public final int findColumn(String columnName)
        throws SQLException {
        // The index returned is 1-based, as reported by the driver, so a label naming the first
        // column logs OK (1) and can be passed to the index getters.
        spyLogger.println("\n" + this + ".findColumn(String columnName)");
        spyLogger.println("columnName = " + columnName);
        
        int index;
        spyLogger.enter();
        try {
            index = realResultSet.findColumn(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + index + ")");
        return index;
    }
    
    
    //---------------------------------------------------------------------
    // Getter's and Setter's
    //---------------------------------------------------------------------


    /**
     ** Get the value of a column in the current row as a Big
     ** Decimal object.
     **
     ** @param columnName the column name
     ** @return the column value (full precision);
     ** null if the value is SQL NULL.
     ** @exception SQLException if a database access error occurs
     **/
    public final BigDecimal getBigDecimal(String columnName)
        throws SQLException {
        // Full-precision form: no scale is applied here, and the log uses BigDecimal's toString,
        // which can show exponent notation such as 1E+3.
        String methodCall = this + ".getBigDecimal(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        spyLogger.enter();
        BigDecimal result = null;
        try {
            result = realResultSet.getBigDecimal(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    
    /**
     ** Get the value of a column in the current row as a Java Reader
     **
     ** @param columnIndex the first column is 1, the second is 2, ...
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final Reader getCharacterStream(int columnIndex)
        throws SQLException {
        // methodCall holds the header text and is printed once with a leading newline; the reader
        // is later exchanged through loggedRetrievedObject like the byte streams.
        String methodCall = this + ".getCharacterStream(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);

        spyLogger.enter();
        Reader result = null;
        try {
            result = realResultSet.getCharacterStream(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        // The cast back to Reader expects loggedRetrievedObject to return a Reader for a Reader
        // argument; any other type would fail here with ClassCastException, outside the try.
        result = (Reader) spyLogger.loggedRetrievedObject(result);
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    
    /**
     ** Get the value of a column in the current row as a Java Reader
     **
     ** @param columnName the column name
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final Reader getCharacterStream(String columnName)
        throws SQLException {
        // Same steps as the index form; a null reader from the driver, meaning SQL NULL, is handed
        // to loggedRetrievedObject as is.
        String methodCall = this + ".getCharacterStream(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        spyLogger.enter();
        Reader result = null;
        try {
            result = realResultSet.getCharacterStream(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Reader) spyLogger.loggedRetrievedObject(result);
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Get the value of a column in the current row as a Big
     ** Decimal object.
     **
     ** @param columnIndex the first column is 1, the second is 2...
     ** @return the column value (full precision);
     ** null if the value is SQL NULL.
     ** @exception SQLException if a database access error occurs
     **/
    public final BigDecimal getBigDecimal(int columnIndex)
        throws SQLException {
        // Index form of the full-precision getter; the scaled overload is a separate method whose
        // header names both parameters, so the two are easy to tell apart in a trace.
        String methodCall = this + ".getBigDecimal(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);

        spyLogger.enter();
        BigDecimal result = null;
        try {
            result = realResultSet.getBigDecimal(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    //---------------------------------------------------------------------
    // Traversal/Positioning
    //---------------------------------------------------------------------
    
    
    /**
     ** Indicates whether the cursor is before the first row in
     ** the result set.
     **
     ** @return true if before the first row, false otherwise.
     ** Returns false when the resultset contains no rows.
     ** @exception SQLException if a database-access error occurs.
     **/
    public final boolean isBeforeFirst()
        throws SQLException {
        // A pure query forwarded to the driver; it does not move the cursor, so interleaving it
        // with next() leaves the row sequence unchanged.
        String methodCall = this + ".isBeforeFirst()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = true;

        spyLogger.enter();
        try {
            result = realResultSet.isBeforeFirst();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Indicates whether the cursor is after the last row in
     ** the result set.
     **
     ** @return true if after the last row, false otherwise.
     ** Returns false when the resultset contains no rows.
     ** @exception SQLException if a database-access error occurs.
     **/
    public final boolean isAfterLast()
        throws SQLException {
        // After next() has returned false once on a non-empty result, the driver reports true
        // here.
        String methodCall = this + ".isAfterLast()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = true;

        spyLogger.enter();
        try {
            result = realResultSet.isAfterLast();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Indicates whether the cursor is on the first row of
     ** the result set.
     **
     ** @return true if on the first row, false otherwise.
     ** @exception SQLException if a database-access error occurs.
     **/
    public final boolean isFirst()
        throws SQLException {
        // After first() returns true, this reports true until the cursor moves again; the log
        // shows each as a separate entry.
        String methodCall = this + ".isFirst()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.isFirst();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Indicates whether the cursor is on the last row of
     ** the result set.
     ** Note that this method may be expensive since the JDBC driver
     ** might need to fetch ahead one row in order to determine
     ** whether the current row is the last row in the result set.
     **
     ** @return true if on the last row, false otherwise.
     ** @exception SQLException if a database-access error occurs.
     **/
    public final boolean isLast()
        throws SQLException {
        String methodCall = this + ".isLast()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.isLast();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Moves the cursor to the front of
     ** the result set, just before the first row. Has no
     ** effect if the result set contains no rows.
     **
     ** @exception SQLException if a database-access error occurs or the
     ** type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final void beforeFirst()
        throws SQLException {
        // Nothing is returned, so only OK is logged; a following next() is what lands on row 1.
        String methodCall = this + ".beforeFirst()";
        spyLogger.println("\n" + methodCall);
        
        spyLogger.enter();
        try {
            realResultSet.beforeFirst();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK");
    }
    
    /**
     ** Moves the cursor to the end of
     ** the result set, just after the last row. Has no
     ** effect if the result set contains no rows.
     **
     ** @exception SQLException if a database-access error occurs or the
     ** type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final void afterLast()
        throws SQLException {
        // Positions past the end so that previous() can walk backwards; the cursor change happens
        // entirely in the driver.
        String methodCall = this + ".afterLast()";
        spyLogger.println("\n" + methodCall);
        
        spyLogger.enter();
        try {
            realResultSet.afterLast();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK");
    }
    
    /**
     ** Moves the cursor to the first row in
     ** the result set.
     **
     ** @return true if on a valid row, false if no rows in the ResultSet
     ** @exception SQLException if a database-access error occurs or the
     ** type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final boolean first()
        throws SQLException {
        // This class keeps no row position of its own, so getRow after a move must also ask the
        // driver.
        String methodCall = this + ".first()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.first();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Moves the cursor to the last row in
     ** the result set.
     **
     ** @return true if on a valid row, false if no rows in the ResultSet
     ** @exception SQLException if a database-access error occurs or the
     ** type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final boolean last()
        throws SQLException {
        // On a result of 10 rows, last() followed by getRow() logs OK (true) and then OK (10).
        String methodCall = this + ".last()";
        spyLogger.println("\n" + methodCall);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.last();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Retrieves the current row number.  The first row is number 1, the
     ** second number 2, etc.
     **
     ** @return the current row number; 0 if there is no current row
     ** @exception SQLException if a database-access error occurs.
     **/
    public final int getRow()
        throws SQLException {
        // The number comes straight from the driver; nothing here counts rows as next() is called.
        String methodCall = this + ".getRow()";
        spyLogger.println("\n" + methodCall);
        
        int result = 0;

        spyLogger.enter();
        try {
            result = realResultSet.getRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Moves the cursor to the given row number in
     ** the result set.
     **
     **<p>If the row number is positive, the cursor moves to
     ** the given row number with respect to the
     ** beginning of the result set.  The first row is row 1, the second
     ** is row 2, etc.
     ** <p>If the given row number is negative, the cursor moves to
     ** an absolute row position with respect to
     ** the end of the result set.  For example, calling absolute(-1)
     ** positions the
     ** cursor on the last row, absolute(-2) indicates the next-to-last
     ** row, etc.
     ** <p>An attempt to position the cursor beyond the first/last row in
     ** the result set, leaves the cursor before/after the first/last
     ** row, respectively.
     ** <p>Note: Calling absolute(1) is the same
     ** as calling first().  Calling absolute(-1)
     ** is the same as calling last().
     **
     ** @return true if on a valid row, false otherwise.
     ** @exception SQLException if a database-access error occurs, or the
     ** type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final boolean absolute(int row)
        throws SQLException {
        // With 10 rows, absolute(-3) lands on row 8: counting from the end, -1 is row 10, -2 is
        // row 9 and -3 is row 8.
        String methodCall = this + ".absolute(int row)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("row = " + row);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.absolute(row);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    /**
     ** Moves the cursor a relative number of rows,
     ** either positive or negative.
     ** Attempting to move beyond the first/last row in the
     ** result set positions the cursor before/after
     ** the the first/last row. Calling relative(0) is valid, but does
     ** not change the cursor position.
     **
     ** <p>Note: Calling relative(1)
     ** is different than calling next()
     ** since is makes sense to call next() when there
     ** is no current row,
     ** for example, when the cursor is positioned before the first row
     ** or after the last row of the result set.
     **
     ** @return true if on a valid row, false otherwise.
     ** @exception SQLException if a database-access error occurs,
     ** there is no current row,
     ** or the type of the result set is TYPE_FORWARD_ONLY.
     **/
    public final boolean relative(int row)
        throws SQLException {
        // On row 4 of 10, relative(-2) moves to row 2, while relative(7) passes the end, leaving
        // the cursor after the last row and logging OK (false).
        String methodCall = this + ".relative(int rows)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("rows = " + row);
        
        boolean result = false;

        spyLogger.enter();
        try {
            result = realResultSet.relative(row);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();
        
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Moves back one row; from row 1 it moves before the first row and logs OK (false).
     */
    public final boolean previous()
        throws SQLException {
        String methodCall = this + ".previous()";
        spyLogger.println("\n" + methodCall);

        boolean result;

        spyLogger.enter();
        try {
            result = realResultSet.previous();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The direction is one of ResultSet's FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN values,
     * logged as a raw int; it is a hint and does not move the cursor.
     */
    public final void setFetchDirection(int direction)
        throws SQLException {
        String methodCall = this + ".setFetchDirection(int direction)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("direction = " + direction);

        spyLogger.enter();
        try {
            realResultSet.setFetchDirection(direction);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    /**
     * Logged as a raw int; compare it with the FETCH_ constants on ResultSet to read it.
     */
    public final int getFetchDirection()
        throws SQLException {
        String methodCall = this + ".getFetchDirection()";
        spyLogger.println("\n" + methodCall);

        int result;

        spyLogger.enter();
        try {
            result = realResultSet.getFetchDirection();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A row-count hint for the driver; 0 leaves the choice to the driver, and under JDBC a
     * negative value is rejected, arriving through sqlException.
     */
    public final void setFetchSize(int rows)
        throws SQLException {
        String methodCall = this + ".setFetchSize(int rows)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("rows = " + rows);

        spyLogger.enter();
        try {
            realResultSet.setFetchSize(rows);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final int getFetchSize()
        throws SQLException {
        String methodCall = this + ".getFetchSize()";
        spyLogger.println("\n" + methodCall);

        int result;

        spyLogger.enter();
        try {
            result = realResultSet.getFetchSize();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The int matches ResultSet's TYPE_ constants; scrolling calls such as absolute and previous
     * fail on a forward-only type.
     */
    public final int getType()
        throws SQLException {
        String methodCall = this + ".getType()";
        spyLogger.println("\n" + methodCall);

        int result;

        spyLogger.enter();
        try {
            result = realResultSet.getType();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logged as the raw CONCUR_ value; the update methods below need an updatable concurrency to
     * succeed.
     */
    public final int getConcurrency()
        throws SQLException {
        String methodCall = this + ".getConcurrency()";
        spyLogger.println("\n" + methodCall);

        int result;

        spyLogger.enter();
        try {
            result = realResultSet.getConcurrency();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }
    
    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    public final boolean rowUpdated() throws SQLException {
        // The three row-state queries are answered by the driver alone; whether they can report
        // true depends on its support for detecting changes.
        String methodCall = this + ".rowUpdated()";
        spyLogger.println("\n" + methodCall);

        boolean result;

        spyLogger.enter();
        try {
            result = realResultSet.rowUpdated();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public final boolean rowInserted() throws SQLException {
        String methodCall = this + ".rowInserted()";
        spyLogger.println("\n" + methodCall);

        boolean result;

        spyLogger.enter();
        try {
            result = realResultSet.rowInserted();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    public final boolean rowDeleted() throws SQLException {
        String methodCall = this + ".rowDeleted()";
        spyLogger.println("\n" + methodCall);

        boolean result;

        spyLogger.enter();
        try {
            result = realResultSet.rowDeleted();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    
    //---------------------------------------------------------------------
    // Updates
    //---------------------------------------------------------------------

    
    public final void updateNull(int columnIndex) throws SQLException {
        // Update methods change the row buffer of the wrapped result set; nothing reaches the
        // database until updateRow or insertRow is forwarded.
        String methodCall = this + ".updateNull(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);

        spyLogger.enter();
        try {
            realResultSet.updateNull(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Arguments are logged before the call, so a value the driver rejects appears right next
        // to the failure it caused.
        String methodCall = this + ".updateBoolean(int columnIndex, boolean x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateBoolean(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateByte(int columnIndex, byte x) throws SQLException {
        // Primitives are logged as Java prints them, so a byte of -128 appears as x = -128.
        String methodCall = this + ".updateByte(int columnIndex, byte x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateByte(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateShort(int columnIndex, short x) throws SQLException {
        String methodCall = this + ".updateShort(int columnIndex, short x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateShort(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateInt(int columnIndex, int x) throws SQLException {
        // The value goes to the driver unchanged; narrowing or overflow against the column type is
        // handled there.
        String methodCall = this + ".updateInt(int columnIndex, int x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateInt(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateLong(int columnIndex, long x) throws SQLException {
        String methodCall = this + ".updateLong(int columnIndex, long x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateLong(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateFloat(int columnIndex, float x) throws SQLException {
        // Logged through float's toString; the text may be shorter than the exact binary value,
        // but the same float reaches the driver.
        String methodCall = this + ".updateFloat(int columnIndex, float x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateFloat(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateDouble(int columnIndex, double x) throws SQLException {
        String methodCall = this + ".updateDouble(int columnIndex, double x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateDouble(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        // A null x is logged as x = null and forwarded as is.
        String methodCall = this + ".updateBigDecimal(int columnIndex, BigDecimal x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateBigDecimal(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateString(int columnIndex, String x) throws SQLException {
        // The whole string is written into the log, so long values produce long log lines; the
        // driver receives the same reference.
        String methodCall = this + ".updateString(int columnIndex, String x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateString(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateBytes(int columnIndex, byte[] x) throws SQLException {
        // bytesToString formats the array for the log only; x itself is forwarded unchanged.
        String methodCall = this + ".updateBytes(int columnIndex, byte[] x";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + spyLogger.bytesToString (x));

        spyLogger.enter();
        try {
            realResultSet.updateBytes(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        // The date is logged in its yyyy-mm-dd form and forwarded unchanged.
        String methodCall = this + ".updateDate(int columnIndex, java.sql.Date x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateDate(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        String methodCall = this + ".updateTime(int columnIndex, java.sql.Time x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateTime(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        String methodCall = this + ".updateTimestamp(int columnIndex, java.sql.Timestamp x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateTimestamp(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateAsciiStream(int columnIndex,
                                java.io.InputStream x,
                                int length) throws SQLException {
        // loggedInputObject runs first, before the header is printed, and its result replaces x
        // both in the log and in the call, so the driver reads from the object it returns.
        x = (InputStream) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateAsciiStream(int columnIndex, java.io.InputStream x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            // length is the int count the driver is told to read from x; nothing here checks it
            // against the stream.
            realResultSet.updateAsciiStream(columnIndex, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();
        
        spyLogger.println("OK");
    }

    public final void updateBinaryStream(int columnIndex,
                                 java.io.InputStream x,
                                 int length) throws SQLException {
        // Same substitution as updateAsciiStream; it happens before enter and outside the try, so
        // a failure in loggedInputObject leaves the method without any bracket or sqlException
        // conversion.
        x = (InputStream) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateBinaryStream(int columnIndex, java.io.InputStream x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        
        spyLogger.enter();
        try {
            realResultSet.updateBinaryStream(columnIndex, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateCharacterStream(int columnIndex,
                                    java.io.Reader x,
                                    int length) throws SQLException {
        // Readers are substituted the same way; for a Reader, length counts characters rather than
        // bytes.
        x = (Reader) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateCharacterStream(int columnIndex, java.io.Reader x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        
        spyLogger.enter();
        try {
            realResultSet.updateCharacterStream(columnIndex, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        // Any object type is offered to loggedInputObject; scale is forwarded as given, and its
        // meaning for the target column type is left to the driver.
        x = spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateObject(int columnIndex, Object x, int scale)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("scale = " + scale);
        
        spyLogger.enter();
        try {
            realResultSet.updateObject(columnIndex, x, scale);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateObject(int columnIndex, Object x) throws SQLException {
        // Without a scale, the driver infers how to store the substituted object from its Java
        // type.
        x = spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateObject(int columnIndex, Object x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateObject(columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateNull(String columnName) throws SQLException {
        // Label-based updates use the same steps as their index twins above, with the name logged
        // in place of the index.
        String methodCall = this + ".updateNull(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        
        spyLogger.enter();
        try {
            realResultSet.updateNull(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateBoolean(String columnName, boolean x) throws SQLException {
        String methodCall = this + ".updateBoolean(String columnName, boolean x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateBoolean(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateByte(String columnName, byte x) throws SQLException {
        String methodCall = this + ".updateByte(String columnName, byte x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateByte(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateShort(String columnName, short x) throws SQLException {
        String methodCall = this + ".updateShort(String columnName, short x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateShort(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateInt(String columnName, int x) throws SQLException {
        // The int reaches the driver unchanged; the label is resolved there.
        String methodCall = this + ".updateInt(String columnName, int x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateInt(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateLong(String columnName, long x) throws SQLException {
        String methodCall = this + ".updateLong(String columnName, long x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateLong(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateFloat(String columnName, float x) throws SQLException {
        String methodCall = this + ".updateFloat(String columnName, float x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateFloat(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateDouble(String columnName, double x) throws SQLException {
        String methodCall = this + ".updateDouble(String columnName, double x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateDouble(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        // A null BigDecimal is logged as x = null and forwarded unchanged.
        String methodCall = this + ".updateBigDecimal(String columnName, BigDecimal x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateBigDecimal(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateString(String columnName, String x) throws SQLException {
        String methodCall = this + ".updateString(String columnName, String x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateString(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateBytes(String columnName, byte[] x) throws SQLException {
        // The array is formatted through bytesToString for the log, while the driver receives the
        // original reference.
        String methodCall = this + ".updateBytes(String columnName, byte[] x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + spyLogger.bytesToString (x));
        
        spyLogger.enter();
        try {
            realResultSet.updateBytes(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateDate(String columnName, java.sql.Date x) throws SQLException {
        String methodCall = this + ".updateDate(String columnName, java.sql.Date x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateDate(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateTime(String columnName, java.sql.Time x) throws SQLException {
        String methodCall = this + ".updateTime(String columnName, java.sql.Time x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateTime(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException {
        // The Timestamp prints with its fractional seconds, so the log shows the full value sent.
        String methodCall = this + ".updateTimestamp(String columnName, java.sql.Timestamp x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateTimestamp(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateAsciiStream(String columnName,
                                java.io.InputStream x,
                                int length) throws SQLException {
        // As in the index form, x is replaced by loggedInputObject's result before the header is
        // printed and before the driver sees it.
        x = (InputStream) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateAsciiStream(String columnName, java.io.InputStream x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            realResultSet.updateAsciiStream(columnName, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();
        
        spyLogger.println("OK");
    }

    public final void updateBinaryStream(String columnName,
                                 java.io.InputStream x,
                                 int length) throws SQLException {
        // The substitution runs before enter, so any output it writes to the log precedes this
        // method's header.
        x = (InputStream) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateBinaryStream(String columnName, java.io.InputStream x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        
        spyLogger.enter();
        try {
            realResultSet.updateBinaryStream(columnName, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateCharacterStream(String columnName,
                                    java.io.Reader x,
                                    int length) throws SQLException {
        // The Reader is substituted before logging; length is forwarded as an int count of
        // characters.
        x = (Reader) spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateCharacterStream(String columnName, java.io.Reader x, int length)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);
        
        spyLogger.enter();
        try {
            realResultSet.updateCharacterStream(columnName, x, length);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateObject(String columnName, Object x, int scale) throws SQLException {
        // The object passes through loggedInputObject first; the logged x is the substitute, not
        // the caller's original.
        x = spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateObject(String columnName, Object x, int scale)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        spyLogger.println("scale = " + scale);
        
        spyLogger.enter();
        try {
            realResultSet.updateObject(columnName, x, scale);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateObject(String columnName, Object x) throws SQLException {
        x = spyLogger.loggedInputObject(x);
        
        String methodCall = this + ".updateObject(String columnName, Object x)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);
        
        spyLogger.enter();
        try {
            realResultSet.updateObject(columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");
    }


    public final void insertRow()
        throws SQLException {
        // Only meaningful after moveToInsertRow and a set of update calls; the driver sends the
        // insert-row buffer to the database.
        String methodCall = this + ".insertRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.insertRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void updateRow()
        throws SQLException {
        // Sends the pending column updates for the current row to the database; under JDBC the
        // driver rejects it while the cursor is on the insert row.
        String methodCall = this + ".updateRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.updateRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void deleteRow()
        throws SQLException {
        // Afterwards the driver either reports the row through rowDeleted or drops it from the
        // result, depending on its support.
        String methodCall = this + ".deleteRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.deleteRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void refreshRow()
        throws SQLException {
        // Reloads the current row from the database, discarding update calls not yet sent with
        // updateRow.
        String methodCall = this + ".refreshRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.refreshRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }


    public final void cancelRowUpdates()
        throws SQLException {
        // Drops pending update values for the current row; once updateRow has been forwarded there
        // is nothing left for it to cancel.
        String methodCall = this + ".cancelRowUpdates()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.cancelRowUpdates();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void moveToInsertRow()
        throws SQLException {
        // The driver remembers the current row so moveToCurrentRow can return to it; update calls
        // in between fill the insert row.
        String methodCall = this + ".moveToInsertRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.moveToInsertRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    public final void moveToCurrentRow()
        throws SQLException {
        // Returns to the row remembered by moveToInsertRow; it has no effect when the cursor is
        // not on the insert row.
        String methodCall = this + ".moveToCurrentRow()";
        spyLogger.println("\n" + methodCall);
	
        spyLogger.enter();
        try {
            realResultSet.moveToCurrentRow();
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        } 
        spyLogger.leave();

        spyLogger.println("OK");	
    }


    public final Statement getStatement()
        throws SQLException {
        // Unlike the other methods, this one has no enter and leave bracket and no catch, so an
        // exception from the driver's getStatement or from the factory propagates exactly as
        // thrown.
        String methodCall = this + ".getStatement()";
        spyLogger.println("\n" + methodCall);
	
        // The flag is set only after the lookup finishes, so a failed first attempt leaves it
        // false and the next call tries again.
        if (! spyStatementSet) {	// only done the first time
            // Fetch the real Statement and wrap it with a spy statement.
            // If the real Statement is null, the spy statement stays null.
            Statement realStatement = realResultSet.getStatement ();
            // The factory receives spyLogger and the shared connection wrapper, so the new spy
            // statement logs to the same place as this result set.
            if (realStatement != null)
                spyStatement = SpyClassUtility.classCreator.createStatement (realStatement, spyLogger, spyConnection);
            
            // Mark that we don't need to do this processing again.
            spyStatementSet = true;
        }

        // Logs the cached wrapper's toString, or null, each time; the same object is returned on
        // every call once the flag is set.
        spyLogger.println("OK (" +spyStatement+ ")");	
        return spyStatement;
    }


    /**
     ** Get the value of a column in the current row as a Java object
     ** using the specified Map to map SQL types to Java classes.
     **
     ** @param i the first column is 1, the second is 2, ...
     ** @return the column value
     ** @exception SQLException if a database access error occurs
     **/
    public final Object getObject  (int i, Map m)
        throws SQLException {
        // The type map is logged through Map's toString, which lists each entry, or as map = null;
        // the result then goes through loggedRetrievedObject like the other object getters.
        String methodCall = this + ".getObject(int columnIndex, java.util.Map map)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);
        spyLogger.println("map = " + m);

        Object result;
        spyLogger.enter();
        try {
            result = realResultSet.getObject (i, m);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a REF(&lt;structured type&gt;) column to a Ref object.
     **
     ** @param i the first column is 1, the second is 2...
     ** @return a <code>Ref</code> object representing an SQL REF value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Ref getRef(int i)
        throws SQLException {
        // The cast back to Ref expects loggedRetrievedObject to return a Ref for a Ref argument.
        String methodCall = this + ".getRef(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);

        Ref result;
        spyLogger.enter();
        try {
            result = realResultSet.getRef (i);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Ref) spyLogger.loggedRetrievedObject (result);
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a BLOB column to a Blob object.
     **
     ** @param i the first column is 1, the second is 2...
     ** @return a <code>Blob</code> object representing an SQL BLOB value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Blob getBlob(int i)
        throws SQLException {
        // A Blob is a handle, not the bytes; the log line prints the handle's toString, and
        // reading happens later through the returned object.
        String methodCall = this + ".getBlob(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);

        Blob result;
        spyLogger.enter();
        try {
            result = realResultSet.getBlob (i);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Blob) spyLogger.loggedRetrievedObject (result);
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a CLOB column to a Clob object.
     **
     ** @param i the first column is 1, the second is 2...
     ** @return a <code>Clob</code> object representing an SQL CLOB value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Clob getClob(int i)
        throws SQLException {
        // Handled like getBlob, for character data; a SQL NULL column gives null.
        String methodCall = this + ".getClob(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);

        Clob result;
        spyLogger.enter();
        try {
            result = realResultSet.getClob (i);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Clob) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get an Array column to an Array object.
     **
     ** @param i the first column is 1, the second is 2...
     ** @return an <code>Array</code> object representing an SQL ARRAY
     ** value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Array getArray(int i)
        throws SQLException {
        // The array's elements are not fetched here; the returned object gives access to them
        // later.
        String methodCall = this + ".getArray(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);

        Array result;
        spyLogger.enter();
        try {
            result = realResultSet.getArray (i);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Array) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     ** Get the value of a column in the current row as a Java object
     ** using the specified Map to map SQL types to Java classes.
     **
     ** @param columnName the column name
     ** @return the column value
     ** @exception SQLException if a database access error occurs
     **/
    public final Object getObject  (String columnName, Map m)
        throws SQLException {
        // The label form logs the type map the same way and exchanges the result through
        // loggedRetrievedObject.
        String methodCall = this + ".getObject(String columnName, java.util.Map map)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("map = " + m);

        Object result;
        spyLogger.enter();
        try {
            result = realResultSet.getObject (columnName, m);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a REF(&lt;structured type&gt;) column to a Ref object.
     **
     ** @param columnName the column name
     ** @return a <code>Ref</code> object representing an SQL REF value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Ref getRef(String columnName)
        throws SQLException {
        // Same exchange and cast as the index form of getRef.
        String methodCall = this + ".getRef(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        Ref result;
        spyLogger.enter();
        try {
            result = realResultSet.getRef (columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Ref) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a BLOB column to a Blob object.
     **
     ** @param columnName the column name
     ** @return a <code>Blob</code> object representing an SQL BLOB value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Blob getBlob(String columnName)
        throws SQLException {
        // Same exchange and cast as the index form of getBlob.
        String methodCall = this + ".getBlob(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        Blob result;
        spyLogger.enter();
        try {
            result = realResultSet.getBlob (columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Blob) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get a CLOB column to a Clob object.
     **
     ** @param columnName the column name
     ** @return a <code>Clob</code> object representing an SQL CLOB value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Clob getClob(String columnName)
        throws SQLException {
        String methodCall = this + ".getClob(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        Clob result;
        spyLogger.enter();
        try {
            result = realResultSet.getClob (columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Clob) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get an Array column to an Array object.
     **
     ** @param columnName the column name
     ** @return an <code>Array</code> object representing an SQL ARRAY
     ** value
     ** @exception SQLException if a database-access error occurs
     **/
    public final Array getArray(String columnName)
        throws SQLException {
        String methodCall = this + ".getArray(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        Array result;
        spyLogger.enter();
        try {
            result = realResultSet.getArray (columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        result = (Array) spyLogger.loggedRetrievedObject (result); 
        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     ** Get the value of a SQL DATE column in the current row as a Java
     ** java.sql.Date object
     **
     ** @param i the first column is 1, the second is 2, ...
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Date getDate (int i, java.util.Calendar cal)
        throws SQLException {
        // The Calendar tells the driver which time zone to use when building the date; here it is
        // only logged, through its own long toString, and forwarded.
        String methodCall = this + ".getDate(int columnIndex, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);
        spyLogger.println("cal = " + cal);

        java.sql.Date result;
        spyLogger.enter();
        try {
            result = realResultSet.getDate (i, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get the value of a SQL DATE column in the current row as a Java
     ** java.sql.Date object
     **
     ** @param columnName the column name
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Date getDate (String columnName, java.util.Calendar cal)
        throws SQLException {
        String methodCall = this + ".getDate(String columnName, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("cal = " + cal);

        java.sql.Date result;
        spyLogger.enter();
        try {
            result = realResultSet.getDate (columnName, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     ** Get the value of a SQL TIME column in the current row as a Java
     ** java.sql.Time object
     **
     ** @param i the first column is 1, the second is 2, ...
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Time getTime (int i, java.util.Calendar cal)
        throws SQLException {
        // The Calendar is forwarded unchanged; only the driver uses it to interpret the stored
        // time.
        String methodCall = this + ".getTime(int columnIndex, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);
        spyLogger.println("cal = " + cal);

        java.sql.Time result;
        spyLogger.enter();
        try {
            result = realResultSet.getTime (i, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get the value of a SQL TIME column in the current row as a Java
     ** java.sql.Time object
     **
     ** @param columnName the column name
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Time getTime (String columnName, java.util.Calendar cal)
        throws SQLException {
        String methodCall = this + ".getTime(String columnName, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("cal = " + cal);

        java.sql.Time result;
        spyLogger.enter();
        try {
            result = realResultSet.getTime (columnName, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }


    /**
     ** Get the value of a SQL TIMESTAMP column in the current row as a Java
     ** java.sql.Timestamp object
     **
     ** @param i the first column is 1, the second is 2, ...
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Timestamp getTimestamp (int i, java.util.Calendar cal)
        throws SQLException {
        // Forwarded with its Calendar; the logged Timestamp keeps its fractional seconds.
        String methodCall = this + ".getTimestamp(int columnIndex, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + i);
        spyLogger.println("cal = " + cal);

        java.sql.Timestamp result;
        spyLogger.enter();
        try {
            result = realResultSet.getTimestamp (i, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Get the value of a SQL TIMESTAMP column in the current row as a Java
     ** java.sql.Timestamp object
     **
     ** @param columnName the column name
     ** @param cal java.util.Calendar
     ** @return the column value; if the value is SQL NULL, the result
     ** is null.
     ** @exception SQLException if a database access error occurs
     **/
    public final java.sql.Timestamp getTimestamp (String columnName, java.util.Calendar cal)
        throws SQLException {
        String methodCall = this + ".getTimestamp(String columnName, java.util.Calendar cal)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("cal = " + cal);

        java.sql.Timestamp result;
        spyLogger.enter();
        try {
            result = realResultSet.getTimestamp (columnName, cal);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }



    /**
     ** Gets the value of a column in the current row as a java.net.URL object.
     **
     ** @param columnIndex the first column is 1, the second is 2, ...
     ** @return the column value as a URL or null if the value is SQL NULL.
     ** @exception SQLException if a database access error occurs
    **/
    public final URL getURL(int columnIndex) throws SQLException {
        // A column value the driver cannot turn into a URL is reported as a failure, which
        // sqlException converts.
        String methodCall = this + ".getURL(int columnIndex)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);

        URL result;
        spyLogger.enter();
        try {
            result = realResultSet.getURL(columnIndex);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     ** Gets the value of a column in the current row as a java.net.URL object.
     **
     ** @param columnName the column name
     ** @return the column value as a URL or null if the value is SQL NULL.
     ** @exception SQLException if a database access error occurs
    **/
    public final URL getURL(String columnName) throws SQLException {
        String methodCall = this + ".getURL(String columnName)";
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);

        URL result;
        spyLogger.enter();
        try {
            result = realResultSet.getURL(columnName);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK (" + result + ")");
        return result;
    }

    /**
     * methodCall is built before loggedInputObject runs but printed after it, so any output that
     * loggedInputObject writes comes before this method's header line.
     */
    public final void updateRef(int columnIndex, Ref ref) throws SQLException {
        String methodCall = this + ".updateRef(int columnIndex, java.sql.Ref x)";
        
        ref = (Ref) spyLogger.loggedInputObject (ref);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + ref);
        
        spyLogger.enter();
        try {
            realResultSet.updateRef (columnIndex, ref);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateRef(String columnName, Ref ref) throws SQLException {
        String methodCall = this + ".updateRef(String columnName, java.sql.Ref x)";
        
        ref = (Ref) spyLogger.loggedInputObject (ref);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + ref);
        
        spyLogger.enter();
        try {
            realResultSet.updateRef (columnName, ref);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    /**
     * The substituted Blob is what the driver stores from; the log shows the substitute's
     * toString.
     */
    public final void updateBlob(int columnIndex, Blob x) throws SQLException {
        String methodCall = this + ".updateBlob(int columnIndex, java.sql.Blob x)";
        x = (Blob) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateBlob (columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateBlob(String columnName, Blob x) throws SQLException {
        String methodCall = this + ".updateBlob(String columnName, java.sql.Blob x)";
        x = (Blob) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateBlob (columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    /**
     * Same substitution as updateBlob, for a Clob; the substitute is both logged and forwarded.
     */
    public final void updateClob(int columnIndex, Clob x) throws SQLException {
        String methodCall = this + ".updateClob(int columnIndex, java.sql.Clob x)";
   
        x = (Clob) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateClob (columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateClob(String columnName, Clob x) throws SQLException {
        String methodCall = this + ".updateClob(String columnName, java.sql.Clob x)";
   
        x = (Clob) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateClob (columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    /**
     * The Array is substituted through loggedInputObject and the substitute is forwarded.
     */
    public final void updateArray(int columnIndex, Array x) throws SQLException {
        String methodCall = this + ".updateArray(int columnIndex, java.sql.Array x)";
   
        x = (Array) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateArray (columnIndex, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }

    public final void updateArray(String columnName, Array x) throws SQLException {
        String methodCall = this + ".updateArray(String columnName, java.sql.Array x)";
   
        x = (Array) spyLogger.loggedInputObject (x);
        spyLogger.println("\n" + methodCall);
        spyLogger.println("columnName = " + columnName);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            realResultSet.updateArray (columnName, x);
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");	
    }

    
    //---------------------------------------------------------------------------
    public final String toString () {
        // Used as the prefix of every log header; with id 7 the next() header reads
        // ResultSet[7].next(). It does not touch the wrapped object, so it works even before init,
        // printing ResultSet[0].
        return ("ResultSet[" + id + "]");
    }
    
    /**
     * The methods from here on reach the driver through one of two project types:
     * BaseResultSetWrapper when the wrapped object is one, and BaseResultSet otherwise.
     */
    public int getHoldability() throws SQLException{
        String methodCall = this + ".getHoldability()";
        spyLogger.println("\n" + methodCall );

        int rc = 0;
        spyLogger.enter();
        try {
            // If realResultSet is neither type, the cast fails with ClassCastException, which the
            // catch turns into the sqlException result like any driver error.
            if (realResultSet instanceof BaseResultSetWrapper) {
               rc = ((BaseResultSetWrapper) (this.realResultSet)).getHoldability();
            }
            else {
               rc = ((BaseResultSet) (this.realResultSet)).getHoldability();
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        // Only OK is written; the holdability value is returned but not logged.
        spyLogger.println("OK");
        return rc;
   }
    
    /**
     * The reader goes back to the caller as the driver made it, with no loggedRetrievedObject
     * step, and the log records only OK.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException{
        String methodCall = this + ".getNCharacterStream(int columnIndex)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);

        Reader rd = null;
        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               rd = ((BaseResultSetWrapper) (this.realResultSet)).getNCharacterStream(columnIndex);
            }
            else {
               rd = ((BaseResultSet) (this.realResultSet)).getNCharacterStream(columnIndex);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
        return rd;
   }
   
    /**
     * Same dispatch on the wrapped object's type as the index form, with the label logged instead.
     */
    public Reader getNCharacterStream(String columnLabel) throws SQLException{
        String methodCall = this + ".getNCharacterStream(String columnLabel)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);

        Reader rd = null;
        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               rd = ((BaseResultSetWrapper) (this.realResultSet)).getNCharacterStream(columnLabel);
            }
            else {
               rd = ((BaseResultSet) (this.realResultSet)).getNCharacterStream(columnLabel);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
        return rd;
   }
    
    
    /**
     * The string is returned but not printed in the OK line; a SQL NULL yields null.
     */
    public String getNString(int columnIndex) throws SQLException {
        String methodCall = this + ".getNString(int columnIndex)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);

        String result = null;
        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               result = ((BaseResultSetWrapper) (this.realResultSet)).getNString(columnIndex);
            }
            else {
               result = ((BaseResultSet) (this.realResultSet)).getNString(columnIndex);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
        return result;
   }
    
    public String getNString(String columnLabel) throws SQLException {
        String methodCall = this + ".getNString(String columnLabel)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);

        String result = null;
        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               result = ((BaseResultSetWrapper) (this.realResultSet)).getNString(columnLabel);
            }
            else {
               result = ((BaseResultSet) (this.realResultSet)).getNString(columnLabel);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
        return result;
   }
    
        
    /**
     * Without a length the driver reads x to its end; x is logged and forwarded as given, with no
     * loggedInputObject substitution, unlike the int-length overload.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        String methodCall = this + ".updateAsciiStream(int columnIndex, InputStream x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateAsciiStream(columnIndex, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateAsciiStream(columnIndex, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
        
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        String methodCall = this + ".updateAsciiStream(String columnLabel, InputStream x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateAsciiStream(columnLabel, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateAsciiStream(columnLabel, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * The length is a long here, so sizes above Integer.MAX_VALUE, such as 3000000000, can be
     * passed and are logged in full.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        String methodCall = this + ".updateAsciiStream(int columnIndex, InputStream x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateAsciiStream(columnIndex, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateAsciiStream(columnIndex, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        String methodCall = this + ".updateAsciiStream(String columnLabel, InputStream x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateAsciiStream(columnLabel, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateAsciiStream(columnLabel, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Forwarded without substitution; the driver reads the stream until it ends.
     */
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        String methodCall = this + ".updateBinaryStream(int columnIndex, InputStream x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBinaryStream(columnIndex, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBinaryStream(columnIndex, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        String methodCall = this + ".updateBinaryStream(String columnLabel, InputStream x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBinaryStream(columnLabel, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBinaryStream(columnLabel, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * The long length is forwarded unchanged through whichever of the two types the wrapped object
     * matches.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        String methodCall = this + ".updateBinaryStream(int columnIndex, InputStream x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBinaryStream(columnIndex, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBinaryStream(columnIndex, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        String methodCall = this + ".updateBinaryStream(String columnLabel, InputStream x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBinaryStream(columnLabel, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBinaryStream(columnLabel, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Builds the BLOB from a stream instead of a Blob object; the stream is logged by its toString
     * and passed on unchanged.
     */
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        String methodCall = this + ".updateBlob(int columnIndex, InputStream inputStream)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("inputStream = " + inputStream);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBlob(columnIndex, inputStream);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBlob(columnIndex, inputStream);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        String methodCall = this + ".updateBlob(String columnLabel, InputStream inputStream)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("inputStream = " + inputStream);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBlob(columnLabel, inputStream);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBlob(columnLabel, inputStream);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * length is the number of bytes the driver should take from inputStream.
     */
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        String methodCall = this + ".updateBlob(int columnIndex, InputStream inputStream, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("inputStream = " + inputStream);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBlob(columnIndex, inputStream, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBlob(columnIndex, inputStream, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        String methodCall = this + ".updateBlob(String columnLabel, InputStream inputStream, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("inputStream = " + inputStream);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateBlob(columnLabel, inputStream, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateBlob(columnLabel, inputStream, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * The Reader is forwarded as given and read by the driver to its end.
     */
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        String methodCall = this + ".updateCharacterStream(int columnIndex, Reader x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateCharacterStream(columnIndex, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateCharacterStream(columnIndex, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateCharacterStream(String columnLabel, Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateCharacterStream(columnLabel, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateCharacterStream(columnLabel, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * length counts characters taken from the Reader.
     */
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        String methodCall = this + ".updateCharacterStream(int columnIndex, Reader x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateCharacterStream(columnIndex, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateCharacterStream(columnIndex, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateCharacterStream(String columnLabel, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateCharacterStream(columnLabel, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateCharacterStream(columnLabel, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Builds the CLOB from a Reader; no loggedInputObject step is applied.
     */
    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateClob(int columnIndex, Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateClob(columnIndex, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateClob(columnIndex, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    
    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateClob(String columnLabel,  Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateClob(columnLabel, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateClob(columnLabel, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateClob(int columnIndex, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateClob(columnIndex, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateClob(columnIndex, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateClob(String columnLabel, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateClob(columnLabel, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateClob(columnLabel, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Like updateCharacterStream, but for national character columns; the Reader is forwarded
     * unchanged.
     */
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        String methodCall = this + ".updateNCharacterStream(int columnIndex, Reader x)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("reader = " + x);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNCharacterStream(columnIndex, x);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNCharacterStream(columnIndex, x);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateNCharacterStream(String columnLabel, Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNCharacterStream(columnLabel, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNCharacterStream(columnLabel, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        String methodCall = this + ".updateNCharacterStream(int columnIndex, Reader x, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("x = " + x);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNCharacterStream(columnIndex, x, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNCharacterStream(columnIndex, x, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateNCharacterStream(String columnLabel, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNCharacterStream(columnLabel, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNCharacterStream(columnLabel, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Builds the NCLOB from a Reader, forwarded unchanged through the type dispatch.
     */
    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateNClob(int columnIndex, Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNClob(columnIndex, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNClob(columnIndex, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        String methodCall = this + ".updateNClob(String columnLabel, Reader reader)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNClob(columnLabel, reader);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNClob(columnLabel, reader);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateNClob(int columnIndex, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNClob(columnIndex, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNClob(columnIndex, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
   
    
    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        String methodCall = this + ".updateNClob(String columnLabel, Reader reader, long length)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("reader = " + reader);
        spyLogger.println("length = " + length);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNClob(columnLabel, reader, length);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNClob(columnLabel, reader, length);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
      
    
    /**
     * The string is logged in full and forwarded to the national character column.
     */
    public void updateNString(int columnIndex, String nString) throws SQLException {
        String methodCall = this + ".updateNString(int columnIndex, String nString)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnIndex = " + columnIndex);
        spyLogger.println("nString = " + nString);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNString(columnIndex, nString);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNString(columnIndex, nString);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    public void updateNString(String columnLabel, String nString) throws SQLException {
        String methodCall = this + ".updateNString(String columnLabel, String nString)";
        spyLogger.println("\n" + methodCall );
        spyLogger.println("columnLabel = " + columnLabel);
        spyLogger.println("nString = " + nString);

        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               ((BaseResultSetWrapper) (this.realResultSet)).updateNString(columnLabel, nString);
            }
            else {
               ((BaseResultSet) (this.realResultSet)).updateNString(columnLabel, nString);
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
    }
    
    
    /**
     * Asks the driver, so it reflects a close made through close above or directly on the wrapped
     * object; the boolean is returned, but only OK is logged.
     */
    public boolean  isClosed() throws SQLException {
        String methodCall = this + ".isClosed()";
        spyLogger.println("\n" + methodCall );
        
        boolean result = false;
        spyLogger.enter();
        try {
            if (realResultSet instanceof BaseResultSetWrapper) {
               result = ((BaseResultSetWrapper) (this.realResultSet)).isClosed();
            }
            else {
               result = ((BaseResultSet) (this.realResultSet)).isClosed();
            }
        } catch (Throwable e) {
            spyLogger.leave();
            throw spyLogger.sqlException(e);
        }
        spyLogger.leave();

        spyLogger.println("OK");
        return result;
    }
    

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public NClob getNClob(String p1) throws SQLException { return realResultSet.getNClob(p1); }
    /**
     * These pass straight to realResultSet with no log line, no enter or leave and no exception
     * conversion, so failures reach the caller exactly as the driver throws them.
     */
    public NClob getNClob(int p1) throws SQLException { return realResultSet.getNClob(p1); }
    /**
     * The typed getObject returns the driver's converted value directly; no loggedRetrievedObject
     * step applies.
     */
    public <T> T getObject(String p1, Class<T> p2) throws SQLException { return realResultSet.getObject(p1, p2); }
    public <T> T getObject(int p1, Class<T> p2) throws SQLException { return realResultSet.getObject(p1, p2); }
    public RowId getRowId(String p1) throws SQLException { return realResultSet.getRowId(p1); }
    public RowId getRowId(int p1) throws SQLException { return realResultSet.getRowId(p1); }
    public SQLXML getSQLXML(String p1) throws SQLException { return realResultSet.getSQLXML(p1); }
    public SQLXML getSQLXML(int p1) throws SQLException { return realResultSet.getSQLXML(p1); }
    /**
     * The NClob, RowId and SQLXML updates forward their argument untouched, without
     * loggedInputObject.
     */
    public void updateNClob(String p1, NClob p2) throws SQLException { realResultSet.updateNClob(p1, p2); }
    public void updateNClob(int p1, NClob p2) throws SQLException { realResultSet.updateNClob(p1, p2); }
    public void updateRowId(String p1, RowId p2) throws SQLException { realResultSet.updateRowId(p1, p2); }
    public void updateRowId(int p1, RowId p2) throws SQLException { realResultSet.updateRowId(p1, p2); }
    public void updateSQLXML(String p1, SQLXML p2) throws SQLException { realResultSet.updateSQLXML(p1, p2); }
    public void updateSQLXML(int p1, SQLXML p2) throws SQLException { realResultSet.updateSQLXML(p1, p2); }

    /**
     * Delegated to BaseWrapperImpl, which is given this spy as the object to inspect.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Also delegated to BaseWrapperImpl with this spy; a null answer means no object of the
        // requested type was found.
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        if (obj == null) {
            // A null answer becomes an SQLException naming the requested class, for example Cannot
            // unwrap object to class java.sql.Connection.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        // Class.cast checks the type once more and returns obj typed as T; a mismatch would raise
        // ClassCastException.
        return iface.cast(obj);
    }
}
