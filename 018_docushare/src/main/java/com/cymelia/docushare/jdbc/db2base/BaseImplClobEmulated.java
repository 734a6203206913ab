package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDataConversions;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.io.Reader;
import java.sql.SQLException;

/**
  * This class provides an implementation of a CLOB that is based on
  * using an emulated UtilPagedTempBuffer to store the LOB data.
  * Each char is stored as two bytes, high byte first.
  */

public class BaseImplClobEmulated extends BaseImplClob {

  private static String footprint =
    "$Revision:   1.5.3.0  $";

  /**
   * Each UCS-2 char is stored as two bytes, so every char offset and length is doubled for the
   * buffer.
   */
  private static final int WIDE_BYTES_PER_CHAR = 2;

  // -- Instance Data ------------------------------------------------

  private UtilPagedTempBuffer  clobData;

  // -- Methods ------------------------------------------------------

  /**
    * Standard ctor
    * @param exceptions The Exception generator passed in from the wrapping Clob
    */
  public BaseImplClobEmulated(BaseExceptions exceptions, UtilPagedTempBuffer buffer) 
  throws SQLException {
    super(exceptions);
    clobData = buffer;
  }

  public BaseImplClobEmulated(BaseExceptions exceptions, Reader inStream)
      throws SQLException {
    super(exceptions);
    try {
      // The paged buffer starts empty and grows as the stream is written.
      clobData = new UtilPagedTempBuffer(2, 16);
      char[] buffer = new char[1024];
      // Each char takes two bytes, so 1024 chars fill exactly 2048 bytes.
      byte[] tmpBuffer = new byte[1024*2];	//since 16 bits per character
      int numRead = inStream.read(buffer);
      long filePointer = 0;
      while (numRead != -1) {
        int bufCursor = 0;
        for (int i=0; i<numRead; i++) {
          int charToWrite = (int)buffer[i];
          int bufferIndex = bufCursor++;
          // High byte first: char 0x1234 is stored as bytes 0x12, 0x34.
          tmpBuffer[bufferIndex] = (byte)((charToWrite >>> 8) & 0xFF);
          bufferIndex = bufCursor++;
          tmpBuffer[bufferIndex] = (byte)((charToWrite >>> 0) & 0xFF);
        }
        // Only the bytes converted in this pass are written; bufCursor is twice numRead.
        clobData.write(filePointer, tmpBuffer, 0, bufCursor);
        filePointer += bufCursor;
        numRead = inStream.read(buffer);
      }
    } catch (Exception e) {
      throw exceptions.getException(e);
    }
  }
  /**
    * Utility method to check if the ClobImpl supports the find method
    * @return true - this ClobImpl does support the find method
    */
  public boolean supportsSearch() {
    return true;
  }

