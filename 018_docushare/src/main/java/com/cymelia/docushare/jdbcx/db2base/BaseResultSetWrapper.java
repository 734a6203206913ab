/*
 * Implements java.sql.ResultSet by forwarding every call to the BaseResultSet held in
 * realResultSet. Each forwarding method catches a SQLException, hands it to the owning
 * BaseConnectionWrapper's handleErrors, then rethrows the same exception object, so the connection
 * sees every failure before the caller does. Lifetime bookkeeping depends on which init ran. A
 * wrapper built with only a connection registers itself as a dependent of that connection and
 * removes itself again on close. A wrapper built with a statement wrapper does neither, and
 * returns that statement from getStatement. One of the init methods must run before any other
 * call, because every forwarder dereferences realResultSet and connectionWrapper.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseResultSet;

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
 *
 *  The base implementation of the ResultSet interface.
 * @see BaseResultSet
 */

public class BaseResultSetWrapper implements ResultSet, BaseDependent
{
    /** The id of this file. */
    private static String footprint="$Revision:   3.7.1.0  $";

    /** The "real" result set we are wrapping. */
    public BaseResultSet realResultSet;

    /** The associated connection. */
    protected BaseConnectionWrapper connectionWrapper;

    /** The statement wrapper handling this result set. Will be null
        for result sets created without a statement wrapper. */
    private BaseStatementWrapper statementWrapper;

    /** Has this result set been closed or not. */
    private boolean isClosed;

    /** The database specific exception handler. */
    private BaseExceptions exceptions;

    /**
     * Called by the garbage collector at most once per object, on a thread of the JVM's choosing,
     * so it must not rely on any caller's state. Only a statement-less wrapper whose isClosed flag
     * is still false notifies the connection. A wrapper that has a statement wrapper sends nothing
     * from here.
     */
    protected void finalize() throws Throwable {
        // Example: a wrapper made with the two-argument constructor and dropped without close()
        // has statementWrapper null and isClosed false, so the connection is told. The same
        // wrapper after close(), even a close that threw, has isClosed true and is skipped.
        if (statementWrapper == null && !isClosed ) {
            //  We've been garbage collected and we don't have a
            //  statement wrapper.  Rather than rely on finalize() for
            //  all of the close-on-garbage logic we'll notify the connection
            //  that this guy has gone away and not to wait for it.
            connectionWrapper.notifyResultSetGarbage();
        }
        // Chained last so that Object's own finalization still follows the notification. If
        // notifyResultSetGarbage throws, this line is not reached, and the JVM discards an
        // exception thrown out of finalize.
        super.finalize();
    }    
    
    
    /** A hook to perform additional cleanup or notification
        by the underlying driver. The default implementation does
        nothing. */
    public void doClose() {}

    /**
     * Returns the wrapped object itself as a plain Object. Calls made on it go straight to the
     * driver's result set and skip the handleErrors step that every wrapper method applies.
     */
    public Object realObject() {
        return realResultSet;
    }

    /** Default constructor so derived classes can do their own thing. */
    BaseResultSetWrapper() {}

    /** Create this wrapper containing the actual implementation. */
    public BaseResultSetWrapper(ResultSet resultSet, 
                                BaseConnectionWrapper connectionWrapper)
    {
        // Goes through the two-argument init, so a wrapper built this way is added to the
        // connection's dependents as part of construction.
        init(resultSet, connectionWrapper);
    }

    /** Initialize the data members and register with the connection. */
    public void init(ResultSet resultSet, 
                                BaseConnectionWrapper connectionWrapper)
    {
        // Precondition: the argument must be a BaseResultSet, otherwise the cast throws
        // ClassCastException before any field is set. A null passes the cast, and the first
        // forwarded call then fails with NullPointerException.
        this.realResultSet = (BaseResultSet)resultSet;
        this.connectionWrapper = connectionWrapper;
        // Runs after both fields are assigned, so the connection is handed an initialised wrapper.
        // A null connectionWrapper fails here with NullPointerException, after realResultSet has
        // already been set.
        connectionWrapper.addDependent(this);
    }

