/*
 * Treats a vector of BaseParameters objects as rows, one parameter set per row, and reads column i
 * from parameter i+1 of the current set. read() advances an index through the vector and makes the
 * next set current. Column types come from the first set, and the other metadata is fixed. This
 * reader's read() does not apply m_startPos or m_maxRows. Character chunk access is rejected, and
 * byte chunks are cut from the full byte value.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

class BaseBulkReaderForParamBatches extends BaseBulkReader {

    UtilVectorUnsynced m_parameterSets;
    BaseParameters m_currentSetOfParams;
    /**
     * Index of the current parameter set; it starts at -1 so that the first read() moves to
     * element 0.
     */
    int m_paramSetIndex;

    BaseBulkReaderForParamBatches(UtilVectorUnsynced vector, BaseExceptions e) {
        m_paramSetIndex = -1;
        m_parameterSets = vector;
        m_exceptions = e;
        m_currentSetOfParams = null;
        m_readerType = BaseBulkReader.PARAM_BATCH;
    }

    /**
     * Uses the current set, so it is valid only after read() has returned true; before that
     * m_currentSetOfParams is null.
     */
    public int getFieldCount() throws SQLException {
        return m_currentSetOfParams.count();
    }

    /**
     * Reports the type recorded in the first parameter set no matter which row is current, so it
     * needs at least one set in the vector.
     */
    public int getColumnType(int i) throws SQLException {
        BaseParameters params;
        params = (BaseParameters) m_parameterSets.get(0);
        return params.getParameter(i+1).sqlType;
    }

    public String getColumnTypeName(int i) {
        return null;
    }

    public String getColumnName(int i) {
        return null;
    }

    public String getColumnCodepage(int i) {
        return null;
    }

    /**
     * The batch supplies no column limits, so nullability is always true and the length, precision
     * and scale methods below return 0.
     */
    public boolean allowDBNull(int i) {
        return true;
    }

    public int getMaxLength(int i) {
        return 0;
    }

    public short getPrecision(int i) {
        return 0;
    }

    public short getScale(int i) {
        return 0;
    }

    public boolean read() throws SQLException {
        if(this.hasExceededEvalRowLimit()) {
            return false;
        }
        // The index advances even past the end, so each later call keeps returning false; with two
        // sets the calls give true, true, then false.
        m_paramSetIndex += 1;
        if(m_paramSetIndex >= m_parameterSets.size()) {
            return false;
        } else {
            // The current set changes only on success, so after read() returns false the getters
            // still see the last set.
            m_currentSetOfParams = (BaseParameters) m_parameterSets.get(m_paramSetIndex);
            return true;
        }
    }

    public boolean isNull(int i) throws SQLException {
        // Parameters are numbered from one, hence i+1.
        return m_currentSetOfParams.getParameter(i+1).isNull;
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getBigDecimal(m_exceptions);
    }

    public boolean getBoolean(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getBoolean(m_exceptions);
    }

    public byte getByte(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getByte(m_exceptions);
    }

    public short getShort(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getShort(m_exceptions);
    }

    public int getInteger(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getInteger(m_exceptions);
    }

    public long getLong(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getLong(m_exceptions);
    }

    /**
     * Character chunk access is unsupported here, so the method always throws the exception that
     * m_exceptions builds with the method name as its argument.
     */
    public long getChars(int i, long offset, char[] b, int s1, int s2) throws SQLException {
        String[] args = new String[1];
        args[0] = "getChars";
        throw m_exceptions.getException(6174, args);
    }

    public String getString(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getString(-1, m_exceptions);
    }

    public double getDouble(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getDouble(m_exceptions);
    }

    public float getFloat(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getFloat(m_exceptions);
    }

    public byte[] getBytes(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getBytes(-1,m_exceptions);
    }

    public BaseTimestamp getTimestamp(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getTimestamp(m_exceptions);
    }

    public Reader getReader(int i) throws SQLException {
        return m_currentSetOfParams.getParameter(i+1).getCharacterStreamReader(-1,null,m_exceptions);
    }

    /**
     * Fetches the whole value on each call. A null b returns the total length, so callers can size
     * their buffer. Otherwise it copies min(s2, length - offset) bytes, starting at the zero-based
     * offset, into b at s1 and returns the count; for example, length 10, offset 6 and s2 8 copy 4
     * bytes.
     */
    public long getBytes(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        byte[] bytes = getBytes(i);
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

    /**
     * Unsupported in the same way as getChars.
     */
    public long getBytesForChar(int i, long offset, byte[] b, int s1, int s2) throws SQLException {
        String[] args = new String[1];
        args[0] = "getBytesForChar";
        throw m_exceptions.getException(6174, args);
    }
}
