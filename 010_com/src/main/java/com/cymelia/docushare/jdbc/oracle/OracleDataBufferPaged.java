package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseBulkReader;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.sql.SQLException;

/**
 * <code>OracleDataBufferPaged</code> is an implementation of <code>OracleDataBuffer</code> that
 * stores the buffered row data in a <code>UtilPagedTempBuffer</code>.
 */
class OracleDataBufferPaged extends OracleDataBuffer
{
    private UtilPagedTempBuffer m_tempBuffer;
	private int m_maxBytesPerSend;

	/**
     * Create the paged storage for <code>OracleDataBuffer</code>.
     * @param maxRows the maximum number of rows to store is the buffer.
     */
	OracleDataBufferPaged( OracleImplConnection conn, OracleColumn[] cols, BaseExceptions bulkOp,BaseBulkReader rowSource,int[] sizes, int maxRows, int fProcessToEOF)
        throws SQLException {
		super(conn, cols, bulkOp, rowSource, sizes, maxRows, fProcessToEOF);

		// set the default row indicator
		m_defaultRowIndicator = 12;

		// Create the temp buffer.
		m_tempBuffer = new UtilPagedTempBuffer();

		// Maximum number of bytes to buffer per send.
		m_maxBytesPerSend = conn.m_arraySendSize * 1024;
	}

	/**
	 * Store the current row which is stored in the accessors to our buffer.
	 */
	public void addRow() throws SQLException {
		int offset = m_currentOffset;
		try {
			for ( int i = 0; i < m_accessors.length; i++ ) {
				BulkAccessor acc = m_accessors[i];
				if ( acc.isNull() ) {
					// This indicates that the column has a null value in the
					// buffered data.
					m_valueLengths[i][m_currentRow] = -1;
				} else {
					// The accessor has a value, so we write it to the temp buffer.
					int bytesStored = acc.convertAndWriteValue(m_tempBuffer,offset);

					// Record the fact that we saved a value for this column.
					m_valueLengths[i][m_currentRow] = bytesStored;

					// Move to the next storage location for the next column's data.
					offset += bytesStored;
				}
			}
		} catch (UtilException ex) {
			throw m_exceptions.getException( ex );
		}

		// Save new offset.
		m_currentOffset = offset;
	}

	/**
	 * Determine if we have enough room for another row.
	 */
	public boolean getRoomForAnotherRow() {
		// Unlike the memory buffer, this checks only that the offset has not reached the limit,
		// not that a full row still fits.
		return ( m_currentRow < m_maxRows && m_currentOffset < m_maxBytesPerSend );
	}

	/**
	 * Accept the current row.
	 */
	public void acceptRow() throws UtilException {
		int[] colLengths = new int[1];
		int[] piece = new int[1];
		byte[] state = new byte[1];
		// piece and colLengths are one-element arrays used as in/out parameters by
		// writePieceColumns; colLengths counts the row pieces, starting with the first.
		piece[0] = 0;
		colLengths[0] = 1;

		// if we do not have any columns to split, behave normal
		int fColumnPieces = getFirstPieceColumnCount(m_currentRow);
		// Integer.MAX_VALUE from getFirstPieceColumnCount means the row does not need to be split
		// into pieces.
		if (fColumnPieces == Integer.MAX_VALUE)
			super.acceptRow();
		else
		{
			// first col length
			int colLength = getValueLength(m_currentRow, 0);
			// get the column piece size in bytes
			int fPieceSize = writePieceColumns(null, m_currentRow, 1, fColumnPieces, colLength, piece, colLengths);

			int nColumn = fColumnPieces;

			// add the middle row pieces
			do
			{
				// get the next middle row pieces
				int cLengthSize = GetMiddlePieceColumnCount(m_currentRow, nColumn, fPieceSize, state);

				// increase row count
				++colLengths[0];

				// get the column piece size in bytes
				fPieceSize = writePieceColumns(null, m_currentRow, nColumn, cLengthSize, fPieceSize, piece, colLengths);

				// advance to the column where the next piece starts
				nColumn += cLengthSize - 1;
			}
			while (state[0] == 3);

			// number of row pieces
			int totalRowPieces = colLengths[0];

			// add row size
			m_totalLength += totalRowPieces;

			// store the number of transmited row pieces
			m_rowLengths[m_currentRow] = totalRowPieces;

			// store host row piece status
			m_rowIndicators[m_currentRow] = 9;

			// add up the rows
			m_currentRow++;
		}
	}

	/**
	 * Free up resources.
	 */
	public void clear() throws UtilException {
		// Truncating releases the paged data after the base state is reset; close() truncates
		// without resetting that state.
		super.clear();

		// Discard the buffered data.
		m_tempBuffer.truncate();
	}

    public void read(int location, byte[] data, int offset, int bytesToRead) throws UtilException {
        m_tempBuffer.read(location,data,offset,bytesToRead);
    }
    public void close() throws UtilException {
    	m_tempBuffer.truncate();
    }
}
