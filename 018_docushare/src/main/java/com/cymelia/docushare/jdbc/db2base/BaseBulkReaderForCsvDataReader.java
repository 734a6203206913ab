/*
 * Adapts a BaseCsvDataReader to the bulk reader interface by passing each call straight to it with
 * the column index unchanged. read() first skips rows up to the start position, then applies the
 * row limit before advancing the CSV reader, and counts only the rows it returns. Value getters
 * map to the CSV reader's own typed getters, for example short to getInt16 and long to getInt64.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

class BaseBulkReaderForCsvDataReader extends BaseBulkReader {

    BaseCsvDataReader m_reader;

    /**
     * Stores the source and the exception factory and marks the reader as CSV_FILE, so
     * getReaderType can tell callers what kind of source backs it.
     */
    BaseBulkReaderForCsvDataReader(BaseCsvDataReader reader, BaseExceptions e) {
        m_reader = reader;
        this.m_exceptions = e;
        m_readerType = BaseBulkReader.CSV_FILE;
    }

    public int getFieldCount() throws SQLException {
        return m_reader.getFieldCount();
    }

    public int getColumnType(int i) throws SQLException {
        return m_reader.getType(i);
    }

    /**
     * The CSV source supplies no type name, so null is returned for every column.
     */
    public String getColumnTypeName(int i) throws SQLException {
        return null;
    }

    public String getColumnName(int i) throws SQLException {
        return m_reader.getColumName(i);
    }

    public String getColumnCodepage(int i) throws SQLException {
        return this.m_reader.getCodePage(i);
    }

    public boolean allowDBNull(int i) throws SQLException {
        return m_reader.allowDBNull(i);
    }

    public int getMaxLength(int i) throws SQLException {
        return m_reader.getMaxLength(i);
    }

    public short getPrecision(int i) throws SQLException {
        return m_reader.getPrecision(i);
    }

    public short getScale(int i) throws SQLException {
        return m_reader.getScale(i);
    }

    /**
     * The skip runs only while no row has been returned; a start position of 3 discards two rows,
     * and the next read returns row 3. The results of the skip reads are ignored.
     */
    public boolean read() throws SQLException {
        if(m_rowsRead == 0) {
            if(m_startPos > 1) {
                for(int i = 1; i < m_startPos; i++) {
                    //skip rows
                    m_reader.read();
                }
            }
        }
        // The limit is checked after skipping, so skipped rows never count toward m_maxRows; a
        // limit of 0 still performs the skip but returns no row.
        if(hasExceededEvalRowLimit() ||
           m_rowsRead >= m_maxRows) {
            return false;
        }
        // m_rowsRead grows only when a row is actually returned, which keeps getCurrentRowNum
        // pointing at the last returned row.
        if(m_reader.read()) {
            m_rowsRead += 1;
            return true;

        }
        return false;
    }

    public boolean isNull(int i) throws SQLException {
        return m_reader.isDBNull(i);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return m_reader.getDecimal(i);
    }

    public boolean getBoolean(int i) throws SQLException {
        return m_reader.getBoolean(i);
    }

    public byte getByte(int i) throws SQLException {
        return m_reader.getByte(i);
    }

    public short getShort(int i) throws SQLException {
        return m_reader.getInt16(i);
    }

    public int getInteger(int i) throws SQLException {
        return m_reader.getInt32(i);
    }

    public long getLong(int i) throws SQLException {
        return m_reader.getInt64(i);
    }

    public String getString(int i) throws SQLException {
        return m_reader.getString(i);
    }

    public long getChars(int i, long offset, char[] b, int s1, int s2) throws SQLException {
        return m_reader.getChars(i, offset, b, s1, s2);
    }

    public double getDouble(int i) throws SQLException {
        return m_reader.getDouble(i);
    }

    public float getFloat(int i) throws SQLException {
        return m_reader.getFloat(i);
    }

    /**
     * The raw column value is cast to a byte array, so a value of any other type raises
     * ClassCastException, while a null value passes through as null.
     */
    public byte[] getBytes(int i) throws SQLException {
        return (byte[]) m_reader.getValue(i);
    }

    public BaseTimestamp getTimestamp(int i) throws SQLException {
        return m_reader.getTimestamp(i);
    }

    /**
     * Builds the reader over the full string value, so the whole column is held in memory rather
     * than streamed.
     */
    public Reader getReader(int i) throws SQLException {
        String s = m_reader.getString(i);
        return new StringReader(s);
    }

    /**
     * Chunked byte access is delegated unchanged, including the offset and the destination bounds.
     */
    public long getBytes(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        return m_reader.getBytes(i, offset, b, s1, s2);
    }

    public long getBytesForChar(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        return m_reader.getBytesForChar(i, offset, b, s1, s2);
    }

    /**
     * Overrides the base answer of false with whatever the CSV source reports for the column.
     */
    public boolean canGetBytesForChar(int i) throws SQLException {
        return m_reader.canGetBytesForChar(i);
    }
}
