package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilLocalMessages;
import com.cymelia.docushare.db2util.UtilJDKVersionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The <code>BaseCsvDataReader</code> class is used to read "bulked" data into a set of columns in a
 * set of rows.  Once a row has been read, the values in that row can be
 * queried using the column ordinal from the table metadata.  For example:
 * <pre>
 * <code>
 * String name = (String)reader.getValue(nameColumnIndex);
 * </code>.
 * </pre>
 */
public class BaseCsvDataReader {
    private static String footprint = "$Revision:   1.18.1.2  $";

    /**
     * Holds the stream of CSV data.
     */
    private FileInputStream m_CSVInStream;

    /**
     * Holds the bulk file specified by the user, if any.  This is represented as a Java File
     * object.  If no bulk file is specified, this is null.
     */
    private File m_bulkFile;

    /**
     * Reader for decoded CSV data.
     *
     * The parser does not use it when the CSV data is parsed as raw single-byte data.
     */
    private Reader m_bulkCsvReader;

    /**
     * Holds the bulk configuration file specified by the user.
     */
    private String m_bulkConfigFile;

    /**
     * The size of the buffer used for reading the bulk file, in bytes.
     * The default size is 2048000 bytes.
     */
    private int m_readBufferSize = 2048000; //size is in bytes

    /**
     * True if sequentialAccess was set to true when opening statement.
     */
    private boolean m_sequentialAccess;

    /**
     * True to indicate the bulk file is open.  Set to true when
     * the file is opened, false when the file is closed.
     */
    private boolean m_bulkFileOpen;

    /**
     * Version number of the XML configuration file. 
     */
    private String m_configFileVersion;

    /**
     * The name of the code page.
     * There are two ways to obtain this value:
     *
     * <ol>
     * <li>Prior to parsing the XML configuration file, this value is
     * set to a default value that corresponds to the VM code page name
     * returned by System.getProperty("file.encoding")</li>
     * <li>When processing the XML configuration file, this value is set to the value read
     * from the codepage attribute of the table tag.</li>
     * </ol>
     */
    private String m_csvFileCodePageName;

    /**
    * Used internally to remember the result of m_columns.count().
    */
    private int m_columnCount = 0;

    /**
    * The maximum number of values to keep in each column's cache:
    * 1 on JVMs older than 1.5, 100 otherwise.
    */
    int m_maxCachedValues;

    /**
     * Index of the cached value that belongs to the current row, as returned by the parser.
     */
    int m_currentValueIndex = 0;

    /**
     * An array of columns describing the columns of the current result and storing the data that is returned.
     *
     */
    private BaseCsvColumnCollection m_columns;

    /**
     * A CsvParser object used to parse the actual CSV data.
     * One of these is created after the user calls open().
     *
     */
    private BaseCsvParser m_parser;

    /**
     * True to indicate that the current row is valid.  The row is invalid when
     * it is before the first row, or it has been closed.
     */
    private boolean m_rowValid;

    /**
     * True to indicate the current result set returned by the query has been completely read.
     */
    private boolean m_endOfResult;

    /**
     * Holds the connection to the server.
     */
    public BaseConnection connection;

	/**
	 * True if the data from the CSV file must be decoded prior to parsing it.
	 * False when the raw bytes are passed to the parser.
	 */
	private boolean decodeCsvFile = true;


    /**
     * Creates a new CsvDataReader object.
     */
    public BaseCsvDataReader(BaseConnection connection) {
        this.connection = connection;

        // Versions below 1.5 get a one-value cache per column, while newer JVMs cache up to 100
        // values. The same number is passed to every column and to the parser.
        if (UtilJDKVersionChecker.getJVMVersion() <1.5) {
            this.m_maxCachedValues = 1;
        }
        else {
            this.m_maxCachedValues = 100;
        }
    }

    
    public File getBulkFile() {
        return m_bulkFile;
    }
    
    public void setBulkFile(File value) throws SQLException {
        if (m_bulkFileOpen) {
            // The source file, config file, sequential access flag and buffer size can be changed
            // only while the file is closed. Error 6158 is raised otherwise.
            throw(connection.exceptions.getException(6158));        
        }
        
        m_bulkFile = value;
    }

    public String getBulkConfigFile() {
        return m_bulkConfigFile;
    }
    
    public void setBulkConfigFile(String value) throws SQLException {
        if (m_bulkFileOpen) {
            throw(connection.exceptions.getException(6158));        
        }

        m_bulkConfigFile = value;
    }

    public boolean getSequentialAccess() {
        return m_sequentialAccess;
    }

    public void setSequentialAccess(boolean value) throws SQLException {
        if (m_bulkFileOpen) {
            throw(connection.exceptions.getException(6158));        
        }
        
        m_sequentialAccess = value;
    }

    public int getReadBufferSize() {
        // The size is stored in bytes but exposed in kilobytes. The default 2048000 bytes reads
        // back as 2000.
        return m_readBufferSize / 1024;
    }

    public void setReadBufferSize(int value) throws SQLException {
        if (m_bulkFileOpen) {
            throw(connection.exceptions.getException(6158));        
        }
        
        // Zero and negative sizes are rejected with 6069. Values above about 2 million KB overflow
        // int when multiplied by 1024.
        if (value <= 0) {
            throw connection.exceptions.getException(6069);
        }

        m_readBufferSize = value * 1024;
    }


