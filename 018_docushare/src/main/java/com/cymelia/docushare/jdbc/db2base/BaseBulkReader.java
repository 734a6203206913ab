/*
 * Presents rows from a parameter batch, a CSV reader or a JDBC result set behind one abstract
 * interface for bulk loading, choosing the implementation through the overloaded createBulkReader
 * factories. Callers advance with read() and then fetch column metadata and typed values by
 * zero-based column index. The shared counters m_rowsRead, m_startPos and m_maxRows let the CSV
 * and result-set readers skip leading rows, cap the number of rows returned and report the current
 * row number.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class BaseBulkReader {
    private static String footprint = "$Revision:   1.13.1.0  $";

    /**
     * These values are stored in m_readerType by each concrete reader's constructor and returned
     * by getReaderType.
     */
    public final static int PARAM_BATCH = 0;
    public final static int CSV_FILE = 1;
    public final static int RESULT_SET = 2;

    /**
     * The exception factory supplied at creation; concrete readers use it to build the
     * SQLExceptions they throw and pass it on to value conversions.
     */
    BaseExceptions m_exceptions;
    int m_readerType;

    static final short DefaultPrecision = 0;
    static final short DefaultScale = Short.MIN_VALUE;
    static final int DefaultMaxLength = -1;
    static final int DefaultProviderType = -1;

    /**
     * Counts the rows read() has returned, not counting skipped leading rows; while it is zero,
     * setStartPosition still takes effect.
     */
    public int m_rowsRead = 0;
    /**
     * Upper bound on rows returned, checked against m_rowsRead in the CSV and result-set read();
     * the default of Integer.MAX_VALUE is effectively no limit.
     */
    public long m_maxRows = Integer.MAX_VALUE;
    /**
     * One-based position of the first row to return; 1 means no rows are skipped.
     */
    public long m_startPos = 1;

    /**
     * Column indexes passed to these methods are zero-based; readers over one-based sources add
     * one before delegating.
     */
    public abstract int getFieldCount() throws SQLException;
    public abstract int getColumnType(int i) throws SQLException;
    public abstract String getColumnTypeName(int i) throws SQLException;
    public abstract String getColumnName(int i) throws SQLException;
    public abstract String getColumnCodepage(int i) throws SQLException;
    public abstract boolean allowDBNull(int i) throws SQLException;
    public abstract int getMaxLength(int i) throws SQLException;
    public abstract short getPrecision(int i) throws SQLException;
    public abstract short getScale(int i) throws SQLException;

    public abstract boolean read() throws SQLException;
    public abstract boolean isNull(int i) throws SQLException;
    public abstract boolean getBoolean(int i) throws SQLException;
    public abstract byte getByte(int i) throws SQLException;
    public abstract short getShort(int i) throws SQLException;
    public abstract int getInteger(int i) throws SQLException;
    public abstract long getLong(int i) throws SQLException;
    public abstract double getDouble(int i) throws SQLException;
    public abstract float getFloat(int i) throws SQLException;
    public abstract BigDecimal getBigDecimal(int i) throws SQLException;

    public abstract BaseTimestamp getTimestamp(int i) throws SQLException;
    public abstract long getChars(int i, long p, char[] c, int offset, int len) throws SQLException;
    public abstract String getString(int i) throws SQLException;
    public abstract Reader getReader(int i) throws SQLException;
    public abstract byte[] getBytes(int i) throws SQLException;
    public abstract long getBytes(int i, long p, byte[] b, int offset, int len) throws SQLException;
    public abstract long getBytesForChar(int i, long p, byte[] b, int offset, int len) throws SQLException;

    public boolean canGetBytesForChar(int i) throws SQLException {
        return false;
    }

    public boolean getIsClosed() {
        return false;
    }

    public void close(){
        // Do nothing
        if(hasExceededEvalRowLimit()) {
            // do not need to read to end
        }
    }

    /**
     * The overloads choose the implementation from the static type of the source passed in.
     */
    public static BaseBulkReader createBulkReader(UtilVectorUnsynced vector, BaseExceptions e) {
        return new BaseBulkReaderForParamBatches(vector, e);
    }

    public static BaseBulkReader createBulkReader(BaseCsvDataReader reader, BaseExceptions e) {
        return new BaseBulkReaderForCsvDataReader(reader, e);
    }

    public static BaseBulkReader createBulkReader(ResultSet rs, BaseExceptions e) {
        return new BaseBulkReaderForResultSet(rs, e);
    }

    /**
     * The base version always returns false; the concrete read() methods check it before returning
     * a row, so an override that returns true ends reading early.
     */
    public boolean hasExceededEvalRowLimit() {
       return false;
    }

    public void setMaxRows(long l) {
        m_maxRows = l;
    }

    /**
     * Call this before the first successful read(), because the CSV and result-set readers do
     * their skipping on that first call.
     */
    public void setStartPosition(long l) {
        if(m_rowsRead == 0) {
            //m_startPos should be set only once.
            m_startPos = l;
        }
    }

    /**
     * Example: with a start position of 5 and three rows read, 5 - 1 + 3 = 7, the one-based source
     * row that was returned last.
     */
    public long getCurrentRowNum() {
        //row we last read
        return m_startPos - 1 + m_rowsRead;
    }

    /**
     * Returns if the reader is representing:
     *   PARAM_BATCH -> Parameter Batch
     *   CSV_FILE -> Text File or other CSV source
     *   RESULT_SET -> Result Set
     * @return type of the reader
     */
    public int getReaderType() {
        return m_readerType;
    }
}
