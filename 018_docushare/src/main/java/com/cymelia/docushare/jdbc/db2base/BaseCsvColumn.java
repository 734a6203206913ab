package com.cymelia.docushare.jdbc.db2base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

class BaseCsvColumn {

    private static String footprint = "$Revision:   1.11.1.1  $";

    // Each cached value of a column is kept in one of three storage forms:
    //  - Direct: a reference into a character buffer owned by the reader
    //    (m_directCharBuffer, m_directOffset, m_directLength)
    //  - Copied: a private expandable copy (m_copyCharBuffer)
    //  - File: the value is the name of a LOB file in the bulk files directory
    //    (m_lobFilename, opened through m_lobFile / m_lobFileStream / m_lobFileStreamReader)

    public static int ColumnStorage_Direct = 0; // Data is referenced directly in the reader's char buffer
    public static int ColumnStorage_Copied = 1; // Data is stored in an expandable copy (m_copyCharBuffer)
    public static int ColumnStorage_File = 2; // Data is stored in a file

    public int[] m_columnStorage; // storage form of each cached value
    String Name;
    int Ordinal;
    int Size;
    int Precision;
    int Scale;
    boolean AllowDBNull;
    int ProviderType;
    /**
     * Holds one of the ColumnStorage_* codes; getData switches on it to pick the typed getter.
     * convertDataTypeToProviderType gives the mapping from type names.
     */
    int DataType;
    String csvFileCodePageName;
    String ExternalFileCodePageName;
    String SourceColumnCodePageName;

    /** The maximum number of values that can be cached on a column. */
    int m_maxCachedValues;
    /** Used as a flag to indicate that a column is NULL, so it does not have to be copied. */
    boolean[] m_isNull;

    /** Used as a place to store the filename of the column data. */
    protected String[] m_lobFilename;
    protected RandomAccessFile[] m_lobFile; // randomly accessible file for large object data
    protected FileDescriptor[] m_lobFileDescriptor; // file descriptor for lob file
    protected FileInputStream[] m_lobFileStream; // file input stream
    protected BufferedReader[] m_lobFileStreamReader; // character reader for character columns

    protected int[] m_directOffset; // used when m_columnStorage is Direct
    protected int[] m_directLength; // used when m_columnStorage is Direct
    private char[][] m_directCharBuffer; // used when m_columnStorage is Direct

    /** Used as a place to store the column data. */
    private BaseCsvCharacterBuilder[] m_copyCharBuffer;

    /** 
     * The directory containing the files referenced by file-stored column values.
     */
    protected String m_bulkFilesDirectoryName;

    /** 
     * The current, 0-based offset in the character-reading stream as read by getChars().
     */
    protected long[] m_LobFileStreamReaderOffset;
    /** The connection associated with this column. */
    BaseConnection connection;
    boolean canGetBytesForChar;

    /**
     * Every per-value array is sized maxCachedValues. Valid rowPosition values are 0 to
     * maxCachedValues-1.
     */
    void init(int maxCachedValues) {
        m_maxCachedValues = maxCachedValues;
        m_columnStorage = new int[m_maxCachedValues];
        m_isNull = new boolean[m_maxCachedValues];
        m_lobFilename = new String[m_maxCachedValues];
        m_lobFile = new RandomAccessFile[m_maxCachedValues];
        m_lobFileDescriptor = new FileDescriptor[m_maxCachedValues];
        m_lobFileStream = new FileInputStream[m_maxCachedValues];
        m_lobFileStreamReader = new BufferedReader[m_maxCachedValues];
        m_directOffset = new int[m_maxCachedValues];
        m_directLength = new int[m_maxCachedValues];
        m_directCharBuffer = new char[m_maxCachedValues][];
        m_copyCharBuffer = new BaseCsvCharacterBuilder[m_maxCachedValues];
        m_LobFileStreamReaderOffset = new long[m_maxCachedValues];
    }

    /**
     * Create a column that can cache up to maxCachedValues values.
     * @param m_bulkFilesDirectoryName the directory containing the files referenced by file-stored values
     * @param connection the connection associated with this column
     * @param maxCachedValues the maximum number of values that can be cached on a column
     */
    BaseCsvColumn(String m_bulkFilesDirectoryName, BaseConnection connection, int maxCachedValues) {
        this.m_bulkFilesDirectoryName = m_bulkFilesDirectoryName;
        this.connection = connection;

        this.canGetBytesForChar = false;

        init(maxCachedValues);
    }