    /**
     * Opens the bulk file.
     *
     * <p>
     * The column descriptions are read from the XML configuration file if one is determined;
     * otherwise the columns are derived from the bulk file itself.  The code page defaults to the
     * one matching <code>System.getProperty("file.encoding")</code>, or utf-8 if there is no mapping.
     *
     * @throws SQLException
     */
    public void open()  throws SQLException {
        String directoryName;
        String fileName;


        // This check must come first. It throws 6158 when no bulk file is set and 6160 when the
        // file does not exist, before determineConfigFilename dereferences m_bulkFile.
        directoryName = determineBulkFileDirectoryName();
        fileName = determineConfigFilename();


        // The JVM default encoding is mapped to a CSV code page name as the starting value.
        // processConfigFile may replace it with the table's codepage attribute. Both the column
        // setup and the parser's encoding depend on this value, so it must be set before either of
        // them runs.
        m_csvFileCodePageName = mapVMCodePageToCSVCodePage(System.getProperties().getProperty("file.encoding"));
        if (m_csvFileCodePageName == null) {
            // file.encoding names that the table does not know map to null. In that case UTF-8 is
            // assumed instead of failing.
            m_csvFileCodePageName = "utf-8";   
        }

        // A null name means the bulk config property is the empty string. The columns are then
        // counted from the data instead of read from XML.
        if (fileName == null) {
            createColumnsWithoutConfigFile(directoryName);
        }
        else {
            openConfigFile(directoryName, fileName);
        }


        /*****************
        *
        * We have all information about the file we need.  Open it.
        *
        *****************/
        try {
            // This stream is opened only after the column layout is known. Column counting and
            // config parsing open their own streams, so this one starts at byte zero of the file.
            m_CSVInStream = new FileInputStream(m_bulkFile);
            String vmCodePage;

            // The VM name can be null for a codepage attribute the table does not list.
            // InputStreamReader then throws NullPointerException rather than an IOException.
            vmCodePage = mapCSVCodePageToVMCodePage(m_csvFileCodePageName);

            // The reader is created even when the raw stream will be parsed. Closing it in close()
            // also closes the shared underlying stream.
            m_bulkCsvReader = new InputStreamReader(this.m_CSVInStream, vmCodePage);
        }
        catch (IOException ex2) {
            // Both FileNotFoundException and UnsupportedEncodingException are IOExceptions. Both
            // surface as error 6160 with the bulk file path, even when the cause is the encoding
            // name.
            String [] as = {m_bulkFile.getAbsolutePath()};
            throw connection.getExceptions().getException(6160, as);
        }



        // decodeCsvFile is cleared only by processConfigFile, so the raw byte path is possible
        // only when a config file was read. The last constructor argument is false here, while the
        // counting parser in createColumnsWithoutConfigFile passes true.
        if (decodeCsvFile == false) {
            m_parser = new BaseCsvParser(m_CSVInStream, m_columns, m_readBufferSize, m_sequentialAccess, connection.exceptions, m_maxCachedValues,
    false);
        }
        else {
            m_parser = new BaseCsvParser(m_bulkCsvReader, m_columns, m_readBufferSize, m_sequentialAccess, connection.exceptions, m_maxCachedValues,
    false);
        }

        m_endOfResult = false;

        // Set last so that a failure anywhere above leaves the setters usable. On that path
        // m_columns may already hold the new layout.
        m_bulkFileOpen = true;
    }

/**
 * 
 * @param xmlDirectoryName - path to the directory of the bulk file
 * @param xmlFileName - path to XML config. file 
 * @throws SQLException
 */
public void openConfigFile(String xmlDirectoryName, String xmlFileName)   throws SQLException {
	FileInputStream xmlInStream = null;
	Document document;
	int firstBytes;
	
	try {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		try {
			// External entities are turned off so that the config document cannot pull in other
			// files or URLs while it is parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ex) {
			// The parser does not support these features; keep its defaults.
		}

		DocumentBuilder db = dbf.newDocumentBuilder();

		xmlInStream = new FileInputStream(xmlFileName);

		// Only the first byte is checked. Any file starting with 0xEF is taken to carry a
		// three-byte UTF-8 byte order mark, and the next two bytes are dropped unread.
		firstBytes = xmlInStream.read();
		if (firstBytes == 0xef) {

			/****
			*
			* UTF-8 byte order mark: skip its remaining two bytes.
			*
			****/
			xmlInStream.read();
			xmlInStream.read();
		}
		else {

			//
			// No byte order mark: reopen to parse from the beginning.
			//
			xmlInStream.close();
			// The byte already consumed cannot be pushed back on a FileInputStream, so the file is
			// reopened to give the parser the whole document.
			xmlInStream = new FileInputStream(xmlFileName);
		}

		// The parser sees the stream without a byte order mark. The encoding then comes from the
		// XML declaration, or UTF-8 by default.
		document = db.parse(xmlInStream);

		processConfigFile(document, xmlDirectoryName);
	}
	catch (java.io.IOException ex2) {
		// IO, SAX and parser-configuration failures are all wrapped by the connection's exception
		// factory, so callers see only SQLException.
		throw connection.getExceptions().getException(ex2);

	}
	catch (org.xml.sax.SAXException ex3) {
		throw connection.getExceptions().getException(ex3);

	}
	catch (javax.xml.parsers.ParserConfigurationException ex4) {
		throw connection.getExceptions().getException(ex4);
	}
	finally {
		// Closes whichever stream is current after the reopen. An error while closing is ignored
		// so it cannot hide the exception already being thrown.
		try {
			if (xmlInStream != null) {
				xmlInStream.close();
			}
		}
		catch (java.io.IOException ex5) {;}
	}

}
    /**
     * Creates column descriptions and the column collection when no config file is specified.
     *
     */
    private void createColumnsWithoutConfigFile(String directoryName)  throws SQLException {
        /******************
        *
        * Start with a single VARCHAR column, then let the parser
        * count the columns in the file.
        *
        * ****************/
        BaseCsvColumn [] columnArray;

        // A single VARCHAR column lets the counting parser scan rows before the real width is
        // known. This column is reused as column 0 of the final layout.
        columnArray = new BaseCsvColumn[1];

        BaseCsvColumn column = new BaseCsvColumn(directoryName, connection, m_maxCachedValues);
        column.csvFileCodePageName = m_csvFileCodePageName;
        column.ExternalFileCodePageName= m_csvFileCodePageName;
        column.SourceColumnCodePageName = m_csvFileCodePageName;
        column.Ordinal = 0;
        column.ProviderType = 1;
        column.DataType = Types.VARCHAR;
        // Size 0 marks this first column as unbounded length, while the extra columns added below
        // get Integer.MAX_VALUE.
        column.Size = 0;
        column.Precision = 0;
        column.Scale = 0;
        column.AllowDBNull = true;

        columnArray[0] = column;


        BaseCsvColumnCollection ourColumns = new BaseCsvColumnCollection(columnArray, directoryName, connection, m_maxCachedValues, m_csvFileCodePageName);

        // Read the CSV file with a separate reader to count its columns.
        FileInputStream csvInputStream = null;
        BufferedReader csvReader = null;

        int maxCount = 1;


        try {
            // A separate stream and reader are used so the scan does not move the position of the
            // stream that open() reads rows from.
            csvInputStream = new FileInputStream(m_bulkFile);
            csvReader = new BufferedReader(new InputStreamReader(csvInputStream, m_csvFileCodePageName));

            // The cache size of 1 and the final true argument distinguish this counting parser
            // from the row parser created in open().
            BaseCsvParser parser = new BaseCsvParser(csvReader, ourColumns,  m_readBufferSize, m_sequentialAccess, connection.exceptions, 1,  true);
            // maxCount becomes the widest row found in the file. A file whose widest row has 3
            // fields yields 3 VARCHAR columns.
            maxCount = parser.countColumns();
        }
        catch (java.io.IOException ioEx) {
            String [] as = {m_bulkFile.getAbsolutePath()};
            throw connection.getExceptions().getException(6160, as);
        }
        finally {
            // The BufferedReader is closed first, which also closes the file stream. The second
            // close call is therefore harmless, and errors from either are ignored.
            try {
                if (csvReader != null) {
                    csvReader.close();
                    csvReader = null;
                }
                if (csvInputStream != null) {
                    csvInputStream.close();
                    csvInputStream = null;
                }
            }
            catch (java.io.IOException ioEx2) {}

        }
        // Now create the column collection.
        if (maxCount == 1) {
            m_columns = ourColumns;
            m_columnCount = m_columns.count();
        }
        else {

            columnArray = new BaseCsvColumn[maxCount];
            columnArray[0] = column;

            for (int i2 = 1; i2 < maxCount; i2++) {

                column = new BaseCsvColumn(directoryName, connection, m_maxCachedValues);
                column.csvFileCodePageName = m_csvFileCodePageName;
                column.ExternalFileCodePageName= m_csvFileCodePageName;
                column.SourceColumnCodePageName = m_csvFileCodePageName;
                // Every added column keeps Ordinal 0. Column position comes only from its index in
                // columnArray.
                column.Ordinal = 0;
                column.ProviderType = 1;
                column.DataType = Types.VARCHAR;
                column.Size = Integer.MAX_VALUE;
                column.Precision = 0;
                column.Scale = 0;
                column.AllowDBNull = true;

                columnArray[i2]=column;
            }


            // The collection is rebuilt from the widened array. The counting collection is
            // discarded.
            m_columns = new BaseCsvColumnCollection(columnArray, directoryName, connection, m_maxCachedValues, m_csvFileCodePageName);

            m_columnCount = m_columns.count();
        }


    }
    /**
     * Close the reader and release resources.
     *
     */