  /**
    * Implementation of the Clob.find method for this class
    * @param pattern The pattern to be searched for
    * @param start   The index in this Clob at which to begin
    * @return        The position (offset+1) in this Clob
    *                where the pattern was found (-1 if the pattern was not
    *                found).
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(String pattern, long start) throws SQLException {
    //keep position within read page; remember the match entry point
    long searchEnd = getLength() * WIDE_BYTES_PER_CHAR;
    // Converts a 1-based char start to a 0-based byte offset: start 3 gives byte 4.
    long position = ((start - 1) * WIDE_BYTES_PER_CHAR);
    long searchCharPosition = 0;
    long  patternLen =  pattern.length();
	byte[] b = new byte[WIDE_BYTES_PER_CHAR];
    long returnPosition = position;

    try {
      // An empty pattern skips the loop and returns start.
      while (searchCharPosition < patternLen) {
        if (position == searchEnd) {
            return -1;        //search ended unsuccessfully
        }
        char chrPattern = pattern.charAt((int)(searchCharPosition++));
        clobData.read(position, b, 0, WIDE_BYTES_PER_CHAR);
		position += WIDE_BYTES_PER_CHAR;

        // Rebuilds the char high byte first, matching how the constructor stores it.
        if (chrPattern != (char)(((b[0] & 0xFF) << 8) + ((b[1] & 0xFF) << 0))) {
          //match failed in the middle: look for the first pattern char
          //again, starting one char after the last entry point
          searchCharPosition = 0;
          char firstChar = pattern.charAt((int)(searchCharPosition++));
          // Rescanning starts one char after the last entry point, so overlapping matches are not
          // skipped.
          position = returnPosition + WIDE_BYTES_PER_CHAR;
          do {
            if (position >= searchEnd) {
                return -1;
            }
            clobData.read(position, b, 0, WIDE_BYTES_PER_CHAR);
            position += WIDE_BYTES_PER_CHAR;
          } while (firstChar != (char)(((b[0] & 0xFF) << 8) + ((b[1] & 0xFF) << 0)));
          // position is past the char that matched the first pattern char, so the entry point is
          // one char less.
          returnPosition = position - WIDE_BYTES_PER_CHAR;
        }
      }

    } catch (Exception e) {
      throw exceptions.getException(e);
    }

    // Converts the byte offset back to a 1-based char position: byte 4 gives position 3.
    return ((returnPosition / WIDE_BYTES_PER_CHAR) + 1);

  } // end "find" method
  
  /**
    * Reads len chars from the Clob into the clobPort starting at offset off;
    * pos is the first char within the Clob to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param pos What char within the Clob to read from
    * @param len The number of chars to read
    * @return    The number of chars actually read (this may differ from
    *            the number of chars requested and an application may
    *            choose to call read again to get the remaining chars).
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public  int readData(char[] buff, int off, long pos, int len) 
  throws SQLException {
    try {
      // Reads are done in bytes and converted two at a time into chars.
      byte[] tmpBuf = new byte[len * WIDE_BYTES_PER_CHAR];
      int bytesRead = clobData.read((pos-1) * WIDE_BYTES_PER_CHAR,tmpBuf,0,len * WIDE_BYTES_PER_CHAR);
      for (int i=0; i<bytesRead; i+=WIDE_BYTES_PER_CHAR) {
        buff[off++] = (char) (((tmpBuf[i] & 0xFF) << 8) | (tmpBuf[i+1] & 0xFF));
      }
      // The return value counts whole chars; a trailing odd byte is not counted.
      return bytesRead / WIDE_BYTES_PER_CHAR;
    } catch (Exception e) { 
      throw exceptions.getException(e);
    }
  }
  /**
    * Writes (overwrites) the next len chars pointed to by buff 
    * starting at offset off into the Clob starting at pos
    * @param pos What char within the Clob to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of chars to write
    * @return    The number of chars actually written
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public int writeData(long pos, char[] buff, int off, int len)
  throws SQLException {
    try {
      byte[] tmpBuf = UtilDataConversions.UCS2CharArrayToByteArray(buff, off, len);
      // The byte count written is halved back to chars.
      return (clobData.write((pos-1) * WIDE_BYTES_PER_CHAR, tmpBuf, 0,
                              tmpBuf.length)) / WIDE_BYTES_PER_CHAR;
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

  /**
    * Truncates the Clob to a length of newLen
    * @param newLen The new size of the Clob.
    * @throws java.sql.SQLException May be thrown if an error occurs
    */
  public void truncate(long newLen) throws SQLException {
    try {
      // The char length is doubled to give the byte length.
      clobData.truncate(newLen * WIDE_BYTES_PER_CHAR );
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }
  
  /**
    * Tells the caller how big this chunk of data is
    * @return The length of this Clob 
   * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long getLength() throws SQLException {
    // The buffer size is in bytes, so halving gives the char count.
    return clobData.getSize() / WIDE_BYTES_PER_CHAR;
  }

  /**
    * Close the underlying resources associated with this CLOB
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public void close() throws SQLException {
    try {
      clobData.truncate(true);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }
}
