/*
 * Stand-in for OracleDataBuffer of the bundled Oracle driver's implementation layer, which speaks the Net8/TTC
 * wire protocol. That protocol is not shipped, so the driver refuses to connect; this holds only
 * the members the driver calls; the direct path stream format is not shipped, so no buffer is made.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseBulkReader;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.oracle.net8.OracleDataConsumer;

import java.sql.SQLException;

/**
 * The rows of a direct path load, buffered until they are sent: per row its pieces and indicator,
 * per column and row the length of its value (-1 for null).
 */
public abstract class OracleDataBuffer {

    protected final BaseExceptions m_exceptions;
    /** The direct path stream version: 100, 200 or 300. */
    protected short m_streamVersion;
    protected int m_defaultRowIndicator;
    protected BulkAccessor[] m_accessors;
    public int m_maxRows;
    protected int m_currentRow;
    protected int m_currentOffset;
    protected int m_totalLength;
    protected int[][] m_valueLengths;
    protected int[] m_rowLengths;
    protected int[] m_rowIndicators;

    /** Refuses: the accessors that convert the reader's values to the stream format are not shipped. */
    protected OracleDataBuffer(OracleImplConnection conn, OracleColumn[] cols, BaseExceptions exceptions, BaseBulkReader rowSource,
            int[] mappings, int maxRows, int streamVersion) throws SQLException {
        m_exceptions = exceptions;
        throw UtilException.sqlNotShipped();
    }

    /** A buffer for the columns: in memory, or paged when LONG or LOB values may not fit. */
    public static OracleDataBuffer createDataBuffer(OracleImplConnection conn, OracleColumn[] cols, BaseExceptions exceptions,
            BaseBulkReader rowSource, int[] mappings, int maxRows, short streamVersion) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    /** Stores the reader's current row. */
    public abstract void addRow() throws SQLException;

    public abstract boolean getRoomForAnotherRow();

    public abstract void read(int location, byte[] data, int offset, int bytesToRead) throws UtilException;

    public int getRowsInBuffer() {
        return m_currentRow;
    }

    public int getTotalLength() {
        return m_totalLength;
    }

    public int getValueLength(int row, int column) {
        return m_valueLengths[column][row];
    }

    /** Counts the row just stored into the stream: its header and value lengths. */
    public void acceptRow() throws UtilException { throw UtilException.notShipped(); }
    /** Empties the buffer for the next batch of rows. */
    public void clear() throws UtilException { throw UtilException.notShipped(); }
    public void streamOut(OracleDataConsumer consumer) throws UtilException { throw UtilException.notShipped(); }
    /** The number of columns of the row's first piece; Integer.MAX_VALUE when the row is not split. */
    protected int getFirstPieceColumnCount(int row) throws UtilException { throw UtilException.notShipped(); }
    protected int GetMiddlePieceColumnCount(int row, int column, int pieceSize, byte[] state) throws UtilException { throw UtilException.notShipped(); }
    protected int writePieceColumns(OracleDataConsumer consumer, int row, int column, int count, int length, int[] piece, int[] pieces) throws UtilException { throw UtilException.notShipped(); }
}
