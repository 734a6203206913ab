package com.cymelia.docushare.jdbc.db2base;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds the values of one binary column for up to maxColumnValues cached rows, and each row index
 * picks the slot in every per-row array. A value lives in one of three storages: Direct (a slice
 * of a caller's byte array), Copied (this object's own BaseCsvByteBuilder) or File (a lob filename
 * read through streams). Binary data is held as hex text, so byte getters return half the text
 * length.
 */
class BaseCsvColumnBinary extends BaseCsvColumn
{
  private static String footprint = "$Revision:   1.0.1.1  $";

  private byte[][] m_directByteBuffer;                      // Direct byte buffers,
  private BaseCsvByteBuilder[] m_copyByteBuffer;            //  copied byte buffers and
  private char[] m_decodeCharBuffer;                        //  decoded char buffer pointers.

  /**
   * canGetBytesForChar starts true and stays true until recordFilenameValue finds differing code
   * pages.
   */
  BaseCsvColumnBinary(String directoryName,
                      BaseConnection connection,
                      int maxColumnValues) {
    m_bulkFilesDirectoryName = directoryName;
    this.connection = connection;
    canGetBytesForChar = true;
    init(maxColumnValues);
  }

  /**
   * Sizes storage for a single cached value.
   */
  BaseCsvColumnBinary() {
    init(1);
  }

  Object getDirectBuffer(int columnIndex) {
    return m_directByteBuffer[columnIndex];
  }

  void resetDirectBuffer(int columnIndex) {
    m_directByteBuffer[columnIndex] = null;
  }

  Object getCopyBuffer(int columnIndex) {
    return m_copyByteBuffer[columnIndex];
  }

  void resetCopyBuffer(int columnIndex) {
    m_copyByteBuffer[columnIndex] = null;
  }

  void releaseCopyBuffer(int columnIndex) {
    m_copyByteBuffer[columnIndex].close();
  }

  /**
   * Every per-row array gets the same length, so any columnIndex passed to the other methods must
   * lie in 0..maxColumnValues-1. Calling this again drops all cached values and copy buffers.
   */
  void init(int maxColumnValues) {
    m_maxCachedValues = maxColumnValues;
    m_columnStorage = new int[m_maxCachedValues];
    m_isNull = new boolean[m_maxCachedValues];
    m_lobFilename = new String[m_maxCachedValues];
    m_lobFile = new RandomAccessFile[m_maxCachedValues];
    m_lobFileDescriptor = new FileDescriptor[m_maxCachedValues];
    m_lobFileStream = new FileInputStream[m_maxCachedValues];
    m_lobFileStreamReader = new BufferedReader[m_maxCachedValues];

    m_directOffset = new int[m_maxCachedValues];
    m_directLength = new int[m_maxCachedValues];
    m_directByteBuffer = new byte[m_maxCachedValues][];
    m_copyByteBuffer = new BaseCsvByteBuilder[m_maxCachedValues];
    m_LobFileStreamReaderOffset = new long[m_maxCachedValues];
  }

  /**
   * Returns the slot to empty Direct storage. The copy buffer is kept and only cleared, so later
   * copies can reuse its capacity. An open lob file is closed before its name is dropped, so no
   * stream stays open.
   */
  void reset(int columnIndex) {
    canGetBytesForChar = true;
    // Storage = record direct byte buffer.
    m_columnStorage[columnIndex] = ColumnStorage_Direct;

    if (m_copyByteBuffer[columnIndex] != null)	// Just clear the copied data buffer.
      m_copyByteBuffer[columnIndex].clear();    // We'll try to re-use it.

    m_directByteBuffer[columnIndex] = null;
    m_directOffset[columnIndex] = 0;
    m_directLength[columnIndex] = 0;

    m_isNull[columnIndex] = false;

    if (m_lobFilename[columnIndex] != null) { // If there is a lob filename,
      closeLobFile(columnIndex);              //  then close any open lob file for it.
      m_lobFilename[columnIndex] = null;
    }
  }

