package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.io.InputStream;
import java.sql.SQLException;

/**
  * This class provides an implementation of a BLOB that is based on
  * using an emulated UtilPagedTempBuffer to store the LOB data.
  */

public class BaseImplBlobEmulated extends BaseImplBlob {

  private static String footprint =
  "$Revision:   1.3.5.0  $";

  // -- Instance Data ------------------------------------------------

  private UtilPagedTempBuffer  blobData;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param exceptions The Exception generator passed in from the wrapping Blob
    */

  public BaseImplBlobEmulated(BaseExceptions exceptions, UtilPagedTempBuffer buffer)
      throws SQLException {
    super(exceptions);
    blobData = buffer;
  }

  // Copies the whole stream into a new paged buffer
  public BaseImplBlobEmulated(BaseExceptions exceptions, InputStream inStream)
      throws SQLException {
    super(exceptions);
    try {
      // The buffer grows as bytes are written at increasing offsets, so the stream is copied in
      // 1024-byte reads with no length known up front.
      blobData = new UtilPagedTempBuffer(2048);
      byte[] buffer = new byte[1024];
      // read returns -1 only at end of stream; a read of 0 bytes writes nothing and loops again.
      int numRead = inStream.read(buffer);
      long filePointer = 0;
      while (numRead != -1) {
        blobData.write(filePointer, buffer, 0, numRead);
        filePointer += numRead;
        numRead = inStream.read(buffer);
      }
    } catch (Exception e) {
      // Any failure, including an IOException from the stream, is turned into an SQLException by
      // the exception generator.
      throw exceptions.getException(e);
    }
  }

  /**
    * Utility method to check if the BlobImpl supports the find method
    * @return true - this BlobImpl does support the find method
    */
  public boolean supportsSearch() {
    return true;
  }

  /**
    * Implementation of the Blob.find method for this class
    * @param pattern The pattern to be searched for
    * @param start   The index in this Blob at which to begin the search
    * @return The position (offset+1) in this Blob where the pattern was found
    *         (-1 if the pattern was not found).
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(byte[] pattern, long start) throws SQLException {
    //keep position within read page; remember the match entry point
    long searchEnd = getLength();
    // start is 1-based while the buffer is 0-based, so start 1 reads buffer offset 0.
    long position = (start - 1);
    // returnPosition is the 0-based offset where the current candidate match began.
    long returnPosition = position;
    int searchStringPosition = 0;
    int  patternLen =  pattern.length;

    try {
      // An empty pattern skips the loop and returns start unchanged.
      while (searchStringPosition < patternLen) {
        if (position == searchEnd) {
            return -1;        //search ended unsuccessfully
        }
        // Both counters advance before the comparison, so after a mismatch position is already one
        // past the failing byte.
        if (pattern[searchStringPosition++] != blobData.read(position++)) {
          //match failed in the middle: look for the first pattern byte
          //again, starting one byte after the last entry point
          searchStringPosition = 0;
          byte firstByte = pattern[searchStringPosition++];
          // Rescanning starts one byte after the last entry point, so overlapping matches are not
          // skipped: for "aab" in "aaab" the second try starts at offset 1.
          position = returnPosition + 1;
          do {
            if (position == searchEnd) {
                return -1;
            }
          } while (firstByte != blobData.read(position++));
          // position was advanced past the byte that matched the first pattern byte, so the new
          // entry point is one less.
          returnPosition = position - 1;
        }
      }
    } catch (Exception e) {
      throw exceptions.getException(e);
    }
    // Converts back to a 1-based position: a match at offset 4 returns 5.
    return returnPosition + 1;
  } // end "find" method

  /**
    * Reads len bytes from the Blob into the BlobPort starting at offset off;
    *    pos is the first byte within the Blob to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param pos What byte within the Blob to read from
    * @param len The number of bytes to read
    * @return    The number of bytes actually read
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public int readData(byte[] buff, int off, long pos, int len) throws SQLException {
    try {
      // Blob positions are 1-based; the paged buffer is 0-based.
      return blobData.read(pos - 1, buff, off, len);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

  /**
    * Writes (overwrites) the next len bytes pointed to by buffer
    *    starting at offset off into the Blob starting at pos
    * @param pos What byte within the Blob to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of bytes to write
    * @return    The number of bytes actually written
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public int writeData(long pos, byte[] buff, int off, int len) throws SQLException {
    try {
      // The same 1-based to 0-based shift as in readData.
      return blobData.write(pos - 1, buff, off, len);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

 /**
    * Truncates the Blob to a length of newLen
    * @param newLen The new size of the Blob.
    * @throws java.sql.SQLException May be thrown if an error occurs
    */
  public void truncate(long newLen) throws SQLException {
    try {
      // newLen is passed without offset adjustment, because a length is the same in both bases.
      blobData.truncate(newLen);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

  /**
    * Tells the caller how big this chunk of data is
    * @return The length of this Blob 
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long getLength() throws SQLException {
    return blobData.getSize();
  }

  /**
    * Close the underlying resources associated with this BLOB
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public void close() throws SQLException {
    try {
      // The truncate(boolean) overload is used here; a buffer handed in to the constructor is
      // released with this Blob.
      blobData.truncate(true);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }
}