    public void dispose() {

        close();

    }


    /**
     * returns true if the bulk file of this reader is closed
     */
    public boolean isClosed() {
        return !this.m_bulkFileOpen;
    }


    /**
     * This method closes a/all result(s) associated with a reader and reset any properties set to default.
     *
     */

    public void close() {

        // Closing the reader also closes m_CSVInStream, which both the reader and the raw parser
        // use.
        try {
            if (m_bulkCsvReader != null) {
                m_bulkCsvReader.close();
                m_bulkCsvReader = null;
            }
        }
        catch (IOException ex) {;}
        // These flags are reset even if close failed, so later reads end or raise 6158.
        m_bulkFileOpen = false;
        m_endOfResult = true;
        m_rowValid = false;

        /*****************
        *
        * Reset the contents of all columns.
        *
        ****************/
        if(m_columns != null) {
            // Only cache slots 0 through m_currentValueIndex are reset, which are the slots the
            // last read can have filled.
            for (int i = 0; i < m_columnCount; i++) {
                for (int j = 0; j <= m_currentValueIndex; j++) {
                    m_columns.ColumnArray[i].reset(j);
                }
            }
        }
        // m_columns is dropped, so metadata getters raise 6158 until open() runs again.
        m_columns = null;
        m_columnCount = 0;

        // Close the parser as well.
        if (m_parser != null) {
            m_parser.close();
            m_parser = null;
        }
    }


    /**
     * We always have either one result set, or none at all.
     * Return false, and call method to close this object.
     */

    public boolean nextResult() {
        // nextResult always closes this reader, because there is only ever one result set.
        close();
        return false;
    }


    /**
     * Reads the next row.
     * @return true if a row was read, false at the end of the data.
     */
    public boolean read() throws SQLException {
        if(m_parser == null) {
            throw connection.exceptions.getException(6158);
        }

        // Once the end is reached, later calls return false without touching the parser again.
        if (m_endOfResult) {
            return false;
        }


        int columnIndex;
        // The parser returns the cache slot of the new row, or -1 at the end of the data. Value
        // getters read that slot.
        columnIndex = m_parser.read();

        if (columnIndex != -1) {
            m_currentValueIndex = columnIndex;
            m_rowValid = true;
            return true;
        }

        m_endOfResult = true;
        m_rowValid = true;
        return false; 
    }