  /**
   * After this call the slot no longer refers to the caller's array, so that array may be reused.
   * Null values and slots already Copied or File are left unchanged.
   */
  void copyValue(int columnIndex) // Copies direct data into this object's own buffer.
      throws SQLException {
    // If already a copy or a file, then no operation is needed.

    if (m_isNull[columnIndex]) // nothing to copy.
      return;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
      // The first copy buffer is sized to the direct length. A buffer kept by reset is reused and
      // grows in append as needed.
      if (m_copyByteBuffer[columnIndex] == null)
        m_copyByteBuffer[columnIndex] = new BaseCsvByteBuilder(m_directLength[columnIndex]);

      m_copyByteBuffer[columnIndex].append(m_directByteBuffer[columnIndex],
                                           m_directOffset[columnIndex],
                                           m_directLength[columnIndex]);

      // The direct fields are cleared so that Copied is the only source for later reads.
      m_columnStorage[columnIndex] = ColumnStorage_Copied;
      m_directByteBuffer[columnIndex] = null;
      m_directOffset[columnIndex] = 0;
      m_directLength[columnIndex] = 0;
    }

  }

  /**
   * Loads the whole lob file into the copy buffer and restores the file position afterwards.
   */
  private void loadLobFile(int columnIndex) throws SQLException {
    try {
      long pos = m_lobFile[columnIndex].getFilePointer();
      byte[] data = new byte[(int)m_lobFile[columnIndex].length()];
      m_lobFile[columnIndex].seek(0);
      m_lobFile[columnIndex].readFully(data);
      m_lobFile[columnIndex].seek(pos);
      if (m_copyByteBuffer[columnIndex] == null)
        m_copyByteBuffer[columnIndex] = new BaseCsvByteBuilder(data.length);
      else
        m_copyByteBuffer[columnIndex].clear();
      m_copyByteBuffer[columnIndex].append(data, 0, data.length);
    } catch (IOException e) {
      throw connection.getExceptions().getException(e);
    }
  }

  /**
   * Binary columns only take bytes, so char input is refused.
   */
  void copyValue(int columnIndex, char[] data, int off, int len)
      throws SQLException {

    throw new SQLException("This method should not be called by an instance of BaseCsvColumnBinary.");
  }

  /**
   * Appends to any value recorded before. If that value was Direct it is copied first, so both
   * pieces end up together in the copy buffer.
   */
  void copyValue(int columnIndex, byte[] data, int off, int len)
      throws SQLException {

    if (m_isNull[columnIndex])
      return;

    copyValue(columnIndex);// Switches storage from direct to copy.
    m_copyByteBuffer[columnIndex].append(data, off, len);
  }

  void recordValue(int columnIndex, char[] data, int off, int len) throws SQLException {
    throw new SQLException("This method should not be called by an instance of BaseCsvColumnBinary.");
  }

  /**
   * The first piece is kept by reference and not copied. The caller's array must stay unchanged
   * until copyValue or reset runs. Any later piece, or any value already Copied, goes through the
   * copy path.
   */
  void recordValue(int columnIndex, byte[] data, int off, int len)
      throws SQLException {

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct
        && m_directLength[columnIndex] == 0) {  // Nothing recorded yet.
      m_directByteBuffer[columnIndex] = data;
      m_directOffset[columnIndex] = off;
      m_directLength[columnIndex] = len;
    }
    else
      copyValue(columnIndex, data, off, len);
  }

  /**
   * off is relative to the start of the recorded value and not to the caller's array. In Direct
   * storage it is added to m_directOffset. The decoded text becomes the lob filename, and from
   * then on reads come from the file.
   */
  void recordFilenameValue(int columnIndex, int off, int len)
      throws SQLException {

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
      try {
        // The filename is decoded with the CSV file code page, because it is read from the CSV
        // bytes.
        m_lobFilename[columnIndex] = new String(m_directByteBuffer[columnIndex], m_directOffset[columnIndex] + off, len, csvFileCodePageName);
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }
    }
    else {
      try {
        m_lobFilename[columnIndex] = new String(m_copyByteBuffer[columnIndex].getBytes(), off, len, csvFileCodePageName);
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }
    }
    m_columnStorage[columnIndex] = ColumnStorage_File;
    // The file contents use the external code page. When that differs from the CSV code page, byte
    // counts and char counts of the file need not match.
    if (!ExternalFileCodePageName.equalsIgnoreCase(csvFileCodePageName)) {
      // External and CSV file code pages differ, don't allow getBytes() calls on getters
      // because the byte array length will not match getBytes() value.
      canGetBytesForChar = false;
    }
  }

  /**
   * Shortens the recorded value by the given count of units, which here are bytes. The count must
   * not exceed the current length.
   */
  void trimValue(int columnIndex, int chars) { // Remove trailing nulls from a char
    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      m_directLength[columnIndex] -= chars;
    else {
      m_copyByteBuffer[columnIndex].setLength(m_copyByteBuffer[columnIndex].getLength() - chars);
    }
  }

  /**
   * Decodes the whole value with the CSV code page on each call, then copies chars
   * srcOff..srcOff+len-1. For File storage a sequential read continues the open reader, and any
   * other offset reopens the file and decodes it in full. Returns the number of chars copied,
   * which can be less than len near the end.
   */
  long getChars(int columnIndex, long srcOff, char[] dstBuff,
                int dstOff, int len) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    // The reader is opened lazily on the first read of a file value.
    if (m_columnStorage[columnIndex] == ColumnStorage_File
        && m_lobFileStreamReader[columnIndex] == null)
      openLobFile(columnIndex);

    if (dstBuff == null) {   // If character buffer is null, then this is a
      // character length request.
      if (m_columnStorage[columnIndex] == ColumnStorage_Direct) // Return the byte length.  This is NOT the same
        // length as the character length requested.
        return m_directLength[columnIndex]; // This is a length request!!!

      else if (m_columnStorage[columnIndex] == ColumnStorage_Copied)
        return m_copyByteBuffer[columnIndex].getLength();

      else { // if column storage = file.
        // Read the file contents into the copy buffer and return its byte length.
        loadLobFile(columnIndex);

        return m_copyByteBuffer[columnIndex].getLength();
      }
    }

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {  // It's a char buff and meaningful offset.
      char[] tempBuff = null;
      try {
        // need to obtain char buffer from byte buffer using proper charset first
        tempBuff = (new String(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex], csvFileCodePageName)).toCharArray();
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }
      // srcOff equal to the length is allowed and returns 0 chars. Only a larger offset is an
      // error.
      if (srcOff > tempBuff.length)
        throw connection.getExceptions().getException(6157); // offset out of bounds

      if (len > tempBuff.length - (int)srcOff) // Clamp to the available data,
        len = tempBuff.length - (int)srcOff;  //  sub-length as return count.

      System.arraycopy(tempBuff, (int)srcOff, dstBuff, dstOff, len);
    }
    else if (m_columnStorage[columnIndex] == ColumnStorage_Copied) {
      char[] tempBuff = null;
      try {
        // need to obtain char buffer from copied byte buffer using proper charset first
        tempBuff = (new String(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength(), csvFileCodePageName)).toCharArray();
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }
      if (srcOff > tempBuff.length)
        throw connection.getExceptions().getException(6157); // offset out of bounds

      if (len > tempBuff.length - (int)srcOff) // Clamp to the available data,
        len = tempBuff.length - (int)srcOff;  //  sub-length as return count.

      System.arraycopy(tempBuff, (int)srcOff, dstBuff, dstOff, len);
    }
    else if (m_LobFileStreamReaderOffset[columnIndex] == srcOff) { // Just take the next characters from the
      // existing file stream reader.
      try {
        len = m_lobFileStreamReader[columnIndex].read(dstBuff, dstOff, len);// External->char, no byte count
      } catch (IOException e) {
        throw new SQLException(e.getMessage());
      }

      // A -1 at end of file is reported as 0 chars.
      if (len == -1)
        len = 0;
      else
        m_LobFileStreamReaderOffset[columnIndex] += len; // Use character count for lob file position.
    }
    else { // Otherwise, the rarer case of reading characters from a point
      // not at the current file position.

      closeLobFile(columnIndex); // Close the resources for the lob file.
      // Reopening puts the file back at its start before the contents are loaded into the copy
      // buffer.
      openLobFile(columnIndex); // Open the file and streams.

      loadLobFile(columnIndex); // Stuff the values into the copy buffer.

      char[] tempBuff = null;
      try {
        // need to obtain char buffer from copied byte buffer using proper charset first
        tempBuff = (new String(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength(), csvFileCodePageName)).toCharArray();
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }
      if (srcOff > tempBuff.length)
        throw connection.getExceptions().getException(6157);  // This far-off-point just doesn't exist

      if (len > tempBuff.length - (int)srcOff) // Clamp to the available data,
        len = tempBuff.length - (int)srcOff;  //  sub-length as return count.

      System.arraycopy(tempBuff, (int)srcOff, dstBuff, dstOff, len);
    }

    return len; // This should be the number of character data returned.
  }

  /**
   * Converts hex text to raw bytes. For example "0x4142" is 6 text bytes with a prefix, which
   * gives 6/2 - 1 = 2 bytes, and byte k is read from text position k*2 + 2. For File storage the
   * file already holds raw bytes, so no conversion takes place. A null dstBuff asks only for the
   * byte length.
   */
  long getBytes(int columnIndex, long srcOff, byte[] dstBuff, int dstOff,
                int len) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_File
        && m_lobFileStream[columnIndex] == null)
      openLobFile(columnIndex);

    if (dstBuff == null) { // This is a byte length request.
      if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
        boolean hasPrefix = BaseCsvDataConvert.hasHexPrefix(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
        // An odd text length loses its last hex digit because of integer division.
        return m_directLength[columnIndex]/2 - (hasPrefix?1:0);
      }

      else if (m_columnStorage[columnIndex] == ColumnStorage_Copied) {
        boolean hasPrefix = BaseCsvDataConvert.hasHexPrefix(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength()) ;
        return m_copyByteBuffer[columnIndex].getLength()/2 - (hasPrefix?1:0);
      }

      else { // File storage: return the length of the file as the byte length.
        try {
          return m_lobFile[columnIndex].length();
        } catch (IOException e) {
          throw connection.getExceptions().getException(e);
        }
      }
    }

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {  // It's a byte buff and meaningful
      boolean hasPrefix = BaseCsvDataConvert.hasHexPrefix(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
      int byteLength = m_directLength[columnIndex]/2 - (hasPrefix?1:0);
      if (srcOff > byteLength) { // offset.
        throw connection.getExceptions().getException(6157); // offset out of bounds
      }

      if (len > byteLength - (int)srcOff) // Clamp to the available data,
        len = byteLength - (int)srcOff;  //  sub-length as return count.

      // Each output byte takes two hex chars. The prefix adds 2 text positions on top of the
      // direct offset.
      BaseCsvDataConvert.convertHexToBytes(m_directByteBuffer[columnIndex], m_directOffset[columnIndex] + (int)srcOff * 2 + (hasPrefix?2:0), len * 2, dstBuff, dstOff);
    }
    else if (m_columnStorage[columnIndex] == ColumnStorage_Copied) {
      boolean hasPrefix = BaseCsvDataConvert.hasHexPrefix(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
      int byteLength = m_copyByteBuffer[columnIndex].getLength()/2 - (hasPrefix?1:0);
      if (srcOff > byteLength) // offset.
        throw connection.getExceptions().getException(6157); // offset out of bounds

      if (len > byteLength - (int)srcOff) // Clamp to the available data,
        len = byteLength - (int)srcOff;  //  sub-length as return count.

      // The copy buffer starts at 0, so only the prefix is added to the offset.
      BaseCsvDataConvert.convertHexToBytes(m_copyByteBuffer[columnIndex].getBytes(), (int)srcOff * 2 + (hasPrefix?2:0), len * 2, dstBuff, dstOff);
    }
    else {
      // m_columnStorage == ColumnStorage_File
      try {
        // File bytes are returned as stored, and the length is the file size in bytes.
        long leng = m_lobFile[columnIndex].length();
        if (srcOff > leng) // offset.
          throw connection.getExceptions().getException(6157); // offset out of bounds

        if (len > leng - srcOff) // Clamp to the available data,
          len = (int)(leng - srcOff);  //  sub-length as return count.

        // The position of m_lobFile is used as the stream position, so reads count on both sharing
        // the same descriptor. A seek is made only when the requested offset is not the current
        // one.
        if (m_lobFile[columnIndex].getFilePointer() == srcOff) // Just take the bytes we want.
          len = m_lobFileStream[columnIndex].read(dstBuff, dstOff, len);
        else {
          m_lobFile[columnIndex].seek(srcOff); // Just take the bytes we want.
          len = m_lobFileStream[columnIndex].read(dstBuff, dstOff, len);
        }
      } catch (IOException e) {
        throw connection.getExceptions().getException(e);
      }
    }

    return len; // This should be the number of byte data returned.
  }

  /**
   * Returns the stored text bytes without hex decoding or recoding. Lengths and offsets are in raw
   * bytes of the CSV or lob file.
   */
  long getBytesForChar(int columnIndex, long srcOff, byte[] dstBuff,
                       int dstOff, int len) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_File
        && m_lobFileStream[columnIndex] == null)
      openLobFile(columnIndex);

    // For File storage the length is the file size in bytes, not a char count.
    if (dstBuff == null) { // This is a byte length request.
      if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
        return m_directLength[columnIndex];
      }

      else if (m_columnStorage[columnIndex] == ColumnStorage_Copied) {
         return m_copyByteBuffer[columnIndex].getLength();
      }

      else { // File storage
        try {
          return m_lobFile[columnIndex].length();
        } catch (IOException e) {
          throw connection.getExceptions().getException(e);
        }
      }
    }

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {  // It's a byte buff and meaningful

      if (srcOff > m_directLength[columnIndex])  // offset.
        throw connection.getExceptions().getException(6157); // offset out of bounds

      if (len > m_directLength[columnIndex] - (int)srcOff) // Clamp to the available data,
        len = m_directLength[columnIndex] - (int)srcOff;  //  sub-length as return count.

      // srcOff is relative to the value, so the direct offset is added to it.
      System.arraycopy(m_directByteBuffer[columnIndex], (int)srcOff + m_directOffset[columnIndex], dstBuff, dstOff, len);
    }
    else if (m_columnStorage[columnIndex] == ColumnStorage_Copied) {
      if (srcOff > m_copyByteBuffer[columnIndex].getLength())
        throw connection.getExceptions().getException(6157); // offset out of bounds

      if (len > m_copyByteBuffer[columnIndex].getLength() - (int)srcOff) // Clamp to the available data,
        len = m_copyByteBuffer[columnIndex].getLength() - (int)srcOff;  //  sub-length as return count.

      System.arraycopy(m_copyByteBuffer[columnIndex].getBytes(), (int)srcOff, dstBuff, dstOff, len);
    }
    else {
      // m_columnStorage == ColumnStorage_File
      try {
        long leng = m_lobFile[columnIndex].length();
        if (srcOff > leng)   // offset.
          throw connection.getExceptions().getException(6157); // offset out of bounds

        if (len > leng - srcOff) // Clamp to the available data,
          len = (int)(leng - srcOff);  //  sub-length as return count.

        if (m_lobFile[columnIndex].getFilePointer() == srcOff)  // Just take the bytes we want.
          len = m_lobFileStream[columnIndex].read(dstBuff, dstOff, len);
        else {
          m_lobFile[columnIndex].seek(srcOff); // Just take the bytes we want.
          len = m_lobFileStream[columnIndex].read(dstBuff, dstOff, len);
        }
      } catch (IOException e) {
        throw connection.getExceptions().getException(e);
      }
    }

    return len; // This should be the number of byte data returned.
  }

  /**
   * Get string representation of current column value.
   */
  String getString(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_File
        && m_lobFileStreamReader[columnIndex] == null)
      openLobFile(columnIndex);

    if (m_columnStorage[columnIndex]
        == ColumnStorage_Direct)
      try {
        return new String(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex], csvFileCodePageName);
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }

    if (m_columnStorage[columnIndex]
        == ColumnStorage_Copied) // Return a string made from the buffered data.
      try {
        return new String(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength(), csvFileCodePageName);
      } catch (UnsupportedEncodingException e) {
        throw connection.getExceptions().getException(e);
      }

    // else if m_columnStorage[columnIndex] == ColumnStorage_File, Read the file of characters to exhaustion

    StringBuffer buf = new StringBuffer();
    char[] tempBuf = new char[1024];
    boolean eof = false;

    if (m_LobFileStreamReaderOffset[columnIndex] != 0) {
      closeLobFile(columnIndex);
      openLobFile(columnIndex);
    }

    while (!eof) {
      int len;
      try {
        len = m_lobFileStreamReader[columnIndex].read(tempBuf, 0, tempBuf.length);
      } catch (IOException e) {
        throw connection.exceptions.getException(e);
      }
      if (len == -1)
        eof = true;
      else {
        buf.append(tempBuf, 0, len);
        m_LobFileStreamReaderOffset[columnIndex] += len;
      }

    }

    return buf.toString();
  }

  /**
   * Get decimal representation of current column value.
   */
  BigDecimal getDecimal(int columnIndex) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToDecimal(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToDecimal(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
  }

  /**
   * Get double representation of current column value.
   */
  double getDouble(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToDouble(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToDouble(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  float getFloat(int columnIndex) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToFloat(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToFloat(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
  }

  long getInt64(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToInt64(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToInt64(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
  }

  long getUInt64(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToUInt64(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToUInt64(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  int getInt32(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToInt32(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToInt32(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  int getUInt32(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToUInt32(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToUInt32(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  short getInt16(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToInt16(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToInt16(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  short getUInt16(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToUInt16(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToUInt16(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  byte getInt8(int columnIndex) throws SQLException {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToInt8(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToInt8(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
  }

  /**
   * This uses the same conversion as getByte.
   */
  byte getUInt8(int columnIndex) throws SQLException  {
    return getByte(columnIndex);
  }

  /**
   * Any nonzero UInt8 result counts as true.
   */
  boolean getBoolean(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToUInt8(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]) != 0;
    else
      return BaseCsvDataConvert.convertToUInt8(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength()) != 0;

  }

  BaseTimestamp getTimestamp(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct)
      return BaseCsvDataConvert.convertToTimestamp(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    else
      return BaseCsvDataConvert.convertToTimestamp(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());

  }

  /**
   * This uses the UInt8 conversion and keeps the result in a signed byte.
   */
  byte getByte(int columnIndex) throws SQLException  {
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
      return BaseCsvDataConvert.convertToUInt8(m_directByteBuffer[columnIndex], m_directOffset[columnIndex], m_directLength[columnIndex]);
    }
    else {
      return BaseCsvDataConvert.convertToUInt8(m_copyByteBuffer[columnIndex].getBytes(), 0, m_copyByteBuffer[columnIndex].getLength());
    }
  }

  /**
   * The first stored byte is widened to a char without any code page decoding. The value must be
   * non-empty.
   */
  char getChar(int columnIndex) throws SQLException {  // Return the first byte.
    if (m_isNull[columnIndex])
      throw connection.getExceptions().getException(6156); // no data;

    if (m_columnStorage[columnIndex] == ColumnStorage_Direct) {
      return (char)m_directByteBuffer[columnIndex][m_directOffset[columnIndex]];
    }
    else {
      return (char)m_copyByteBuffer[columnIndex].getBytes()[0];
    }
  }
}
