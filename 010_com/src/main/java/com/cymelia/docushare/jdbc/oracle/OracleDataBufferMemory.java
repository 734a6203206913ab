package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseBulkReader;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.sql.SQLException;

/**
 * <code>OracleDataBufferMemory</code> is an Oracle implementation of <code>OracleDataBuffer</code>.
 * The data is stored in a byte array in memory. The array has room
 * for the data that is being buffered given the array size limitations.
 */
class OracleDataBufferMemory extends OracleDataBuffer
{
	// Storage of data values for the buffer.
	private byte[] m_buffer;

	// The maximum row size we can store without running out of room.
	int m_maxRowSize;

	// The point in the buffer where we are no longer guarenteed to have
	// room for another row.
	int m_oneRowLeftOffset;
	/**
	 * Create the in-memory storage for <code>OracleDataBuffer</code>.
	 * @param maxRows the maximum number of rows to store is the buffer.
	 * @param maxRowSize the maximum number of bytes per row.
	 */
	OracleDataBufferMemory( OracleImplConnection conn, OracleColumn[] cols, BaseExceptions bulkOp, BaseBulkReader rowSource,int[] sizes, int maxRows,
						int maxRowSize, int fProcessToEOF )
		throws SQLException {
		super(conn, cols, bulkOp, rowSource, sizes, maxRows, fProcessToEOF);

		// set the default row indicator for the stream version
		switch( m_streamVersion ) {
		// Any stream version other than 100, 200 or 300 leaves the inherited default row indicator
		// unchanged.
		case 100:
			m_defaultRowIndicator = 12;
			break;
		case 200:
			m_defaultRowIndicator = 28;
			break;
		case 300:
			m_defaultRowIndicator = 60;
			break;
		}

		// Calculate our maximum buffer size. The buffer size maximum is the maximum
		// send size set by the user or the maximum number of rows times
		// the maximum row size--whichever is
		// less. The minumum we'll accept is the size necessary to store a single row.
		// This size can exceed the send size in this case.
        m_maxRowSize = maxRowSize;
		// m_arraySendSize is in KB. For example, a size of 64 with 100 rows of 1000 bytes caps the
		// buffer at 65536 bytes instead of 100000.
		int maxSize = conn.m_arraySendSize * 1024;        // length
		// The int product can overflow for very large row counts or row sizes.
		int bufSize = (maxRows * m_maxRowSize);  // length
		if ( bufSize > maxSize ) {
            bufSize = maxSize;
		}
		// The buffer always holds at least one full row, even when that is larger than the send
		// size.
		if ( m_maxRowSize > bufSize ) {
			bufSize = m_maxRowSize;
		}

		// Create the buffer.
		m_buffer = new byte[bufSize];

		// Set the last point in buffer where we are guarenteed to have enough room
		// for a row.
		m_oneRowLeftOffset = bufSize - m_maxRowSize;
	}

	/**
	 * See <code>OracleDataBuffer#getRoomForAnotherRow</code>.<p>
	 */
	public boolean getRoomForAnotherRow() {
		// Both limits apply: the row count and the remaining bytes.
		return ( m_currentRow < m_maxRows && m_currentOffset <= m_oneRowLeftOffset );
	}

	/**
	 * Store the current row which is stored in the accessors to our buffer.
	 */
	public void addRow() throws SQLException {
		// Column values are packed one after another from the current offset. Null columns take no
		// bytes and are recorded as length -1.
		int offset = m_currentOffset;
		try {
			for ( int i = 0; i < m_accessors.length; i++ ) {
				BulkAccessor acc = m_accessors[i];
				if ( acc.isNull() ) {
					// This indicates that the column has a null value in the
					// buffered data.
					m_valueLengths[i][m_currentRow] = -1;
				} else {
					// The accessor has a value, so we store it in our buffer.
					int bytesStored = acc.convertAndStoreValue( m_buffer, offset );

					// Record the fact that we saved a value for this column.
					m_valueLengths[i][m_currentRow] = bytesStored;

					// Move to the next storage location for the next column's data.
					offset += bytesStored;
				}
			}
		} catch ( Exception ex ) {
			throw m_exceptions.getException( ex );
		}

		// Save new offset.
		m_currentOffset = offset;
	}

	/**
	 * Read data from the in-memory buffer for stream reading.
	 * @param location the location.
	 * @param data the byte buffer to read the data into.
	 * @param offset the position in data to start writing at.
	 * @param bytesToRead the number of bytes to read.
     */

	public void read(int location, byte[] data, int offset, int bytesToRead) {
    	System.arraycopy(m_buffer,location,data,offset,bytesToRead);
	}


}