    /**
     * This form sets no connection or bulk directory. Any path that reports an error or opens a
     * LOB file needs both.
     */
    BaseCsvColumn() {
        init(1);
    }

    /**
     * @return the buffer used for accessing direct data
     */
    Object getDirectBuffer(int column) {
        return m_directCharBuffer[column];
    }

    void resetDirectBuffer(int column) {
        m_directCharBuffer[column] = null;
    }

    /**
     * @return the buffer used for accessing copied (non-direct) data
     */
    Object getCopyBuffer(int column) {
        return m_copyCharBuffer[column];
    }

    void resetCopyBuffer(int column) {
        m_copyCharBuffer[column] = null;
    }

    void releaseCopyBuffer(int column) {
        m_copyCharBuffer[column].close();
    }

    void reset(int rowPosition) {
        m_columnStorage[rowPosition] = ColumnStorage_Direct;
        if (m_copyCharBuffer[rowPosition] != null) m_copyCharBuffer[rowPosition].clear();
        m_directCharBuffer[rowPosition] = null;
        m_directOffset[rowPosition] = 0;
        m_directLength[rowPosition] = 0;
        m_isNull[rowPosition] = false;
        // Only rows that refer to a file hold open LOB handles, so only those are closed here.
        if (m_lobFilename[rowPosition] != null) {
            closeLobFile(rowPosition);
            m_lobFilename[rowPosition] = null;
        }
    }

    /**
     * Capture the current value of a column, which allows us to read other columns.
     * No action is taken if the column data is already copied or is a file reference.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs copying the data
     */
    void copyValue(int rowPosition) throws SQLException {
        // nothing to copy for a NULL value
        if (m_isNull[rowPosition]) {
            return;
        }

        // we have a value in direct buffer that is not yet copied
        if ((m_columnStorage[rowPosition] == ColumnStorage_Direct)) {
            // The copy buffer is created lazily at the size of the first value. reset only clears
            // it, so it is reused for later rows.
            if (m_copyCharBuffer[rowPosition] == null) {
                m_copyCharBuffer[rowPosition] = new BaseCsvCharacterBuilder(m_directLength[rowPosition]);
            }
            m_copyCharBuffer[rowPosition].append(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
            // The direct fields are cleared so that no later call reads a stale reference into the
            // reader's buffer.
            m_columnStorage[rowPosition] = ColumnStorage_Copied;
            m_directCharBuffer[rowPosition] = null;
            m_directOffset[rowPosition] = 0;
            m_directLength[rowPosition] = 0;
        }
    }

    /**
     * Append some data to the copied value of a column.
     * @param rowPosition index to the row in this block
     * @param buffer array of characters containing the newly added data
     * @param offset beginning of data in the buffer to be copied
     * @param count number of characters in buffer to use
     */
    void copyValue(int rowPosition, char[] buffer, int offset, int count) throws SQLException {
        if (m_isNull[rowPosition]) return;
        // The existing direct part is moved into the copy buffer first, so the new characters
        // follow it in order.
        copyValue(rowPosition);
        m_copyCharBuffer[rowPosition].append(buffer, offset, count);
    }

    void copyValue(int rowPosition, byte[] buffer, int offset, int count) throws SQLException {
        throw new SQLException("This method should only be called by an instance of BaseCsvColumnBinary.");
    }

    /**
     * Record the currently read value as the value of a column. If no data has been recorded
     * yet, only a reference to the current location in the buffer is kept; otherwise the data
     * is appended to the copied value.
     * @param rowPosition index to the row in this block
     * @param buffer buffer in memory containing the column value
     * @param offset beginning of data in the buffer
     * @param length number of characters in the buffer
     */
    void recordValue(int rowPosition, char[] buffer, int offset, int length) throws SQLException {
        // 1. If no data is yet copied, and the previous value was not set,
        if ((m_columnStorage[rowPosition] == ColumnStorage_Direct) && (m_directLength[rowPosition] == 0)) {
            m_directCharBuffer[rowPosition] = buffer;
            m_directOffset[rowPosition] = offset;
        } else {
            copyValue(rowPosition, buffer, offset, length);
            return;
        }

        // 2. record the new length info
        m_directLength[rowPosition] = length;
    }

    void recordValue(int rowPosition, byte[] buffer, int offset, int count) throws SQLException {
        throw new SQLException("This method should only be called by an instance of BaseCsvColumnBinary.");
    }

    /**
     * offset is relative to the start of the recorded value, not to the reader's buffer. Once this
     * runs, the storage is File and the recorded characters are no longer read; only m_lobFilename
     * is used.
     */
    void recordFilenameValue(int rowPosition, int offset, int length) throws SQLException {
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            m_lobFilename[rowPosition] = new String(m_directCharBuffer[rowPosition], m_directOffset[rowPosition]
                    + offset, length);
        } else {
            m_lobFilename[rowPosition] = new String(m_copyCharBuffer[rowPosition].getChars(), offset, length);
        }
        m_columnStorage[rowPosition] = ColumnStorage_File;
    }

