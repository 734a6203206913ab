/*
 * Adapts a JDBC ResultSet to the bulk reader interface by shifting the zero-based column indexes
 * to JDBC's one-based ones. Column metadata is fetched once in the constructor and serves all the
 * metadata getters. read() skips leading rows on its first call and stops if the result set runs
 * out during the skip, then enforces the row limit before calling next(). The code page lookup
 * unwraps spy and wrapper result sets to reach the driver's own column descriptions.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.jdbcspydb2.SpyResultSet;
import com.cymelia.docushare.jdbcx.db2base.BaseResultSetWrapper;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class BaseBulkReaderForResultSet extends BaseBulkReader {

    ResultSet m_resultSet;
    ResultSetMetaData m_resultSetMetaData;

    BaseBulkReaderForResultSet(ResultSet rs, BaseExceptions e) {
        m_resultSet = rs;
        m_exceptions = e;
        m_readerType = BaseBulkReader.RESULT_SET;
        // Metadata is read once here and shared by all the metadata getters, so they rely on this
        // call having succeeded.
        try {
            m_resultSetMetaData = rs.getMetaData();
        } catch (SQLException e1) {
            // metadata stays null
        }
    }

    public int getFieldCount() throws SQLException {
        return m_resultSetMetaData.getColumnCount();
    }

    public int getColumnType(int i) throws SQLException {
        return m_resultSetMetaData.getColumnType(i + 1);
    }

    public String getColumnTypeName(int i) throws SQLException {
        return m_resultSetMetaData.getColumnTypeName(i + 1);
    }

    public String getColumnName(int i) throws SQLException {
        return m_resultSetMetaData.getColumnName(i + 1);
    }

    /**
     * Unwraps one spy layer first and then one wrapper layer, so a spy around a wrapper is peeled
     * to the inner result set. The driver's column list is indexed from one.
     */
    public String getColumnCodepage(int i) throws SQLException {
        ResultSet r = m_resultSet;
        if(r instanceof SpyResultSet) {
            // get real result set to do cast
            r = ((SpyResultSet)r).realResultSet;
        }
        if(r instanceof BaseResultSetWrapper) {
            r = ((BaseResultSetWrapper)r).realResultSet;
        }
        if(r instanceof BaseResultSet) {
            BaseResultSet db2Rs = (BaseResultSet)r;
            return db2Rs.columns.get(i+1).getExportColumnCodePage();
        } else {
            // not a driver result set, fall back to UTF-8
            return "UTF-8";
        }
    }

    public boolean allowDBNull(int i) throws SQLException {
        // JDBC reports columnNoNulls (0), columnNullable (1) or columnNullableUnknown (2); masking
        // with 1 means only columnNullable counts, so 2 & 1 = 0 treats an unknown column as not
        // nullable.
        return (m_resultSetMetaData.isNullable(i + 1) & ResultSetMetaData.columnNullable) != 0;
    }

    public int getMaxLength(int i) throws SQLException {
        // Column precision serves as the maximum length; in JDBC it is the length in characters
        // for character columns.
        return m_resultSetMetaData.getPrecision(i + 1);
    }

    public short getPrecision(int i) throws SQLException {
        // The int precision is narrowed to short, so values above Short.MAX_VALUE wrap to negative
        // numbers; getScale narrows the same way.
        return (short) m_resultSetMetaData.getPrecision(i + 1);
    }

    public short getScale(int i) throws SQLException {
        return (short) m_resultSetMetaData.getScale(i + 1);
    }

    /**
     * Unlike the CSV reader, this one returns false as soon as next() fails during the skip,
     * without counting any row.
     */
    public boolean read() throws SQLException {
        if(m_rowsRead == 0) {
            if(m_startPos > 1) {
                for(int i = 1; i < m_startPos; i++) {
                    //skip rows
                    if(!m_resultSet.next()) {
                        return false;
                    }
                }
            }
        }
        // As in the CSV reader, the limit applies only to rows returned after the skip.
        if(hasExceededEvalRowLimit() ||
           m_rowsRead >= m_maxRows) {
            return false;
        }
        if(m_resultSet.next()) {
            m_rowsRead += 1;
            return true;
        }
        return false;
    }

    public boolean isNull(int i) throws SQLException {
        // Decides nullness by fetching the column as an object, so each call reads the value.
        return m_resultSet.getObject(i + 1) == null;
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return m_resultSet.getBigDecimal(i + 1);
    }

    public boolean getBoolean(int i) throws SQLException {
        return m_resultSet.getBoolean(i + 1);
    }

    public byte getByte(int i) throws SQLException {
        return m_resultSet.getByte(i + 1);
    }

    public short getShort(int i) throws SQLException {
        return m_resultSet.getShort(i + 1);
    }

    public int getInteger(int i) throws SQLException {
        return m_resultSet.getInt(i + 1);
    }

    public long getLong(int i) throws SQLException {
        return m_resultSet.getLong(i + 1);
    }

    /**
     * Character chunk access is unsupported and always throws the exception built from the method
     * name.
     */
    public long getChars(int i, long offset, char[] b, int s1, int s2) throws SQLException {
        String[] args = new String[1];
        args[0] = "getChars";
        throw m_exceptions.getException(6174, args);
    }

    public String getString(int i) throws SQLException {
        return m_resultSet.getString(i + 1);
    }

    public double getDouble(int i) throws SQLException {
        return m_resultSet.getDouble(i + 1);
    }

    public float getFloat(int i) throws SQLException {
        return m_resultSet.getFloat(i + 1);
    }

    public byte[] getBytes(int i) throws SQLException {
        return m_resultSet.getBytes(i + 1);
    }

    public BaseTimestamp getTimestamp(int i) throws SQLException {
        // Wraps the JDBC timestamp in a BaseTimestamp, with null as the second constructor
        // argument.
        return new BaseTimestamp(m_resultSet.getTimestamp(i + 1), null);
    }

    public Reader getReader(int i) throws SQLException {
        return m_resultSet.getCharacterStream(i + 1);
    }

    /**
     * Works like the parameter-batch version: a null b asks for the total length; otherwise at
     * most s2 bytes are copied, starting at the zero-based offset, and the count is returned.
     */
    public long getBytes(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        byte[] bytes = m_resultSet.getBytes(i + 1);
        if(b == null) {
            // returns total length of array
            return bytes.length;
        }
        int inputLength = s2;
        if(offset > bytes.length) {
            // error
        }
        if(s2 > bytes.length - (int)offset) {
            // length is not long enough, return smaller length chunk
            inputLength = bytes.length - (int)offset;
        }
        System.arraycopy(bytes, (int)offset, b, s1, inputLength);
        return inputLength;
    }

    public long getBytesForChar(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        String[] args = new String[1];
        args[0] = "getBytesForChar";
        throw m_exceptions.getException(6174, args);
    }
}
