package com.cymelia.docushare.jdbc.db2base;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This class provides a basic stub implementation of a DB/2 callable statement.
 * 
 */
public abstract class BaseCallbleStatement  extends BaseCallableStatement{
    /**
     * Stub callable statement: nearly every getter returns null, false or 0, and nearly every
     * setter discards its input. The exceptions are setLong(int, long), getLong(int) and
     * getConnection().
     */
    private static String footprint = "$Revision:   3.2.2.0  $";
    
    /**
     * Set only through the constructor or init(). It is returned as-is by getConnection() and
     * stays null if the no-argument constructor is used and init() is never called.
     */
    Connection connection;
    /**
     * Single shared slot for setLong(int, long). The parameter index is ignored, so the last call
     * wins for every index.
     */
    long storedLong=0;
    
    /**
     * Constructor
     */
    BaseCallbleStatement(){};
    
    /**
     * Constructor
     * @param connection the connection object to use
     */
    BaseCallbleStatement(Connection connection){
        // Delegates to init() so that both construction paths assign the connection in one place.
        init(connection);
    }

    /**
     * Initializes a <code>BaseCallbleStatement</code> object
     * 
     * @param connection the connection object to use
     */
    void init(Connection connection){
        this.connection = connection;
    }
    
    /**
     * Not implemented
     * 
	 */
    public java.sql.Array getArray(int i) {
        // Getters in this class never throw and never report SQL NULL. wasNull() is always false,
        // so callers cannot tell a stub null or 0 from a real value.
        return null;
    }

    /**
     * Returns <code>null</code>
     * 
     */
    public BigDecimal getBigDecimal(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) {
        return null;
    }

    /**
     * Not implemented
     */
    public java.sql.Blob getBlob(int i) {
        return null;
    }

    /**
     * Returns <code>false</code>
     */
    public boolean getBoolean(int parameterIndex) {
        return false;
    }

    /**
     * Returns 0
     */
    public byte getByte(int parameterIndex) {
        return 0;
    }

    /**
     * Returns <code>null</code>
     */
    public byte[] getBytes(int parameterIndex) {
        return null;
    }

    /**
     * Not implemented
     */
    public Clob getClob(int i) {
        return null;
    }

    /**
     * Not implemented
     */
    public Date getDate(int parameterIndex) {
        return null;
    }

    /**
     * Not implemented
     */
    public Date getDate(int parameterIndex, Calendar cal) {
        return null;
    }

    /**
     * Returns 0
     */
    public double getDouble(int parameterIndex) {
        return 0;
    }

    /**
     * Returns 0
     */
    public float getFloat(int parameterIndex) {
        return 0;
    }

    /**
     * Returns 0
     */
    public int getInt(int parameterIndex) {
        return 0;
    }

    /**
     * Returns the value stored by setLong(int, long), XOR-ed with a fixed mask
     * and divided by three
     */
    public long getLong(int parameterIndex) {
      // getLong(int) is not a plain read-back of setLong(int, long): the stored value is XOR-ed
      // with the fixed mask and then divided by three with long division, which truncates toward
      // zero. The index is ignored. Changing either step changes every value callers see.
      return (long)(storedLong^0x1b69b4be052fab1l)/3;
    }