    /** Create a wrapper around a generic result set that is tied to
     * an executing statement. */
    public BaseResultSetWrapper(BaseStatementWrapper statementWrapper,
                                ResultSet resultSet, 
                                BaseConnectionWrapper connectionWrapper)
    {
        // Goes through the three-argument init, which records the statement wrapper and does not
        // call addDependent on the connection.
        init(statementWrapper, resultSet, connectionWrapper);
    }

    /** Initialize the data members. */
    public void init(BaseStatementWrapper statementWrapper,
                     ResultSet resultSet, 
                     BaseConnectionWrapper connectionWrapper)
    {
        // Same cast precondition as the other init: a non-BaseResultSet argument throws
        // ClassCastException here.
        this.realResultSet = (BaseResultSet)resultSet;
        this.connectionWrapper = connectionWrapper;
        // A non-null value here changes three behaviours. close() no longer calls
        // removeFromDependents, finalize() never notifies, and getStatement() returns this object.
        this.statementWrapper = statementWrapper;
    }

    /**
     * Moves the real cursor forward one row and returns false once it passes the last row. Every
     * forwarder below follows the same pattern. On SQLException, handleErrors runs first and the
     * original exception is rethrown unchanged, keeping its SQLState, vendor code and chain. A
     * RuntimeException from the real set bypasses handleErrors entirely.
     */
    public boolean next() throws SQLException {
        try {
            return realResultSet.next();
        } catch (SQLException e) {
            // If handleErrors itself throws, that exception propagates in place of e and the
            // rethrow on the next line is never reached.
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Closes the real result set first. For a statement-less wrapper it then drops itself from the
     * connection's dependents, mirroring the addDependent call in the two-argument init.
     */
    public void close() throws SQLException {
        try {
            // If this call throws, control jumps to the catch, so removeFromDependents is skipped.
            // The finally block still marks the wrapper closed.
            realResultSet.close();

            //  If we don't have a statement wrapper then our parent
            //  dependency is the connection.
            if (statementWrapper == null) {
                // Reached only for wrappers built through the two-argument init, the only path in
                // this class that calls addDependent.
                connectionWrapper.removeFromDependents(this);
            }
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        } finally {
            // The flag is read only by finalize(). The public isClosed() method asks the real
            // result set instead, so the two can differ, for example after a close that threw.
            isClosed = true;     // handles statement or connection.
        }
    }

    /**
     * Reports on the last value read from the real result set. Each getter here forwards with no
     * extra reads, so the answer always refers to the wrapper's own last getter call.
     */
    public boolean wasNull() throws SQLException {
        try {
            return realResultSet.wasNull();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Column indexes are 1-based, as JDBC defines them. Index 0, or one past the column count,
     * makes the real set throw, and that exception goes through handleErrors like any other.
     */
    public String getString(int columnIndex) throws SQLException {
        try {
            return realResultSet.getString(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * For SQL NULL, JDBC primitive getters return 0, so a stored 0 and a NULL look the same here.
     * Call wasNull() right after to tell them apart.
     */
    public int getInt(int columnIndex) throws SQLException {
        try {
            return realResultSet.getInt(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Conversion from the column's SQL type to double is done by the real set; this method adds
     * nothing to it.
     */
    public double getDouble(int columnIndex) throws SQLException {
        try {
            return realResultSet.getDouble(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns whatever array the real set produces, without copying it here.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            return realResultSet.getBytes(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * A NULL column comes back as false, so wasNull() is needed to tell it apart from a stored
     * false.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return realResultSet.getBoolean(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Narrowing of wider numeric columns to byte is left to the real set, which decides whether an
     * out-of-range value throws.
     */
    public byte getByte(int columnIndex) throws SQLException {
        try {
            return realResultSet.getByte(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        try {
            return realResultSet.getShort(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same NULL-as-zero rule as getInt: a NULL column yields 0L.
     */
    public long getLong(int columnIndex) throws SQLException {
        try {
            return realResultSet.getLong(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        try {
            return realResultSet.getFloat(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The scale argument is passed on unchanged. For example, scale 2 asks the real set for a
     * value with two fractional digits, such as 12.30.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        try {
            return realResultSet.getBigDecimal(columnIndex, scale);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Without a Calendar the real set uses its own default time zone. The Calendar overloads
     * further down pass the caller's zone instead.
     */
    public Date getDate(int columnIndex) throws SQLException {
        try {
            return realResultSet.getDate(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        try {
            return realResultSet.getTime(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The fractional-second precision of the returned value is whatever the real set supplies.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return realResultSet.getTimestamp(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Under JDBC, a returned stream must be read fully before the next getter call or cursor move,
     * because either may close it.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            return realResultSet.getAsciiStream(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /** @deprecated */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // The deprecated call is forwarded like all the others, so it behaves exactly as the real
        // set's own version.
        try {
            return realResultSet.getUnicodeStream(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            return realResultSet.getBinaryStream(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The Java type returned for each SQL type is chosen by the real set. The Map and Class
     * overloads further down let the caller steer that choice.
     */
    public Object getObject(int columnIndex) throws SQLException {
        try {
            return realResultSet.getObject(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Label overloads mirror the index ones. The real set resolves the label to a column, and an
     * unknown label raises a SQLException that flows through handleErrors.
     */
    public String getString(String columnLabel) throws SQLException {
        try {
            return realResultSet.getString(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        try {
            return realResultSet.getBoolean(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        try {
            return realResultSet.getByte(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        try {
            return realResultSet.getShort(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same as getInt(int) after the real set maps the label to its index.
     */
    public int getInt(String columnLabel) throws SQLException {
        try {
            return realResultSet.getInt(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        try {
            return realResultSet.getLong(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        try {
            return realResultSet.getFloat(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        try {
            return realResultSet.getDouble(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /** @deprecated */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // Label form of the deprecated scaled getter; the scale goes through unchanged.
        try {
            return realResultSet.getBigDecimal(columnLabel, scale);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        try {
            return realResultSet.getBytes(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Date getDate(String columnLabel) throws SQLException {
        try {
            return realResultSet.getDate(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Time getTime(String columnLabel) throws SQLException {
        try {
            return realResultSet.getTime(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        try {
            return realResultSet.getTimestamp(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same read-before-moving rule as the index form of getAsciiStream.
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        try {
            return realResultSet.getAsciiStream(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /** @deprecated */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        try {
            return realResultSet.getUnicodeStream(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        try {
            return realResultSet.getBinaryStream(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns the head of the real set's warning chain, or null when there are none. Warnings are
     * not errors, so handleErrors is involved only if this call itself throws.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return realResultSet.getWarnings();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Clears only the real result set's chain; warnings held by the connection or the statement
     * are separate objects.
     */
    public void clearWarnings() throws SQLException {
        try {
            realResultSet.clearWarnings();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return realResultSet.getCursorName();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns the real set's metadata object unwrapped, so failures inside its own methods never
     * pass through handleErrors.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return realResultSet.getMetaData();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        try {
            return realResultSet.getObject(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Maps a label to its 1-based index. For example, with SELECT id, name, findColumn("name")
     * returns 2. JDBC matches labels without regard to case.
     */
    public int findColumn(String columnLabel) throws SQLException {
        try {
            return realResultSet.findColumn(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Like the byte streams above, the Reader must be consumed before the cursor moves.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            return realResultSet.getCharacterStream(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        try {
            return realResultSet.getCharacterStream(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Without a scale argument, the value keeps the scale the real set reads from the column.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return realResultSet.getBigDecimal(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        try {
            return realResultSet.getBigDecimal(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Under JDBC this returns false for a result set that has no rows at all, even though no row
     * has been read yet.
     */
    public boolean isBeforeFirst() throws SQLException {
        try {
            return realResultSet.isBeforeFirst();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Also false for an empty result set, so combine it with isBeforeFirst to detect emptiness.
     */
    public boolean isAfterLast() throws SQLException {
        try {
            return realResultSet.isAfterLast();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return realResultSet.isFirst();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return realResultSet.isLast();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Cursor positioning calls need a scrollable result set. On a TYPE_FORWARD_ONLY set, the real
     * set throws, and the error goes through handleErrors.
     */
    public void beforeFirst() throws SQLException {
        try {
            realResultSet.beforeFirst();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void afterLast() throws SQLException {
        try {
            realResultSet.afterLast();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns false when there are no rows. The cursor then has no current row.
     */
    public boolean first() throws SQLException {
        try {
            return realResultSet.first();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public boolean last() throws SQLException {
        try {
            return realResultSet.last();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns the 1-based row number, or 0 when the cursor is before the first row, after the last
     * row, or on the insert row.
     */
    public int getRow() throws SQLException {
        try {
            return realResultSet.getRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Example with 5 rows: absolute(2) lands on row 2. absolute(-1) lands on row 5. absolute(0)
     * moves before the first row and returns false. absolute(9) moves after the last row and
     * returns false.
     */
    public boolean absolute(int row) throws SQLException {
        try {
            return realResultSet.absolute(row);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Moves from the current row. From row 2, relative(2) lands on row 4, while relative(-3) moves
     * before the first row and returns false. relative(0) leaves the cursor where it is.
     */
    public boolean relative(int rows) throws SQLException {
        try {
            return realResultSet.relative(rows);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * From row 1, this moves before the first row and returns false; it needs a scrollable result
     * set.
     */
    public boolean previous() throws SQLException {
        try {
            return realResultSet.previous();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Takes FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN. The real set decides whether to honour
     * the hint or reject it.
     */
    public void setFetchDirection(int direction) throws SQLException {
        try {
            realResultSet.setFetchDirection(direction);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return realResultSet.getFetchDirection();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * A sizing hint for how many rows to fetch per round trip. A value of 0 leaves the choice to
     * the driver, and a negative value makes the real set throw.
     */
    public void setFetchSize(int rows) throws SQLException {
        try {
            realResultSet.setFetchSize(rows);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return realResultSet.getFetchSize();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE, which
     * determines whether the positioning calls above are allowed.
     */
    public int getType() throws SQLException {
        try {
            return realResultSet.getType();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns CONCUR_READ_ONLY or CONCUR_UPDATABLE. Every update method below needs the updatable
     * kind.
     */
    public int getConcurrency() throws SQLException {
        try {
            return realResultSet.getConcurrency();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Detection of changed rows depends on the real set. When it cannot detect them, this simply
     * returns false.
     */
    public boolean rowUpdated() throws SQLException {
        try {
            return realResultSet.rowUpdated();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return realResultSet.rowInserted();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Whether a deleted row stays visible, and so can report true here, depends on the real set.
     */
    public boolean rowDeleted() throws SQLException {
        try {
            return realResultSet.rowDeleted();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Update methods change only the real set's buffer for the current row or the insert row.
     * Nothing is written to the database until updateRow or insertRow runs.
     */
    public void updateNull(int columnIndex) throws SQLException {
        try {
            realResultSet.updateNull(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBoolean(int columnIndex, boolean value) throws SQLException {
        try {
            realResultSet.updateBoolean(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateByte(int columnIndex, byte value) throws SQLException {
        try {
            realResultSet.updateByte(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateShort(int columnIndex, short value) throws SQLException {
        try {
            realResultSet.updateShort(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Like every update forwarder, a rejected value or an unknown column raises a SQLException
     * through handleErrors, and the row buffer is left as the real set keeps it.
     */
    public void updateInt(int columnIndex, int value) throws SQLException {
        try {
            realResultSet.updateInt(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateLong(int columnIndex, long value) throws SQLException {
        try {
            realResultSet.updateLong(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateFloat(int columnIndex, float value) throws SQLException {
        try {
            realResultSet.updateFloat(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateDouble(int columnIndex, double value) throws SQLException {
        try {
            realResultSet.updateDouble(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException {
        try {
            realResultSet.updateBigDecimal(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * A null value is passed through to the real set, which is expected to store SQL NULL, the
     * same effect as updateNull.
     */
    public void updateString(int columnIndex, String value) throws SQLException {
        try {
            realResultSet.updateString(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBytes(int columnIndex, byte[] value) throws SQLException {
        try {
            realResultSet.updateBytes(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateDate(int columnIndex, Date value) throws SQLException {
        try {
            realResultSet.updateDate(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateTime(int columnIndex, Time value) throws SQLException {
        try {
            realResultSet.updateTime(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException {
        try {
            realResultSet.updateTimestamp(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The int length is passed to the real set's int overload. The long-length overloads further
     * down are separate forwarders and do no conversion.
     */
    public void updateAsciiStream(int columnIndex, InputStream stream, int length) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnIndex, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream stream, int length) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnIndex, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnIndex, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * For a BigDecimal value, scaleOrLength is the number of digits after the decimal point. For a
     * stream or Reader value, it is the length. The real set interprets it.
     */
    public void updateObject(int columnIndex, Object value, int scaleOrLength) throws SQLException {
        try {
            realResultSet.updateObject(columnIndex, value, scaleOrLength);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object value) throws SQLException {
        try {
            realResultSet.updateObject(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Label forms of the updaters resolve the column the same way the label getters do.
     */
    public void updateNull(String columnLabel) throws SQLException {
        try {
            realResultSet.updateNull(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBoolean(String columnLabel, boolean value) throws SQLException {
        try {
            realResultSet.updateBoolean(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateByte(String columnLabel, byte value) throws SQLException {
        try {
            realResultSet.updateByte(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateShort(String columnLabel, short value) throws SQLException {
        try {
            realResultSet.updateShort(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateInt(String columnLabel, int value) throws SQLException {
        try {
            realResultSet.updateInt(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateLong(String columnLabel, long value) throws SQLException {
        try {
            realResultSet.updateLong(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateFloat(String columnLabel, float value) throws SQLException {
        try {
            realResultSet.updateFloat(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateDouble(String columnLabel, double value) throws SQLException {
        try {
            realResultSet.updateDouble(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBigDecimal(String columnLabel, BigDecimal value) throws SQLException {
        try {
            realResultSet.updateBigDecimal(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateString(String columnLabel, String value) throws SQLException {
        try {
            realResultSet.updateString(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBytes(String columnLabel, byte[] value) throws SQLException {
        try {
            realResultSet.updateBytes(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateDate(String columnLabel, Date value) throws SQLException {
        try {
            realResultSet.updateDate(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateTime(String columnLabel, Time value) throws SQLException {
        try {
            realResultSet.updateTime(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateTimestamp(String columnLabel, Timestamp value) throws SQLException {
        try {
            realResultSet.updateTimestamp(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same int-length rule as the index form of updateAsciiStream.
     */
    public void updateAsciiStream(String columnLabel, InputStream stream, int length) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnLabel, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream stream, int length) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnLabel, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object value, int scaleOrLength) throws SQLException {
        try {
            realResultSet.updateObject(columnLabel, value, scaleOrLength);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object value) throws SQLException {
        try {
            realResultSet.updateObject(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Valid only while the cursor is on the insert row, after moveToInsertRow. It sends the
     * buffered column values as a new row.
     */
    public void insertRow() throws SQLException {
        try {
            realResultSet.insertRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Writes the buffered changes of the current row. Calling it on the insert row makes the real
     * set throw.
     */
    public void updateRow() throws SQLException {
        try {
            realResultSet.updateRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Removes the current row from both the result set and the database; the cursor cannot be on
     * the insert row.
     */
    public void deleteRow() throws SQLException {
        try {
            realResultSet.deleteRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Calling this after update methods but before updateRow discards those pending changes.
     */
    public void refreshRow() throws SQLException {
        try {
            realResultSet.refreshRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Drops buffered changes for the current row; after updateRow has run, there is nothing left
     * to cancel.
     */
    public void cancelRowUpdates() throws SQLException {
        try {
            realResultSet.cancelRowUpdates();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The real set remembers the current position so that moveToCurrentRow can return to it.
     */
    public void moveToInsertRow() throws SQLException {
        try {
            realResultSet.moveToInsertRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            realResultSet.moveToCurrentRow();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns the statement wrapper rather than the real statement, so callers stay within the
     * wrapped objects. Wrappers built with the two-argument init return null.
     */
    public Statement getStatement() throws SQLException {
        try {
            // The result is discarded. The call is kept so that a closed or failed real result set
            // raises its error here, through handleErrors, before anything is returned.
            realResultSet.getStatement();
            return statementWrapper;
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The Map is passed on as a raw type. It maps SQL user-defined type names to Java classes and
     * overrides the connection's type map for this one call.
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        try {
            return realResultSet.getObject(columnIndex, map);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        try {
            return realResultSet.getRef(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The Blob, Clob, Array and Ref objects are returned unwrapped, so errors raised later through
     * their own methods never reach handleErrors.
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            return realResultSet.getBlob(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Clob getClob(int columnIndex) throws SQLException {
        try {
            return realResultSet.getClob(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        try {
            return realResultSet.getArray(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Label form of the type-mapped getter; the Map is passed on unchanged.
     */
    public Object getObject(String columnLabel, Map map) throws SQLException {
        try {
            return realResultSet.getObject(columnLabel, map);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        try {
            return realResultSet.getRef(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        try {
            return realResultSet.getBlob(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Clob getClob(String columnLabel) throws SQLException {
        try {
            return realResultSet.getClob(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        try {
            return realResultSet.getArray(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The Calendar supplies the time zone used to build the Date when the column holds no zone of
     * its own.
     */
    public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getDate(columnIndex, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Date getDate(String columnLabel, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getDate(columnLabel, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getTime(columnIndex, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Time getTime(String columnLabel, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getTime(columnLabel, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same Calendar rule as getDate, applied to a full timestamp.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getTimestamp(columnIndex, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException {
        try {
            return realResultSet.getTimestamp(columnLabel, calendar);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * A value that cannot be parsed as a URL makes the real set throw, and that exception goes
     * through handleErrors.
     */
    public URL getURL(int columnIndex) throws SQLException {
        try {
            return realResultSet.getURL(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        try {
            return realResultSet.getURL(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * As with the other updaters, the new Ref stays in the row buffer until updateRow or
     * insertRow.
     */
    public void updateRef(int columnIndex, Ref ref) throws SQLException {
        try {
            realResultSet.updateRef(columnIndex, ref);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateRef(String columnLabel, Ref ref) throws SQLException {
        try {
            realResultSet.updateRef(columnLabel, ref);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Takes a Blob object; the InputStream overloads further down take raw bytes instead.
     */
    public void updateBlob(int columnIndex, Blob blob) throws SQLException {
        try {
            realResultSet.updateBlob(columnIndex, blob);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, Blob blob) throws SQLException {
        try {
            realResultSet.updateBlob(columnLabel, blob);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, Clob clob) throws SQLException {
        try {
            realResultSet.updateClob(columnIndex, clob);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Clob clob) throws SQLException {
        try {
            realResultSet.updateClob(columnLabel, clob);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateArray(int columnIndex, Array array) throws SQLException {
        try {
            realResultSet.updateArray(columnIndex, array);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateArray(String columnLabel, Array array) throws SQLException {
        try {
            realResultSet.updateArray(columnLabel, array);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Returns HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT, which tells whether the result
     * set stays open across a commit.
     */
    public int getHoldability() throws SQLException {
        try {
            return realResultSet.getHoldability();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * National-character stream; the same read-before-moving rule applies as for
     * getCharacterStream.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        try {
            return realResultSet.getNCharacterStream(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        try {
            return realResultSet.getNCharacterStream(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Forwarded like getString, for national-character columns.
     */
    public String getNString(int columnIndex) throws SQLException {
        try {
            return realResultSet.getNString(columnIndex);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        try {
            return realResultSet.getNString(columnLabel);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Asks the real set rather than the isClosed field. A wrapper whose close() threw can
     * therefore report false here while finalize treats it as closed.
     */
    public boolean isClosed() throws SQLException {
        try {
            return realResultSet.isClosed();
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * With no length given, the real set reads the stream until it ends.
     */
    public void updateAsciiStream(int columnIndex, InputStream stream) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnIndex, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream stream) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnLabel, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * The long-length overload goes to the real set's long overload, so lengths above
     * Integer.MAX_VALUE are passed on without truncation.
     */
    public void updateAsciiStream(int columnIndex, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnIndex, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateAsciiStream(columnLabel, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Same end-of-stream reading as the length-less updateAsciiStream.
     */
    public void updateBinaryStream(int columnIndex, InputStream stream) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnIndex, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream stream) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnLabel, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnIndex, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateBinaryStream(columnLabel, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * Builds the Blob value from a stream read to its end. The overload with a length reads only
     * that many bytes.
     */
    public void updateBlob(int columnIndex, InputStream stream) throws SQLException {
        try {
            realResultSet.updateBlob(columnIndex, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, InputStream stream) throws SQLException {
        try {
            realResultSet.updateBlob(columnLabel, stream);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateBlob(columnIndex, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, InputStream stream, long length) throws SQLException {
        try {
            realResultSet.updateBlob(columnLabel, stream, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * With no length given, the Reader is read until it ends.
     */
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnIndex, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnIndex, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * A Clob built from a Reader. The long-length overload below limits how many characters are
     * taken.
     */
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        try {
            realResultSet.updateClob(columnIndex, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        try {
            realResultSet.updateClob(columnLabel, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateClob(columnIndex, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateClob(columnLabel, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * National-character counterpart of updateCharacterStream, with the same length rules.
     */
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        try {
            realResultSet.updateNCharacterStream(columnIndex, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        try {
            realResultSet.updateNCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateNCharacterStream(columnIndex, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateNCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * An NClob built from a Reader, read to its end unless the overload with a length is used.
     */
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        try {
            realResultSet.updateNClob(columnIndex, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        try {
            realResultSet.updateNClob(columnLabel, reader);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateNClob(columnIndex, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            realResultSet.updateNClob(columnLabel, reader, length);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    /**
     * National-character counterpart of updateString; a null value is passed through unchanged.
     */
    public void updateNString(int columnIndex, String value) throws SQLException {
        try {
            realResultSet.updateNString(columnIndex, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    public void updateNString(String columnLabel, String value) throws SQLException {
        try {
            realResultSet.updateNString(columnLabel, value);
        } catch (SQLException e) {
            connectionWrapper.handleErrors(e);
            throw e;
        }
    }

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public NClob getNClob(String p1) throws SQLException { try { return realResultSet.getNClob(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Same catch, handleErrors and rethrow as the longer methods, written on one line. Here p1 is
     * the 1-based column index, while on the line above it is the column label.
     */
    public NClob getNClob(int p1) throws SQLException { try { return realResultSet.getNClob(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * The real set converts the column to the class p2. For example, Integer.class asks for an
     * Integer, and an unsupported class makes it throw.
     */
    public <T> T getObject(String p1, Class<T> p2) throws SQLException { try { return realResultSet.getObject(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public <T> T getObject(int p1, Class<T> p2) throws SQLException { try { return realResultSet.getObject(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Returns the real set's RowId unwrapped, so errors raised later through it never reach
     * handleErrors.
     */
    public RowId getRowId(String p1) throws SQLException { try { return realResultSet.getRowId(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public RowId getRowId(int p1) throws SQLException { try { return realResultSet.getRowId(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * The SQLXML object comes straight from the real set; errors from its own methods later bypass
     * handleErrors.
     */
    public SQLXML getSQLXML(String p1) throws SQLException { try { return realResultSet.getSQLXML(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public SQLXML getSQLXML(int p1) throws SQLException { try { return realResultSet.getSQLXML(p1); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Takes a ready NClob, unlike the Reader overloads above that build one from a stream.
     */
    public void updateNClob(String p1, NClob p2) throws SQLException { try { realResultSet.updateNClob(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void updateNClob(int p1, NClob p2) throws SQLException { try { realResultSet.updateNClob(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * As with every updater, the RowId stays in the row buffer until updateRow or insertRow.
     */
    public void updateRowId(String p1, RowId p2) throws SQLException { try { realResultSet.updateRowId(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void updateRowId(int p1, RowId p2) throws SQLException { try { realResultSet.updateRowId(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    /**
     * Forwarded like the other updaters, with p1 as label here and index on the next line.
     */
    public void updateSQLXML(String p1, SQLXML p2) throws SQLException { try { realResultSet.updateSQLXML(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }
    public void updateSQLXML(int p1, SQLXML p2) throws SQLException { try { realResultSet.updateSQLXML(p1, p2); } catch (SQLException e) { connectionWrapper.handleErrors(e); throw e; } }

    /**
     * The answer comes entirely from BaseWrapperImpl, which receives this wrapper. The method
     * throws no SQLException, so handleErrors is never involved.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // BaseWrapperImpl receives this wrapper and returns either a matching object or null.
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        // A null result becomes a SQLException that names the requested type. For example, asking
        // for java.sql.Statement gives "Cannot unwrap object to class java.sql.Statement". This
        // exception does not pass through handleErrors.
        if (obj == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        // Class.cast throws ClassCastException rather than SQLException if the returned object is
        // not an instance of iface.
        return iface.cast(obj);
    }
}