    /**
     * Removes length characters from the end of the value; length must not exceed the current
     * length. In Copied storage the buffer must already exist.
     */
    void trimValue(int rowPosition, int length) {
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            m_directLength[rowPosition] -= length;
        } else {
            m_copyCharBuffer[rowPosition].setLength(m_copyCharBuffer[rowPosition].getLength() - length);
        }
    }

    /**
     * These codes are LONGVARBINARY (22), LONGVARCHAR (2), UNICODE_LONGVARCHAR (5), XML_TEXT (41)
     * and XML_BINARY (42), as assigned in convertDataTypeToProviderType.
     */
    boolean isLong() {
        // LONGVARBINARY, LONGVARCHAR, UNICODE_LONGVARCHAR, XML_TEXT, XML_BINARY
        return ((ProviderType == 22)
                || (ProviderType == 2)
                || (ProviderType == 5)
                || (ProviderType == 41) || (ProviderType == 42));
    }

    boolean getIsNull(int rowPosition) {
        return m_isNull[rowPosition];
    }

    void setIsNull(int rowPosition, boolean isNull) {
        m_isNull[rowPosition] = isNull;
    }

    /**
     * Open the file containing the large object data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs opening the file
     */
    protected void openLobFile(int rowPosition) throws SQLException {
        // m_lobFilename comes from the data. The path is checked against the canonical bulk
        // directory before it is opened, so names containing ".." or links that resolve outside
        // the directory are refused.
        String filePath = m_bulkFilesDirectoryName + File.separator + m_lobFilename[rowPosition];
        try {
            if (!isInsideDirectory(m_bulkFilesDirectoryName, filePath)) {
                throw new IOException(filePath);
            }
            // The RandomAccessFile and the FileInputStream share one descriptor. A seek on the
            // file therefore moves the position the stream reads from, and getBytes relies on
            // that.
            m_lobFile[rowPosition] = new RandomAccessFile(filePath, "r");
            m_lobFileDescriptor[rowPosition] = m_lobFile[rowPosition].getFD();
            m_lobFileStream[rowPosition] = new FileInputStream(m_lobFileDescriptor[rowPosition]);
        } catch (IOException exception) {
            String[] parameters = { filePath };
            SQLException e = connection.getExceptions().getException(6163, parameters);
            throw e;
        }
        // A character reader is built only for CHAR and VARCHAR data types. For other types,
        // m_lobFileStreamReader stays null, and getChars and getString reopen the file on every
        // call.
        if ((DataType == Types.CHAR)
                || (DataType == Types.VARCHAR)) {
            try {
                String vmCodePageName = BaseCsvDataReader.mapCSVCodePageToVMCodePage(ExternalFileCodePageName);
                // Construct the BufferedReader object and specify a character encoding.
                m_lobFileStreamReader[rowPosition] = new BufferedReader(new InputStreamReader(m_lobFileStream[rowPosition],
                        vmCodePageName));
            } catch (Exception ex) {
                SQLException e = connection.getExceptions().getException(ex);
                throw e;
            }
        }
        m_LobFileStreamReaderOffset[rowPosition] = 0;
    }

    /**
     * Check that a file path resolves to a location within the given directory.
     */
    private static boolean isInsideDirectory(String directoryName, String filePath) throws IOException {
        String basePath = new File(directoryName + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(filePath).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Close a file containing large object data. IOExceptions while closing are ignored.
     * @param rowPosition index to the row in this block
     */
    protected void closeLobFile(int rowPosition) {
        // m_lobFile is closed first. Closing the reader then also closes the stream it wraps, so
        // the stream is closed directly only when no reader exists.
        try {
            if (m_lobFile[rowPosition] != null) {
                m_lobFile[rowPosition].close();
                m_lobFile[rowPosition] = null;
            }
            if (m_lobFileStreamReader[rowPosition] != null) {
                m_lobFileStreamReader[rowPosition].close();
            } else if (m_lobFileStream[rowPosition] != null) {
                m_lobFileStream[rowPosition].close();
            }
        } catch (IOException exception) {
            // ignored
        }
        // The stream and reader fields are cleared even if close failed, so the next access
        // reopens the file.
        m_lobFileStreamReader[rowPosition] = null;
        m_lobFileStream[rowPosition] = null;
    }

    /**
     * Read the whole LOB file into the copy buffer, then reopen the file at its start.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs reading the file
     */
    private void loadLobValue(int rowPosition) throws SQLException {
        closeLobFile(rowPosition);
        openLobFile(rowPosition);
        String value = getString(rowPosition);
        closeLobFile(rowPosition);
        openLobFile(rowPosition);
        if (m_copyCharBuffer[rowPosition] == null) {
            m_copyCharBuffer[rowPosition] = new BaseCsvCharacterBuilder(value.length());
        } else {
            m_copyCharBuffer[rowPosition].clear();
        }
        m_copyCharBuffer[rowPosition].append(value.toCharArray(), 0, value.length());
    }

    /**
     * Retrieve the value of a specified column index.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    Object getData(int rowPosition) throws SQLException {
        // if this is a NULL column, return null
        if (m_isNull[rowPosition]) {
            return null;
        }

        // convert text to the java data type
        switch (this.ProviderType) {
            // all character columns
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 40:
        case 41:
            return getString(rowPosition);
        case 6:
            return getDecimal(rowPosition);
        case 7:
            return new Boolean(getBoolean(rowPosition));
        case 8:
            return new Byte(getInt8(rowPosition));
        case 9:
            return new Short(getInt16(rowPosition));
        case 10:
            return new Integer(getInt32(rowPosition));
        case 11:
            return new Long(getInt64(rowPosition));
        case 12:
            return new Byte(getUInt8(rowPosition));
        case 13:
            return new Short(getUInt16(rowPosition));
        case 14:
            return new Integer(getUInt32(rowPosition));
        case 15:
            return new Long(getUInt64(rowPosition));
        case 16:
        case 17:
            return new Double(getDouble(rowPosition));
        case 18:
            return new Float(getFloat(rowPosition));
        case 19:
            return new Double(getDouble(rowPosition));
            // all binary columns
        case 20:
        case 21:
        case 22:
        case 42:
            // return chars converted to bytes
            int length = (int) getBytes(rowPosition, 0, null, 0, 0);
            byte[] byteResult = new byte[length];
            getBytes(rowPosition, 0, byteResult, 0, length);
            return byteResult;
            // date, time and interval columns
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            return getTimestamp(rowPosition);
        default:
            break;
        }
        return null;
    }

    long getChars(int rowPosition, long startPosition, char[] buffer, int offset, int length) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //invalid cursor state;"
        }

        // open the file for LOB data if necessary and save the descriptor
        if (m_columnStorage[rowPosition] == ColumnStorage_File && m_lobFileStreamReader[rowPosition] == null) {
            openLobFile(rowPosition);
        }

        // return the length of the value when the user is only querying.
        if (buffer == null) {
            if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
                return m_directLength[rowPosition];
            } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
                return m_copyCharBuffer[rowPosition].getLength();
            } else {
                loadLobValue(rowPosition);
                return m_copyCharBuffer[rowPosition].getLength();
            }
        }

        // verify the start position.
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            if (startPosition > m_directLength[rowPosition]) {
                throw connection.getExceptions().getException(6157); //"invalid start position");
            }
        } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
            if (startPosition > m_copyCharBuffer[rowPosition].getLength()) {
                throw connection.getExceptions().getException(6157); //"invalid start position");
            }
        }

        // Get the chars from the direct buffer, the copied buffer or the file.
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            // Requests that go past the end are shortened. For example, a value of length 10 read
            // at startPosition 8 with length 5 returns 2 characters.
            if (length > m_directLength[rowPosition] - (int) startPosition) {
                length = m_directLength[rowPosition] - (int) startPosition;
            }
            System.arraycopy(m_directCharBuffer[rowPosition], (int) startPosition + m_directOffset[rowPosition],
                    buffer, offset, length);
        } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
            if (length > m_copyCharBuffer[rowPosition].getLength() - (int) startPosition) {
                length = m_copyCharBuffer[rowPosition].getLength() - (int) startPosition;
            }
            System.arraycopy(m_copyCharBuffer[rowPosition].getChars(), (int) startPosition, buffer, offset, length);
        } else {
            // Reads that continue exactly where the last one stopped are served from the open
            // reader. Any other start position reopens the file and serves the read from a full
            // in-memory copy.
            if (m_LobFileStreamReaderOffset[rowPosition] == startPosition) {
                try {
                    length = m_lobFileStreamReader[rowPosition].read(buffer, offset, length);
                } catch (IOException ex) {
                    throw new SQLException(ex.getMessage());
                }
                // At end of file the reader returns -1, which is reported to the caller as 0
                // characters read.
                if (length == -1) {
                    length = 0;
                } else {
                    m_LobFileStreamReaderOffset[rowPosition] += length;
                }
            } else {
                loadLobValue(rowPosition); // reopen the lob file and load its contents
                if (startPosition > this.m_copyCharBuffer[rowPosition].getLength()) {
                    throw this.connection.getExceptions().getException(6157); //"invalid start position");
                }
                if (length > this.m_copyCharBuffer[rowPosition].getLength() - (int) startPosition) {
                    length = this.m_copyCharBuffer[rowPosition].getLength() - (int) startPosition;
                }
                System.arraycopy(this.m_copyCharBuffer[rowPosition].getChars(), (int) startPosition, buffer, offset,
                        length);
            }
        }
        return length;
    }

    /**
     * Uses startPosition and length to return a portion of the data from any type of column.
     * In-line values are hex digits, optionally with a hex prefix; file values are raw bytes.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    long getBytes(int rowPosition, long startPosition, byte[] buffer, int offset, int length) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //invalid cursor state;"
        }

        // open the file for LOB data if necessary and save the descriptor
        if (m_columnStorage[rowPosition] == ColumnStorage_File && m_lobFileStream[rowPosition] == null) {
            openLobFile(rowPosition);
        }

        // Return the length of the value when the user is only querying.
        if (buffer == null) {
            if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
                boolean hexPrefix = BaseCsvDataConvert.hasHexPrefix(m_directCharBuffer[rowPosition], m_directOffset[rowPosition], m_directLength[rowPosition]);
                return (m_directLength[rowPosition] / 2) - (hexPrefix ? 1 : 0);
            } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
                boolean hexPrefix = BaseCsvDataConvert.hasHexPrefix(m_copyCharBuffer[rowPosition].getChars(), 0,	m_copyCharBuffer[rowPosition].getLength());
                return (m_copyCharBuffer[rowPosition].getLength() / 2) - (hexPrefix ? 1 : 0);
            } else {
                try {
                    return m_lobFile[rowPosition].length();
                } catch (IOException ex) {
                    throw connection.getExceptions().getException(ex);
                }
            }
        }

        // Regular column values. Verify the start position.
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            boolean hexPrefix = BaseCsvDataConvert.hasHexPrefix(m_directCharBuffer[rowPosition],
                    m_directOffset[rowPosition], m_directLength[rowPosition]);
            // The prefix takes one byte's worth of characters. It is subtracted here and skipped
            // below by adding 2 to the character offset.
            long availableLength = (m_directLength[rowPosition] / 2) - (hexPrefix ? 1 : 0);

            if (startPosition > availableLength) {
                throw connection.getExceptions().getException(6157); //"invalid start position");
            } else if (length > availableLength - (int) startPosition) {
                length = (int) availableLength - (int) startPosition;
            }
            // Convert the Hex digits for this column into the byte array.
            BaseCsvDataConvert.convertHexToBytes(m_directCharBuffer[rowPosition], m_directOffset[rowPosition]
                    + (int) startPosition * 2 + (hexPrefix ? 2 : 0), length * 2, buffer, offset);
        } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
            boolean hexPrefix = BaseCsvDataConvert.hasHexPrefix(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
            long availableLength = (m_copyCharBuffer[rowPosition].getLength() / 2) - (hexPrefix ? 1 : 0);

            if (startPosition > availableLength) {
                throw connection.getExceptions().getException(6157); //"invalid start position"; 
            } else if (length > availableLength - (int) startPosition) {
                length = (int) (availableLength - startPosition);
            }
            // Convert the Hex digits for this column into the byte array
            BaseCsvDataConvert.convertHexToBytes(m_copyCharBuffer[rowPosition].getChars(), (int) startPosition * 2
                    + (hexPrefix ? 2 : 0), length * 2, buffer, offset);
        } else {
            //use the lob file.
            try {
                // File values are raw bytes, so the length of the file is the length of the value.
                long fileLength = m_lobFile[rowPosition].length();
                if (startPosition > fileLength) {
                    throw connection.getExceptions().getException(6157); //"invalid start position");
                } else if (length > (fileLength - startPosition)) {
                    length = (int) (fileLength - startPosition);
                }
                // The seek moves the shared descriptor, so the stream reads from startPosition
                // without being reopened.
                if (m_lobFile[rowPosition].getFilePointer() == startPosition) {
                    length = m_lobFileStream[rowPosition].read(buffer, offset, length);
                } else {
                    m_lobFile[rowPosition].seek(startPosition);
                    length = m_lobFileStream[rowPosition].read(buffer, offset, length);
                }
            } catch (IOException ex) {
                throw connection.getExceptions().getException(ex);
            }
        }
        return length;
    }

    long getBytesForChar(int rowPosition, long startPosition, byte[] buffer, int offset, int length)
            throws SQLException {
        // Not supported for this column class.
        throw new SQLException("This method should only be called by an instance of BaseCsvColumnBinary.");
    }

    /**
     * A file value is read from its start to end of file; a reader advanced by an earlier read is
     * reopened first.
     */
    String getString(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state");
        }

        if (m_columnStorage[rowPosition] == ColumnStorage_File && m_lobFileStreamReader[rowPosition] == null) {
            openLobFile(rowPosition);
        }

        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            return new String(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        } else if (m_columnStorage[rowPosition] == ColumnStorage_Copied) {
            return new String(m_copyCharBuffer[rowPosition].getChars(), 0, m_copyCharBuffer[rowPosition].getLength());
        }

        // use the lob file.
        StringBuffer result = new StringBuffer();
        // The file is read in chunks of 1024 characters until read returns -1.
        char[] tmpBuffer = new char[1024];
        // boolean is used in while loop to continue or stop the loop
        boolean endOfFileReached = false;
        long charactersCount;

        if (m_LobFileStreamReaderOffset[rowPosition] != 0) {
            closeLobFile(rowPosition);
            openLobFile(rowPosition);
        }

        while (!endOfFileReached) {
            try {
                charactersCount = m_lobFileStreamReader[rowPosition].read(tmpBuffer, 0, tmpBuffer.length);
            } catch (IOException exception) {
                throw connection.exceptions.getException(exception);
            }
            if (charactersCount == -1) {
                endOfFileReached = true;
            } else {
                result.append(tmpBuffer, 0, (int) charactersCount);
                m_LobFileStreamReaderOffset[rowPosition] += charactersCount;
            }
        }
        return result.toString();
    }

    /**
     * Return a decimal representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    BigDecimal getDecimal(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        // Only Direct storage is tested. Any other storage is read from the copy buffer, which
        // must already hold the value.
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToDecimal(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToDecimal(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a double representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    double getDouble(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToDouble(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToDouble(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a float representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    float getFloat(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }

        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToFloat(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToFloat(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a Int64 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    long getInt64(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToInt64(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToInt64(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return an unsigned Int64 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    long getUInt64(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToUInt64(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToUInt64(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a Int32 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    int getInt32(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToInt32(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToInt32(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return an unsigned Int32 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    int getUInt32(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            return BaseCsvDataConvert.convertToUInt32(m_directCharBuffer[rowPosition],
                    m_directOffset[rowPosition], m_directLength[rowPosition]);
        } else {
            return BaseCsvDataConvert.convertToUInt32(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
        }
    }

    /**
     * Return a Int16 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    short getInt16(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToInt16(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToInt16(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return an unsigned Int16 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    short getUInt16(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToUInt16(m_directCharBuffer[rowPosition],
                    m_directOffset[rowPosition], m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToUInt16(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a Int8 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    byte getInt8(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            return BaseCsvDataConvert.convertToInt8(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        } else {
            return BaseCsvDataConvert.convertToInt8(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
        }
    }

    /**
     * Return an unsigned Int8 representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    byte getUInt8(int rowPosition) throws SQLException {
        // Same conversion as getByte: convertToUInt8 narrowed to byte, so values above 127 appear
        // negative.
        return getByte(rowPosition);
    }

    /**
     * Return a boolean representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    boolean getBoolean(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        // Any nonzero numeric value is true.
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToUInt8(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]) != 0;
        else
            return BaseCsvDataConvert.convertToUInt8(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength()) != 0;
    }

    /**
     * Return a BaseTimestamp representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    BaseTimestamp getTimestamp(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }

        if (m_columnStorage[rowPosition] == ColumnStorage_Direct)
            return BaseCsvDataConvert.convertToTimestamp(m_directCharBuffer[rowPosition], m_directOffset[rowPosition],
                    m_directLength[rowPosition]);
        else
            return BaseCsvDataConvert.convertToTimestamp(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
    }

    /**
     * Return a single byte representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    byte getByte(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            return BaseCsvDataConvert.convertToUInt8(m_directCharBuffer[rowPosition],
                    m_directOffset[rowPosition], m_directLength[rowPosition]);
        } else {
            return BaseCsvDataConvert.convertToUInt8(m_copyCharBuffer[rowPosition].getChars(), 0,
                    m_copyCharBuffer[rowPosition].getLength());
        }
    }

    /**
     * Return a single character representation of column data.
     * @param rowPosition index to the row in this block
     * @throws SQLException if an error occurs accessing the data
     */
    char getChar(int rowPosition) throws SQLException {
        if (m_isNull[rowPosition]) {
            throw connection.getExceptions().getException(6156); //"invalid cursor state";
        }
        if (m_columnStorage[rowPosition] == ColumnStorage_Direct) {
            // Returns the first character only. An empty value still reads the array at the
            // offset, which fails if that index is out of range.
            return m_directCharBuffer[rowPosition][m_directOffset[rowPosition]];
        } else {
            return m_copyCharBuffer[rowPosition].getChars()[0];
        }
    }

    /** Return the provider type for the specified data type name; unknown names map to CHAR (0). */
    static int convertDataTypeToProviderType(String dataType) {
        int providerType;
        dataType = dataType.toUpperCase();
        if (dataType.equals("CHAR")) {
            providerType = 0;
        } else if (dataType.equals("VARCHAR")) {
            providerType = 1;
        } else if (dataType.equals("LONGVARCHAR")) {
            providerType = 2;
        } else if (dataType.equals("UNICODE_CHAR")) {
            providerType = 3;
        } else if (dataType.equals("UNICODE_VARCHAR")) {
            providerType = 4;
        } else if (dataType.equals("UNICODE_LONGVARCHAR")) {
            providerType = 5;
        } else if (dataType.equals("DECIMAL")) {
            providerType = 6;
        } else if (dataType.equals("BIT")) {
            providerType = 7;
        } else if (dataType.equals("TINYINT")) {
            providerType = 8;
        } else if (dataType.equals("SMALLINT")) {
            providerType = 9;
        } else if (dataType.equals("INTEGER")) {
            providerType = 10;
        } else if (dataType.equals("BIGINT")) {
            providerType = 11;
        } else if (dataType.equals("UNSIGNED_TINYINT")) {
            providerType = 12;
        } else if (dataType.equals("UNSIGNED_SMALLINT")) {
            providerType = 13;
        } else if (dataType.equals("UNSIGNED_INTEGER")) {
            providerType = 14;
        } else if (dataType.equals("UNSIGNED_BIGINT")) {
            providerType = 15;
        } else if (dataType.equals("DECFLOAT_16")) {
            providerType = 16;
        } else if (dataType.equals("DECFLOAT_34")) {
            providerType = 17;
        } else if (dataType.equals("SINGLE_PRECISION")) {
            providerType = 18;
        } else if (dataType.equals("DOUBLE_PRECISION")) {
            providerType = 19;
        } else if (dataType.equals("BINARY")) {
            providerType = 20;
        } else if (dataType.equals("VARBINARY")) {
            providerType = 21;
        } else if (dataType.equals("LONGVARBINARY")) {
            providerType = 22;
        } else if (dataType.equals("DATE")) {
            providerType = 23;
        } else if (dataType.equals("TIME")) {
            providerType = 24;
        } else if (dataType.equals("DATETIME")) {
            providerType = 25;
        } else if (dataType.equals("DATETIME_WITH_TZ")) {
            providerType = 26;
        } else if (dataType.equals("INTERVAL_MONTH")) {
            providerType = 27;
        } else if (dataType.equals("INTERVAL_YEAR")) {
            providerType = 28;
        } else if (dataType.equals("INTERVAL_YEAR_TO_MONTH")) {
            providerType = 29;
        } else if (dataType.equals("INTERVAL_DAY")) {
            providerType = 30;
        } else if (dataType.equals("INTERVAL_HOUR")) {
            providerType = 31;
        } else if (dataType.equals("INTERVAL_MINUTE")) {
            providerType = 32;
        } else if (dataType.equals("INTERVAL_SECOND")) {
            providerType = 33;
        } else if (dataType.equals("INTERVAL_DAY_TO_HOUR")) {
            providerType = 34;
        } else if (dataType.equals("INTERVAL_DAY_TO_MINUTE")) {
            providerType = 35;
        } else if (dataType.equals("INTERVAL_DAY_TO_SECOND")) {
            providerType = 36;
        } else if (dataType.equals("INTERVAL_HOUR_TO_MINUTE")) {
            providerType = 37;
        } else if (dataType.equals("INTERVAL_HOUR_TO_SECOND")) {
            providerType = 38;
        } else if (dataType.equals("INTERVAL_MINUTE_TO_SECOND")) {
            providerType = 39;
        } else if (dataType.equals("GUID")) {
            providerType = 40;
        } else if (dataType.equals("XML_TEXT")) {
            providerType = 41;
        } else if (dataType.equals("XML_BINARY")) {
            providerType = 42;
        } else {
            providerType = 0;
        }
        return providerType;
    }

    /**
     * Return the java.sql.Types id for a provider type; types without a specific mapping
     * are reported as CHAR.
     */
    static int convertProviderTypeToSQLType(int Type) {
        // Unsigned integer types map to the signed SQL type of the same width. Types 26, 27–39 and
        // 40 have no other mapping and are reported as CHAR.
        int SqlType = Types.CHAR;
        switch (Type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 41:
        case 26:
            SqlType = Types.CHAR;
            break;
        case 18:
            SqlType = Types.REAL;
            break;
        case 16:
        case 17:
        case 19:
            SqlType = Types.DOUBLE;
            break;
        case 6:
            SqlType = Types.DECIMAL;
            break;
        case 23:
        case 24:
        case 25:
            SqlType = Types.TIMESTAMP;
            break;
        case 8:
            SqlType = Types.TINYINT;
            break;
        case 9:
            SqlType = Types.SMALLINT;
            break;
        case 10:
            SqlType = Types.INTEGER;
            break;
        case 11:
            SqlType = Types.BIGINT;
            break;
        case 7:
            SqlType = Types.BOOLEAN;
            break;
        case 12:
            SqlType = Types.TINYINT;
            break;
        case 13:
            SqlType = Types.SMALLINT;
            break;
        case 14:
            SqlType = Types.INTEGER;
            break;
        case 15:
            SqlType = Types.BIGINT;
            break;
        case 20:
        case 21:
        case 22:
        case 42:
            SqlType = Types.BINARY;
            break;
        }
        return SqlType;
    }
}