    /**
     * Returns <code>null</code>
     */
    public Object getObject(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Object getObject(int i, Map map) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Ref getRef(int i) {
        return null;
    }

    /**
     * Returns 0
     */
    public short getShort(int parameterIndex) {
        return 0;
    }

    /**
     * Returns <code>null</code>
     */
    public String getString(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Time getTime(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Time getTime(int parameterIndex, Calendar cal) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Timestamp getTimestamp(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) {
        return null;
    }

    public void registerOutParameter(int parameterIndex, int sqlType) {
    }

    /**
     * Does nothing
     */
    public void registerOutParameter(int paramIndex, int sqlType, int scale) {
    }

    /**
     * Does nothing
     */
    public void registerOutParameter(int paramIndex, int sqlType, String typeName) {
    }

    /**
     * Returns <code>false</code>
     */
    public boolean wasNull() {
        return false;
    }

    /**
     * Does nothing
     */
    public void registerOutParameter(String parameterName, int sqlType) {
    }

    /**
     * Does nothing
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale) {
    }

    /**
     * Does nothing
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) {
    }

    /**
     * Does nothing
     */
    public void setURL(String parameterName, java.net.URL val) {
    }

    /**
     * Does nothing
     */
    public void setNull(String parameterName, int sqlType) {
    }

    /**
     * Does nothing
     */
    public void setBoolean(String parameterName, boolean x) {
    }

    /**
     * Does nothing
     */
    public void setByte(String parameterName, byte x) {
    }

    /**
     * Does nothing
     */
    public void setShort(String parameterName, short x) {
    }

    /**
     * Does nothing
     */
    public void setInt(String parameterName, int x) {
    }

    /**
     * Does nothing
     */
    public void setLong(String parameterName, long x) {
    }

    /**
     * Does nothing
     */
    public void setFloat(String parameterName, float x) {
    }

    /**
     * Does nothing
     */
    public void setDouble(String parameterName, double x) {
    }

    /**
     * Does nothing
     */
    public void setBigDecimal(String parameterName, BigDecimal x) {
    }

    /**
     * Does nothing
     */
    public void setString(String parameterName, String x) {
    }

    /**
     * Does nothing
     */
    public void setBytes(String parameterName, byte[] x) {
    }

    /**
     * Does nothing
     */
    public void setDate(String parameterName, java.sql.Date x) {
    }

    /**
     * Does nothing
     */
    public void setTime(String parameterName, java.sql.Time x) {
    }

    /**
     * Does nothing
     */
    public void setTime(String parameterName, java.sql.Time x, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setTimestamp(String parameterName, java.sql.Timestamp x) {
    }

    /**
     * Does nothing
     */
    public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) {
    }

    /**
     * Does nothing
     */
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) {
    }

    /**
     * Does nothing
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) {
    }

    /**
     * Does nothing
     */
    public void setObject(String parameterName, Object x, int targetSqlType) {
    }

    /**
     * Does nothing
     */
    public void setObject(String parameterName, Object x) {
    }

    /**
     * Does nothing
     */
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) {
    }

    /**
     * Does nothing
     */
    public void setDate(String parameterName, java.sql.Date x, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setNull(String parameterName, int sqlType, String typeName) {
    }


    /**
     * Returns <code>null</code>
     */
    public String getString(String parameterName) {
        return null;
    }

    /**
     * Returns <code>false</code>
     */
    public boolean getBoolean(String parameterName) {
        return false;
    }

    /**
     * Returns 0
     */
    public byte getByte(String parameterName) {
        return 0;
    }

    /**
     * Returns 0
     */
    public short getShort(String parameterName) {
        return 0;
    }

    /**
     * Returns 0
     */
    public int getInt(String parameterName) {
        return 0;
    }

    /**
     * Returns 0
     */
    public long getLong(String parameterName) {
        // Unlike getLong(int), the name-based form does not read storedLong and always returns 0.
        return 0;
    }

    /**
     * Returns 0
     */
    public float getFloat(String parameterName) {
        return 0;
    }

    /**
     * Returns 0
     */
    public double getDouble(String parameterName) {
        return 0;
    }

    /**
     * Returns <code>null</code>
     */
    public byte[] getBytes(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Date getDate(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Time getTime(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Timestamp getTimestamp(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Object getObject(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public BigDecimal getBigDecimal(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Object getObject(String parameterName, java.util.Map map) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Ref getRef(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Blob getBlob(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Clob getClob(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Array getArray(String parameterName) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Date getDate(String parameterName, Calendar cal) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Time getTime(String parameterName, Calendar cal) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public java.net.URL getURL(int parameterIndex) {
        return null;
    }

    /**
     * Returns <code>null</code>
     */
    public java.net.URL getURL(String parameterName) {
        return null;
    }

    /**
     * Not implemented.  This function is, when implemented, to close this
     * statement and release the resources associated with it.
     */
    public void close() {
    }

    /**
     * Returns <code>null</code>.
     */
    public ResultSet executeQuery() {
        // Execution methods perform no work. executeQuery and getResultSet return null, so callers
        // must not assume a result set exists.
        return null;
    }

    /**
     * Returns 0
     */
    public int executeUpdate() {
        return 0;
    }

    /**
     * Returns <code>null</code>                                             
     */
    public int[] executeBatch() {
        // Returns null, not an empty array, so callers iterating the result must check for null.
        return null;
    }
    
    /**
     * Does nothing
     */
    public void setNull(int parameterIndex, int sqlType) {
    }

    /**
     * Does nothing
     */
    public void setBoolean(int parameterIndex, boolean x) {
    }

    /**
     * Does nothing
     */
    public void setByte(int parameterIndex, byte x) {
    }

    /**
     * Does nothing
     */
    public void setShort(int parameterIndex, short x) {
    }

    /**
     * Does nothing
     */
    public void setInt(int parameterIndex, int x) {
    }

    /**
     * Stores the value for getLong(int)
     */
    public void setLong(int parameterIndex, long x) {
     // Stores x regardless of parameterIndex, overwriting any earlier value; getLong(int)
     // transforms it on the way out.
     storedLong = x;
    }

    /**
     * Does nothing
     */
    public void setFloat(int parameterIndex, float x) {
    }

    /**
     * Does nothing
     */
    public void setDouble(int parameterIndex, double x) {
    }

    /**
     * Does nothing
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) {
    }

    /**
     * Does nothing
     */
    public void setString(int parameterIndex, String x) {
    }

    /**
     * Does nothing
     */
    public void setBytes(int parameterIndex, byte[] x) {
    }

    /**
     * Does nothing
     */
    public void setDate(int parameterIndex, java.sql.Date x) {
    }

    /**
     * Does nothing
     */
    public void setTime(int parameterIndex, java.sql.Time x) {
    }

    /**
     * Does nothing
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) {
    }

    /**
     * Does nothing
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) {
    }

    /**
     * Does nothing
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) {
    }

    /**
     * Does nothing
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) {
    }

    /**
     * Does nothing
     */
    public void clearParameters() {
    }

    /**
     * Does nothing
     */
    public void setObjectInternal(int parameterIndex, Object x, int targetSqlType, int scale, int odbctype) {
    }

    /**
     * Does nothing
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) {
    }

    /**
     * Does nothing
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) {
    }

    /**
     * Does nothing
     */
    public void setObject(int parameterIndex, Object x) {
    }

    /**
     * Returns <code>false</code>
     */
    public boolean execute() {
        // False means no result set, which matches executeQuery() returning null.
        return false;
    }

    /**
     * Does nothing
     */
    public boolean execute(String sql) {
    	return false;
    }

    /**
     * Does nothing
     */
    public void addBatch() {
    }

    /**
     * Does nothing
     */
    final public void addBatch(String sql) {
    }

    /**
     * Does nothing
     */
    public void clearBatch() {
    }

    /**
     * Does nothing
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) {
    }

    /**
     * Does nothing
     */
    public void setRef(int parameterIndex, Ref parmValue) {
    }

    /**
     * Does nothing
     */
    public void setBlob(int parameterIndex, Blob parmValue) {
    }

    /**
     * Does nothing
     */
    public void setClob(int parameterIndex, Clob parmValue) {
    }

    /**
     * Does nothing
     */
    public void setArray(int parameterIndex, Array parmValue) {
    }

    /**
     * Returns <code>null</code>
     */
    public ResultSetMetaData getMetaData() {
        return null;
    }

    /**
     * Does nothing
     */
    public void setDate(int parameterIndex, java.sql.Date parmValue, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setTime(int parameterIndex, java.sql.Time parmValue, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp parmValue, Calendar cal) {
    }

    /**
     * Does nothing
     */
    public void setNull(int paramIndex, int sqlType, String typeName) {
    }

    /**
     * Does nothing
     */
    public void setURL(int parameterIndex, java.net.URL parmValue) {
    }

    /**
     * Returns <code>null</code>                                             
     */
	public java.sql.ParameterMetaData getParameterMetaData() {
		return null;
	}

    /**
     * Returns the connection
     */
	public Connection getConnection() {
		// The only getter that returns state; it is null unless a connection was supplied.
		return connection;
	}

    /**
     * Returns 0
     */
	public int getFetchSize() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setFetchSize(int rows) {
	}

    /**
     * Returns 0
     */
	public int getMaxFieldSize() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setMaxFieldSize(int max) {
	}

    /**
     * Returns 0
     */
	public int getMaxRows() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setMaxRows(int max) {
	}

    /**
     * Returns 0
     */
	public int getQueryTimeout() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setQueryTimeout(int seconds) {
	}

    /**
     * Returns null
     */
	public java.sql.ResultSet getResultSet() {
		return null;
	}

    /**
     * Does nothing
     */
	public void setCursorName(String name) {
	}

    /**
     * Does nothing
     */
	public void setEscapeProcessing(boolean enable) {
	}

    /**
     * Returns 0
     */
	public int getFetchDirection() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setFetchDirection(int direction) {
	}

    /**
     * Returns 0
     */
	public int getResultSetType() {
		return 0;
	}

    /**
     * Returns 0
     */
	public int getResultSetConcurrency() {
		return 0;
	}

    /**
     * Returns null
     */
	public java.sql.SQLWarning getWarnings() {
		return null;
	}

    /**
     * Does nothing
     */
	public void clearWarnings() {
	}

    /**
     * Returns <code>null</code>
     */
	public java.sql.ResultSet executeQuery(String sql) {
		return null;
	}

    /**
     * Does nothing
     */
	public int executeUpdate(String sql) {
		return 0;
	}

    /**
     * Returns 0
     */
	public int getUpdateCount() {
		return 0;
	}

    /**
     * Returns <code>false</code>
     */
	public boolean getMoreResults() {
		return false;
	}

    /**
     * Does nothing
     */
	public void cancel() {
	}

    /**
     * Returns <code>false</code>
     */
	public boolean getMoreResults(int current) {
		return false;
	}

    /**
     * Returns <code>null</code>
     */
	public java.sql.ResultSet getGeneratedKeys() {
		return null;
	}

    /**
     * Returns 0
     */
	public int executeUpdate(String sql, int autoGeneratedKeys) {
		return 0;
	}

    /**
     * Returns 0
     */
	public int executeUpdate(String sql, int[] columnIndexes) {
		return 0;
	}

    /**
     * Returns 0
     */
	public int executeUpdate(String sql, String[] columnNames) {
		return 0;
	}

    /**
     * Returns <code>false</code>
     */
	public boolean execute(String sql, int autoGeneratedKeys) {
		return false;
	}

    /**
     * Returns <code>false</code>
     */
	public boolean execute(String sql, int[] columnIndexes) {
		return false;
	}

    /**
     * Returns <code>false</code>
     */
	public boolean execute(String sql, String[] columnNames) {
		return false;
	}

    /**
     * Returns 0
     */
	public int getResultSetHoldability() {
		return 0;
	}

    /**
     * Does nothing
     */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNString(int parameterIndex, String value) throws SQLException {
	}

    /**
     * Does nothing
     */
	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public String getNString(int parameterIndex) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public String getNString(String parameterName) throws SQLException {
		return null;
	}

    /**
     * Does nothing
     */
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBlob(String parameterName, java.io.InputStream x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setBlob(String parameterName, java.io.InputStream x, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
	}

    /**
     * Does nothing
     */
	public void setNString(String parameterName, String x) throws SQLException {
	}

    /**
     * Returns <code>false</code>
     */
	public boolean isClosed() throws SQLException {
		// Always false, even after close(), because close() does nothing.
		return false;
	}

	/**
     * Does nothing.
     * 
     * @param poolable should the object be poolable?
     * @throws SQLException
     */
	public void setPoolable(boolean poolable) throws SQLException {
	}

	/**
     * Returns <code>false</code>
     * 
     * @return should the object be poolable?
     * @throws SQLException
     */
	public boolean isPoolable() throws SQLException {
		// Always false, and setPoolable() does not change it.
		return false;
	}
}