    /**
     * Gets the number of columns.
     * @return The number of fields in the result.
     */
    public int getFieldCount() throws SQLException {
       return m_columnCount;
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public boolean getBoolean(int i) throws SQLException {
        // Without a current row, a closed file raises 6158. An open file that has not been read
        // yet raises NO_MORE_DATA_TO_READ.
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getBoolean(m_currentValueIndex);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public byte getByte(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getByte(m_currentValueIndex);
    }

    /**
     * This method reads a block of bytes from a column.
        *
        * @param i The number of the zero-based column
        * @param dataIndex  The zero-based offset within the field at which the copy operation should begin
        * @param buffer  The destination buffer
        * @param bufferIndex  The zero-based starting position within buffer where the data is copied
        * @param length  Number of bytes to copy from the data to the destination buffer.
        * @return  The number of bytes actually copied into buffer
        */

     public long getBytes(int i, long dataIndex, byte[] buffer, int bufferIndex, int length) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        BaseCsvColumn column = m_columns.ColumnArray[i];

        // Negative lengths or offsets, or a start index past the end of a non-null buffer, raise
        // 6069. A null buffer passes these checks and is handed to the column.
        if(length < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(dataIndex < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(bufferIndex < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(buffer != null && buffer.length <= bufferIndex) {
            throw connection.exceptions.getException(6069);
        }

        return column.getBytes(m_currentValueIndex, dataIndex, buffer, bufferIndex, length);
    }

   /**
    * Indicates whether the column can be read with getBytesForChar.
    *
    * @param i The number of the zero-based column
    * @return  The boolean can get bytes for char
    */
    public boolean canGetBytesForChar(int i) throws SQLException {
       if(m_columns == null) {
           throw connection.exceptions.getException(6158);
       }

       // This works before any row is read, because it needs only the column layout.
       return m_columns.ColumnArray[i].canGetBytesForChar;
    }

    /**
     * This method reads a block of bytes from a text column;  it is only
     * callable on columns marked as readable using canGetBytesForChar.
     *
     * @param i The number of the zero-based column
     * @param dataIndex  The zero-based offset within the field at which the copy operation should begin
     * @param buffer  The destination buffer
     * @param bufferIndex  The zero-based starting position within buffer where the data is copied
     * @param length  Number of bytes to copy from the data to the destination buffer.
     * @return  The number of bytes actually copied into buffer
     */
    public long getBytesForChar(int i, long dataIndex, byte[] buffer, int bufferIndex, int length) throws SQLException {
       if (!m_rowValid) {
           if (! m_bulkFileOpen) {
               throw connection.exceptions.getException(6158);
           }

           UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
           throw connection.getExceptions().getException(utilException);
       }

       BaseCsvColumn column = m_columns.ColumnArray[i];

       if(length < 0) {
           throw connection.exceptions.getException(6069);
       }

       if(dataIndex < 0) {
           throw connection.exceptions.getException(6069);
       }

       if(bufferIndex < 0) {
           throw connection.exceptions.getException(6069);
       }

       if(buffer != null && buffer.length <= bufferIndex) {
           throw connection.exceptions.getException(6069);
       }

       return column.getBytesForChar(m_currentValueIndex, dataIndex, buffer, bufferIndex, length);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public char getChar(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getChar(m_currentValueIndex);
    }

        /**
        * This method reads a block of chars from a column.
        *
        * @param i The number of the zero-based column
        * @param dataIndex  The zero-based offset within the field at which the copy operation should begin
        * @param chars  The destination buffer
        * @param charIndex  The zero-based starting position within buffer where the data is copied
        * @param length  Number of chars to copy from the data to the destination buffer.
        * @return  The number of chars actually copied into buffer
        */

     public long getChars(int i, long dataIndex, char[] chars, int charIndex, int length) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        BaseCsvColumn column = m_columns.ColumnArray[i];

        if(length < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(dataIndex < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(charIndex < 0) {
            throw connection.exceptions.getException(6069);
        }

        if(chars != null && chars.length <= charIndex) {
            throw connection.exceptions.getException(6069);
        }

        return column.getChars(m_currentValueIndex, dataIndex, chars, charIndex, length);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public BaseTimestamp getTimestamp(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return m_columns.ColumnArray[i].getTimestamp(m_currentValueIndex);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public BigDecimal getDecimal(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getDecimal(m_currentValueIndex);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public double getDouble(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getDouble(m_currentValueIndex);
    }

    /**
     * Returns the type of a column.
     * @return The JDBC type.
     */
    public int getType(int i) throws SQLException {
        
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return m_columns.ColumnArray[i].DataType;
    }

    /**
     * Returns the provider type of a column.
     * @return The provider type.
     */
    public int getProviderType(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return m_columns.ColumnArray[i].ProviderType;
    }

    /**
     * Indicates if null values may occur in the column.
     * @return true if null values are allowed for the column, false if not.
     */
    public boolean allowDBNull(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return m_columns.ColumnArray[i].AllowDBNull;

    }

    /**
     * Gets the precision of the column.
     * @return The precision of the column.  Number of maximum decimal digits.
     */
    public short getPrecision(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return (short)m_columns.ColumnArray[i].Precision;
    }

    /**
     * Gets the scale of the column.
     * @return The scale of the column.  Number of decimal digits.
     */
    public short getScale(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return (short)m_columns.ColumnArray[i].Scale;


    }

    /**
     * Indicates the maximum number of bytes the column may hold.
     * @param i The column order.
     * @return The maximum length for the column.
     */
    public int getMaxLength(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        // The size is narrowed to short, so Integer.MAX_VALUE reads back as -1.
        return (short)m_columns.ColumnArray[i].Size;


    }


    /**
     * Indicates the column's code page
     * @param i The column order. The first field is zero.
     * @return The code page of the column.
     */
    public String getCodePage(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

       return m_columns.ColumnArray[i].SourceColumnCodePageName;
    }



    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public float getFloat(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getFloat(m_currentValueIndex);
    }


    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public short getInt16(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);

        }
        return  m_columns.ColumnArray[i].getInt16(m_currentValueIndex);

    }



    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public int getInt32(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getInt32(m_currentValueIndex);
    }




    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public long getInt64(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        return  m_columns.ColumnArray[i].getInt64(m_currentValueIndex);
    }


    /**
     * Indicates the column's name
     * @param i ordinal
     * @return The name of the column.
     */
    public String getColumName(int i) throws SQLException {
        if(m_columns == null) {
            throw connection.exceptions.getException(6158);
        }

        return m_columns.ColumnArray[i].Name;


    }

    /**
     * Returns the column order from the column name.
     * @param colName  The column name.
     * @return The column order.
     */
    public int getOrdinal(String colName) throws SQLException {
        int ord;

        // Before open(), or after close(), the column count is 0 and the lookup fails with NO_MORE_DATA_TO_READ.
        if(m_columnCount == 0) {
            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        ord = m_columns.indexOf(colName);

        // An unknown name raises an unchecked IndexOutOfBoundsException rather than an
        // SQLException.
        if(ord == -1) {
            throw new IndexOutOfBoundsException(String.valueOf(ord));
        }

        return  ord;

    }



    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public String getString(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }



        return  m_columns.ColumnArray[i].getString(m_currentValueIndex);
    }

    /**
     * This read method gets the value of the column in it's native format
     *
     * @param i The column order.
     * @return the column value.
     */
    public Object getValue(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                 throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }



        return  m_columns.ColumnArray[i].getData(m_currentValueIndex);

    }

    /**
     * Return all the column values in the current record.
     * @param values collection of column values.
     * @return The number of elements in 'values'
     */
    public int getValues(Object [] values) throws SQLException {

        int i;
        int numColumnsToGet;

        if (values == null) {
            throw(new IllegalArgumentException());
        }

        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                 throw(connection.exceptions.getException(6158));
            }
            
            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        // Use the minimum of: size of 'values' or column count of this row.

        numColumnsToGet = Math.min(values.length, m_columnCount);

        for (i = 0; i < numColumnsToGet; i++) {
            values[i]= m_columns.ColumnArray[i].getData(m_currentValueIndex);
        }

        return  numColumnsToGet;
    }

    /**
     * This read method indicates if a field is DbNull.
     *
     * @param i The column order.
     * @return true if the field is DbNull.
     */
    public boolean isDBNull(int i) throws SQLException {
        if (!m_rowValid) {
            if (! m_bulkFileOpen) {
                 throw connection.exceptions.getException(6158);
            }

            UtilException utilException = new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
            throw connection.getExceptions().getException(utilException);
        }

        // This reads the null flag from the current row's cache slot, without converting the
        // value.
        return m_columns.ColumnArray[i].m_isNull[m_currentValueIndex];
    }




    /**
     * Processes the xml file containing metadata about a csv file.
     * Fill in the m_columns object with the info.
     *
     * Throws an SQLException if the document does not contain exactly one table element.
     */
    void processConfigFile(Document document, String directory) throws SQLException {
        NamedNodeMap tableAttributes;


        // Exactly one table element is required. Zero or several tables raise error 6159 before
        // any column is read.
        NodeList nodes = document.getElementsByTagName("table");

        if (nodes.getLength() != 1) {
            throw connection.getExceptions().getException(6159);
        }

        // Read the code page from the table attributes.
        tableAttributes = nodes.item(0).getAttributes();

        for (int i = 0; i < tableAttributes.getLength(); i++) {
            Node node2 = tableAttributes.item(i);

            // Attribute names are matched ignoring case. If codepage is repeated, the last one in
            // attribute order wins.
            if (node2.getNodeName().equalsIgnoreCase("codepage")) {
                m_csvFileCodePageName = node2.getNodeValue();
            }
        }


        //
        // Parse raw bytes when the CSV encoding is single-byte and
        // matches the server encoding.
        //
        String serverEncoding = connection.implConnection.getServerCharsetAsCsvEncoding();
        // Raw bytes are passed through only when the server charset equals the CSV code page and
        // that page is single-byte, so no character conversion is ever skipped for multibyte data.
        if (serverEncoding != null && serverEncoding.equalsIgnoreCase(m_csvFileCodePageName)) {

        	if(isSingleByteEncoding(m_csvFileCodePageName) == true) {
				decodeCsvFile = false;
        	}
        }

        int nullByteIndex = 0;
        nodes = document.getElementsByTagName("column");

        int i2;

        BaseCsvColumn[] columnArray;

        int i;
        BaseCsvColumn column;

        i2 = nodes.getLength();
        if(decodeCsvFile) {

            // The array element type follows decodeCsvFile, so every column in one table is either
            // all text-decoding or all binary.
            columnArray = new BaseCsvColumn[i2];
        }
        else {
            columnArray = new BaseCsvColumnBinary[i2];
        }

        for (i = 0; i < i2; i++) {
            if (decodeCsvFile) {

                column = new BaseCsvColumn(directory, connection, m_maxCachedValues);
            }
            else {
                column = new BaseCsvColumnBinary(directory, connection, m_maxCachedValues);
            }

            columnArray[i] = column;
            // Every column starts with the table code page. The sourcecodepage and
            // externalfilecodepage attributes below may override it per column.
            column.csvFileCodePageName = m_csvFileCodePageName;
            column.ExternalFileCodePageName= m_csvFileCodePageName;
            column.SourceColumnCodePageName = m_csvFileCodePageName;

            // Ordinals follow document order of the column elements, starting at 0.
            column.Ordinal = nullByteIndex++;
            Node node = nodes.item(i);
            NamedNodeMap attributes = node.getAttributes();

            for (int i4 = 0; i4 < attributes.getLength(); i4++) {
                Node node2 = attributes.item(i4);
                String nodeName = node2.getNodeName();

                if (nodeName.equalsIgnoreCase("datatype")) {
                    // DataType is always derived from ProviderType, so the two stay consistent. A
                    // column without a datatype attribute keeps its defaults.
                    column.ProviderType = BaseCsvColumn.convertDataTypeToProviderType(node2.getNodeValue());
                    column.DataType = BaseCsvColumn.convertProviderTypeToSQLType(column.ProviderType);
                }
                else if (nodeName.equalsIgnoreCase("length")) {
                    String length;

                    length = node2.getNodeValue();
                    if (length == null)  {
                        column.Size = 0;
                    }
                    else {
                        // A non-numeric length, precision or scale throws NumberFormatException,
                        // which is not turned into an SQLException.
                        column.Size = Integer.parseInt(length);
                    }
                }
                else if (nodeName.equalsIgnoreCase("precision")) {
                    String length;

                    length = node2.getNodeValue();
                    if (length == null) {
                        column.Precision = 0;
                    }
                    else {
                        column.Precision = Integer.parseInt(length);
                    }
                }
                else if (nodeName.equalsIgnoreCase("scale")) {
                    String length;

                    length = node2.getNodeValue();
                    if (length == null) {
                        column.Scale = 0;
                    }
                    else {
                        column.Scale = Integer.parseInt(length);
                    }
                }
                else if (nodeName.equalsIgnoreCase("nullable")) {
                    String length;

                    length = node2.getNodeValue();
                    if (length == null) {
                        column.AllowDBNull = true;
                    }
                    else {
                        // Boolean.valueOf is true only for "true" in any case. Any other text,
                        // such as "yes", makes the column non-nullable.
                        column.AllowDBNull = Boolean.valueOf(length).booleanValue();
                    }
                }
                else if (nodeName.equalsIgnoreCase("sourcecodepage")) {
                    String length;

                    length = node2.getNodeValue();
                    if (length == null) {
                        column.SourceColumnCodePageName = null;
                    }
                    else {
                        column.SourceColumnCodePageName = length;
                    }
                }
                else if (nodeName.equalsIgnoreCase("externalfilecodepage")) {
                    String length;

                    length = node2.getNodeValue();
                    // Unlike sourcecodepage, a null value here keeps the table code page instead
                    // of clearing it.
                    if (length != null) { 
                        column.ExternalFileCodePageName = length;
                    }
                }
            }

            // The column name is the first child node's text. An empty column element has no
            // child, so this throws NullPointerException.
            column.Name = node.getFirstChild().getNodeValue();

        }

        // Now create the column collection.
        m_columns = new BaseCsvColumnCollection(columnArray, directory, connection, m_maxCachedValues, m_csvFileCodePageName);

        m_columnCount = m_columns.count();
    }


	/**
	 *
	 * @return the directory of the bulk file, without a trailing separator
	 */
	private String determineBulkFileDirectoryName()  throws  SQLException {
		String absoluteName;
		String directoryName;

		
		if (this.m_bulkFile == null) {
			throw(connection.exceptions.getException(6158));
		}
		
		File file = this.m_bulkFile;
		if (file.exists() == false) {
			String [] as = {m_bulkFile.getAbsolutePath()};
			throw(connection.exceptions.getException(6160, as));
		}

		absoluteName = file.getAbsolutePath();
		int nullByteIndex = absoluteName.lastIndexOf(File.separatorChar);

		// Cuts at the last separator and drops the separator itself, so "c:\foo\biotab.txt" yields
		// "c:\foo". If the path has no separator, lastIndexOf returns -1 and the substring end is
		// -1, so substring throws StringIndexOutOfBoundsException.
		directoryName = absoluteName.substring(0, nullByteIndex + 1 - 1);

		return directoryName;
	}


	/**
	 * Determines the name of the config file for the current bulk statement (based on the bulkConfig file
	 * default), and the bulk file.
	 *
	 * The logic is different based on whether the bulk config file is null.
	 *
	 * When the bulkConfigFile is null, the config file is expected to have the same name as the bulkFile,
	 * but with its extension replaced by .xml.
	 *
	 * When the bulkConfigFile is set explicitly, the config file name is just the specification in the property (plus .xml if the
	 * file name has no extension).
	 *
	 * bulkConfigFile == null; bulkFile = c:\foo\biotab.txt; config file name is c:\foo\biotab.xml
	 * bulkConfigFile == null; bulkFile = c:\foo\biotab; config file name is c:\foo\biotab.xml
	 * bulkConfigFile = "" (empty); return NULL
	 * bulkConfigFile = c:\foo\biotab; config file name is c:\foo\biotab.xml
	 * bulkConfigFile = biotab; config file name is biotab.xml
	 * bulkConfigFile = biotab.xmlonly; config file name is biotab.xmlonly
	 * bulkConfigFile = foo.xml; config file name is foo.xml
	 *
	 * The directory of the config file is not changed.
	 *
	 * @return The name of the configuration file, or null if none.
	 */
	private String determineConfigFilename()   {
		int nullByteIndex;
		String fileName;
		String absoluteName;
		String charString;

		if (m_bulkConfigFile == null) {
			//
			// Use the bulk file name on which to base the config file name.
			//
			absoluteName = this.m_bulkFile.getAbsolutePath();
			charString = this.m_bulkFile.getName();
			// The returned length is discarded, so this statement has no effect.
			absoluteName.length();

			nullByteIndex = absoluteName.lastIndexOf(File.separatorChar);

			// Keeps the trailing separator here, unlike determineBulkFileDirectoryName, so
			// "c:\foo\biotab" becomes "c:\foo\" before the file name is appended.
			fileName = absoluteName.substring(0, nullByteIndex + 1);

			// The dot is searched only in the simple name from getName, so a dot in a directory
			// name never counts as an extension.
			nullByteIndex = charString.lastIndexOf('.');
			if (nullByteIndex == -1) {

				//
				// Add .xml to file name.
				//

				fileName = new StringBuffer().append(fileName).append(charString).append(".xml").toString();
			}
			else {

				//
				// There is a . in the filename.
				//
				fileName = new StringBuffer().append(fileName).append(File.separator).append(charString.substring(0, nullByteIndex)).append(".xml").toString();
			}
		}
		else {
			//
			// Use the xml file name specified.
			//
			if (m_bulkConfigFile.length() == 0) {
				// An empty property means no config file is used. open() then derives the columns
				// from the bulk file itself.
				fileName = null;
			}
			else if (m_bulkConfigFile.indexOf('.') == -1) {
				fileName = new StringBuffer().append(m_bulkConfigFile).append(".xml").toString();
			}
			else {
				fileName = m_bulkConfigFile;
			}
		}

		return fileName;
	}

	/**
	 *
	 * @param csvCodePageName the CSV code page name
	 * @return The Java name of the code page, or null if no valid mapping can be found.
	 */
	static String mapCSVCodePageToVMCodePage(String csvCodePageName) {

		String vmCodePage;

		if (csvCodePageName == null) {

			vmCodePage = null;
		}
		else if (csvCodePageName.equalsIgnoreCase("us-ascii")) {

			// Names are matched ignoring case. Any name not listed returns null, which callers
			// must handle.
			vmCodePage = "ASCII";
		}
		// UTF
		else if (csvCodePageName.equalsIgnoreCase("UTF-8")) {

			vmCodePage = "UTF8";
		}
		else if (csvCodePageName.equalsIgnoreCase("UTF-16LE")) {

			vmCodePage = "UTF-16LE";
		}
		else if (csvCodePageName.equalsIgnoreCase("UTF-16BE")) {

			vmCodePage = "UTF-16BE";
		}
		// Windows
		else if (csvCodePageName.equalsIgnoreCase("windows-874")) {

			vmCodePage = "MS874";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1250")) {

			vmCodePage = "Cp1250";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1251")) {

			vmCodePage = "Cp1251";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1252")) {

			vmCodePage = "Cp1252";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1253")) {

			vmCodePage = "Cp1253";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1254")) {

			vmCodePage = "Cp1254";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1255")) {

			vmCodePage = "Cp1255";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1256")) {

			vmCodePage = "Cp1256";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1257")) {

			vmCodePage = "Cp1257";
		}
		else if (csvCodePageName.equalsIgnoreCase("windows-1258")) {

			vmCodePage = "Cp1258";
		}
		// ISO-8859-*
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-1")) {

			vmCodePage = "ISO8859_1";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-2")) {

			vmCodePage = "ISO8859_2";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-3")) {

			vmCodePage = "ISO8859_3";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-4")) {

			vmCodePage = "ISO8859_4";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-5")) {

			vmCodePage = "ISO8859_5";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-7")) {

			vmCodePage = "ISO8859_7";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-8")) {

			vmCodePage = "ISO8859_8";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-9")) {

			vmCodePage = "ISO8859_9";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-13")) {

			vmCodePage = "ISO8859_13";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-8859-15")) {

			vmCodePage = "ISO8859_15";
		}

		// Japanese
		else if (csvCodePageName.equalsIgnoreCase("Shift_JIS")) {

			vmCodePage = "MS932";
		}
		else if (csvCodePageName.equalsIgnoreCase("euc-jp")) {

			vmCodePage = "EUC_JP";
		}

		// Korean
		else if (csvCodePageName.equalsIgnoreCase("KS_C_5601")) {

			vmCodePage = "EUC_KR";
		}
		else if (csvCodePageName.equalsIgnoreCase("iso-2022-kr")) {

			vmCodePage = "ISO2022KR";
		}
		else if (csvCodePageName.equalsIgnoreCase("euc-kr")) {

			vmCodePage = "EUC_KR";
		}

		// Japanese
		else if (csvCodePageName.equalsIgnoreCase("iso-2022-jp")) {

			vmCodePage = "ISO2022JP";
		}

		// Chinese
		else if (csvCodePageName.equalsIgnoreCase("gb2312")) {
			
			vmCodePage = "EUC_CN";
		}
		else if (csvCodePageName.equalsIgnoreCase("GBK")) {
			
			vmCodePage = "GBK";
		}
		else if (csvCodePageName.equalsIgnoreCase("Big5")) {
			
			vmCodePage = "Big5";
		}

		// Macintosh
		else if (csvCodePageName.equalsIgnoreCase("MACINTOSH")) {

			vmCodePage = "MacCentralEurope";
		}

		// Cyrillic
		else if (csvCodePageName.equalsIgnoreCase("koi8-r")) {

			vmCodePage = "KOI8_R";
		}

		// Chinese GB2312 encoding scheme
		else if (csvCodePageName.equalsIgnoreCase("hz-gb-2312")) {

			vmCodePage = "EUC_CN";
		}

		// EBCDIC
		else if (csvCodePageName.equalsIgnoreCase("IBM037")) {

			vmCodePage = "Cp037";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM273")) {

			vmCodePage = "Cp273";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM277")) {

			vmCodePage = "Cp277";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM278")) {

			vmCodePage = "Cp278";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM280")) {

			vmCodePage = "Cp280";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM284")) {

			vmCodePage = "Cp284";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM285")) {

			vmCodePage = "Cp285";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM290")) {

			// IBM290 and IBM-5026 both map to Cp930, and IBM-939 and IBM-5035 both map to Cp939.
			vmCodePage = "Cp930";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM297")) {

			vmCodePage = "Cp297";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM420")) {

			vmCodePage = "Cp420";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM424")) {

			vmCodePage = "Cp424";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM437")) {

			vmCodePage = "Cp437";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM500")) {

			vmCodePage = "Cp500";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM775")) {

			vmCodePage = "Cp775";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM850")) {

			vmCodePage = "Cp850";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM852")) {

			vmCodePage = "Cp852";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM855")) {

			vmCodePage = "Cp855";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM857")) {

			vmCodePage = "Cp857";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM00858")) {

			vmCodePage = "Cp858";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM860")) {

			vmCodePage = "Cp860";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM861")) {

			vmCodePage = "Cp861";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM862")) {

			vmCodePage = "Cp862";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM863")) {

			vmCodePage = "Cp863";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM864")) {

			vmCodePage = "Cp864";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM865")) {

			vmCodePage = "Cp865";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM866")) {

			vmCodePage = "Cp866";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM869")) {

			vmCodePage = "Cp869";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM870")) {

			vmCodePage = "Cp870";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM871")) {

			vmCodePage = "Cp871";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM-939")) {

			vmCodePage = "Cp939";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM-943_P14A-2000")) {

			vmCodePage = "Cp943";
		}

		else if (csvCodePageName.equalsIgnoreCase("IBM1026")) {

			vmCodePage = "Cp1026";
		}

		else if (csvCodePageName.equalsIgnoreCase("IBM01140")) {

			vmCodePage = "Cp1140";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01141")) {

			vmCodePage = "Cp1141";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01142")) {

			vmCodePage = "Cp1142";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01143")) {

			vmCodePage = "Cp1143";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01144")) {

			vmCodePage = "Cp1144";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01145")) {

			vmCodePage = "Cp1145";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01146")) {

			vmCodePage = "Cp1146";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01147")) {

			vmCodePage = "Cp1147";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01148")) {

			vmCodePage = "Cp1148";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM01149")) {

			vmCodePage = "Cp1149";
		}

		else if (csvCodePageName.equalsIgnoreCase("IBM-4396")) {

			// IBM-4396 is decoded as UTF-8.
			vmCodePage = "UTF8";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM-5026")) {

			vmCodePage = "Cp930";
		}
		else if (csvCodePageName.equalsIgnoreCase("IBM-5035")) {

			vmCodePage = "Cp939";
		}

		// Unsupported encoding
		else {
			vmCodePage = null;
		}

		return vmCodePage;
	}

	/**
	 *
	 * @param vmCodePage the Java name of the code page
	 * @return The CSV code page name of the code page, or null if no valid mapping can be found.
	 */
	static String mapVMCodePageToCSVCodePage(String vmCodePage) {

		String csvCodePageName;

		if (vmCodePage == null) {

			csvCodePageName = null;
		}
		else if (vmCodePage.equalsIgnoreCase("ASCII")) {

			csvCodePageName = "us-ascii";
		}
		// UTF
		else if (vmCodePage.equalsIgnoreCase("UTF8")) {

			csvCodePageName = "UTF-8";
		}
		else if (vmCodePage.equalsIgnoreCase("UTF-16LE")) {

			csvCodePageName = "UTF-16LE";
		}
		else if (vmCodePage.equalsIgnoreCase("UTF-16BE")) {

			csvCodePageName = "UTF-16BE";
		}
		// Windows
		else if (vmCodePage.equalsIgnoreCase("MS874")) {

			csvCodePageName = "windows-874";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1250")) {

			csvCodePageName = "windows-1250";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1251")) {

			csvCodePageName = "windows-1251";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1252")) {

			csvCodePageName = "windows-1252";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1253")) {

			csvCodePageName = "windows-1253";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1254")) {

			csvCodePageName = "windows-1254";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1255")) {

			csvCodePageName = "windows-1255";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1256")) {

			csvCodePageName = "windows-1256";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1257")) {

			csvCodePageName = "windows-1257";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1258")) {

			csvCodePageName = "windows-1258";
		}
		// ISO-8859-*
		else if (vmCodePage.equalsIgnoreCase("ISO8859_1")) {

			csvCodePageName = "iso-8859-1";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_2")) {

			csvCodePageName = "iso-8859-2";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_3")) {

			csvCodePageName = "iso-8859-3";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_4")) {

			csvCodePageName = "iso-8859-4";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_5")) {

			csvCodePageName = "iso-8859-5";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_7")) {

			csvCodePageName = "iso-8859-7";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_8")) {

			csvCodePageName = "iso-8859-8";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_9")) {

			csvCodePageName = "iso-8859-9";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_13")) {

			csvCodePageName = "iso-8859-13";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO8859_15")) {

			csvCodePageName = "iso-8859-15";
		}

		// Japanese
		else if (vmCodePage.equalsIgnoreCase("MS932")) {

			csvCodePageName = "Shift_JIS";
		}
		else if (vmCodePage.equalsIgnoreCase("EUC_JP")) {

			csvCodePageName = "euc-jp";
		}

		// Korean
		else if (vmCodePage.equalsIgnoreCase("EUC_KR")) {

			// EUC_KR maps back to KS_C_5601, so the later euc-kr entry for the same name is never
			// reached.
			csvCodePageName = "KS_C_5601";
		}
		else if (vmCodePage.equalsIgnoreCase("ISO2022KR")) {

			csvCodePageName = "iso-2022-kr";
		}
		else if (vmCodePage.equalsIgnoreCase("EUC_KR")) {

			csvCodePageName = "euc-kr";
		}

		// Japanese
		else if (vmCodePage.equalsIgnoreCase("ISO2022JP")) {

			csvCodePageName = "iso-2022-jp";
		}

		// Chinese
		else if (vmCodePage.equalsIgnoreCase("EUC_CN")) {

			// EUC_CN maps back to gb2312, so the later hz-gb-2312 entry for the same name is never
			// reached.
			csvCodePageName = "gb2312";
		}
		else if (vmCodePage.equalsIgnoreCase("GBK")) {
			
			csvCodePageName = "GBK";
		}
		else if (vmCodePage.equalsIgnoreCase("Big5")) {
			
			csvCodePageName = "Big5";
		}

		// Macintosh
		else if (vmCodePage.equalsIgnoreCase("MacCentralEurope")) {

			csvCodePageName = "MACINTOSH";
		}

		// Cyrillic
		else if (vmCodePage.equalsIgnoreCase("koi8-r")) {

			csvCodePageName = "KOI8_R";
		}

		// Chinese GB2312 encoding scheme
		else if (vmCodePage.equalsIgnoreCase("EUC_CN")) {
			csvCodePageName = "hz-gb-2312";
		}

		// EBCDIC
		else if (vmCodePage.equalsIgnoreCase("Cp037")) {

			csvCodePageName = "IBM037";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp273")) {

			csvCodePageName = "IBM273";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp277")) {

			csvCodePageName = "IBM277";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp278")) {

			csvCodePageName = "IBM278";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp280")) {

			csvCodePageName = "IBM280";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp284")) {

			csvCodePageName = "IBM284";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp285")) {

			csvCodePageName = "IBM285";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp930")) {

			// Cp930 and Cp939 reach only their first entries, IBM290 and IBM-939.
			csvCodePageName = "IBM290";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp297")) {

			csvCodePageName = "IBM297";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp420")) {

			csvCodePageName = "IBM420";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp424")) {

			csvCodePageName = "IBM424";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp437")) {

			csvCodePageName = "IBM437";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp500")) {

			csvCodePageName = "IBM500";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp775")) {

			csvCodePageName = "IBM775";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp850")) {

			csvCodePageName = "IBM850";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp852")) {

			csvCodePageName = "IBM852";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp855")) {

			csvCodePageName = "IBM855";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp857")) {

			csvCodePageName = "IBM857";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp858")) {

			csvCodePageName = "IBM00858";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp860")) {

			csvCodePageName = "IBM860";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp861")) {

			csvCodePageName = "IBM861";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp862")) {

			csvCodePageName = "IBM862";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp863")) {

			csvCodePageName = "IBM863";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp864")) {

			csvCodePageName = "IBM864";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp865")) {

			csvCodePageName = "IBM865";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp866")) {

			csvCodePageName = "IBM866";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp869")) {

			csvCodePageName = "IBM869";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp870")) {

			csvCodePageName = "IBM870";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp871")) {

			csvCodePageName = "IBM871";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp939")) {

			csvCodePageName = "IBM-939";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp943")) {

			csvCodePageName = "IBM-943_P14A-2000";
		}

		else if (vmCodePage.equalsIgnoreCase("Cp1026")) {

			csvCodePageName = "IBM1026";
		}

		else if (vmCodePage.equalsIgnoreCase("Cp1140")) {

			csvCodePageName = "IBM01140";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1141")) {

			csvCodePageName = "IBM01141";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1142")) {

			csvCodePageName = "IBM01142";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1143")) {

			csvCodePageName = "IBM01143";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1144")) {

			csvCodePageName = "IBM01144";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1145")) {

			csvCodePageName = "IBM01145";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1146")) {

			csvCodePageName = "IBM01146";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1147")) {

			csvCodePageName = "IBM01147";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1148")) {

			csvCodePageName = "IBM01148";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp1149")) {

			csvCodePageName = "IBM01149";
		}

		else if (vmCodePage.equalsIgnoreCase("Cp930")) {

			csvCodePageName = "IBM-5026";
		}
		else if (vmCodePage.equalsIgnoreCase("Cp939")) {

			csvCodePageName = "IBM-5035";
		}

		// Unsupported encoding
		else {
			csvCodePageName = null;
		}

		return csvCodePageName;
	}
	
	boolean isSingleByteEncoding(String csvCodePageName) {
		boolean singleByte = true;

		// Only the Windows 125x pages, the listed ISO-8859 pages and US-ASCII count as
		// single-byte. windows-874, the EBCDIC pages and everything else return false, and so stay
		// on the decoding path. A null name throws NullPointerException.
		if (csvCodePageName.equalsIgnoreCase("windows-1250")
			|| csvCodePageName.equalsIgnoreCase("windows-1251")
			|| csvCodePageName.equalsIgnoreCase("windows-1252")
			|| csvCodePageName.equalsIgnoreCase("windows-1253")
			|| csvCodePageName.equalsIgnoreCase("windows-1254")
			|| csvCodePageName.equalsIgnoreCase("windows-1255")
			|| csvCodePageName.equalsIgnoreCase("windows-1256")
			|| csvCodePageName.equalsIgnoreCase("windows-1257")
			|| csvCodePageName.equalsIgnoreCase("windows-1258")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-1")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-2")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-3")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-4")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-5")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-7")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-8")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-9")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-13")
			|| csvCodePageName.equalsIgnoreCase("iso-8859-15")
			|| csvCodePageName.equalsIgnoreCase("us-ascii")) {
			
			//
			// These encodings are all single byte.
			//
			singleByte = true;
		}
		else {
			singleByte = false;
		}
		return singleByte;
	}
}
