package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
  * This class provides a chunking implementation for the
  * BaseImplClob interface.  It is a Service layer on an underlying Clob
  * implementation that splits reads and writes into pieces of at most
  * maxChunkSize chars.
  */

public class BaseImplClobChunked extends BaseImplClobService {

  private static String footprint =
  "$Revision:   3.1.3.0  $";

  // -- Instance Data ------------------------------------------------
  private int maxChunkSize;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param subClob The next Clob in the chain
    * @param exceptions The Exception generator passed in from the wrapping Clob
    * @param maxChunkSize Max size of the chunk.
    */

  public BaseImplClobChunked(int maxChunkSize, BaseImplClob subClob, BaseExceptions exceptions) {
    super(subClob, exceptions);
    this.maxChunkSize = maxChunkSize;
  }

  /**
    * Reads len characters from the Clob into the BaseClobPort starting at offset off;
    * cloboff is the first character within the BaseClobPort to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param clobOffset The offset in the Clob data to begin reading from
    * @param len The number of characters to read
    * @return    the number of chars read
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public int readData(char[] buff, int off, long clobOffset, int len)
    throws SQLException {
    int charsToRead = len;

    while (charsToRead > 0)  {

      // Each pass asks for at most maxChunkSize chars; the last pass takes the remainder: 2500
      // chars with a chunk of 1000 reads 1000, 1000 and 500.
      int curCharsToRead = maxChunkSize;
      if (charsToRead < maxChunkSize)  {
        curCharsToRead = charsToRead;
      }

      // The actual count read advances the cursors, so short reads are continued on the next pass.
      int curCharsRead = subImplClob.readData(buff, off, clobOffset, curCharsToRead);
      if (curCharsRead <= 0)  {
        break;
      }

      //modify read parameters for next pass
      charsToRead -= curCharsRead; 
      off += curCharsRead;
      clobOffset += curCharsRead;
    }

    // Returns the chars read, which is less than len only when the Clob ends first.
    return len - charsToRead;
  }

  /**
    * Writes (overwrites) the next len chars pointed to by the BaseClobPort
    *    starting at offset off into the BaseClobPort starting at cloboff
    * @param clobOffset What char within the BaseClobPort to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of chars to write
    * @return    len
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public int writeData(long clobOffset, char[] buff, int off, int len)
    throws SQLException {
    int charsToWrite = len;

    int curMaxChunkSize = maxChunkSize;

    while (charsToWrite > 0)  {
      int curCharsToWrite = curMaxChunkSize;
      if (charsToWrite < curMaxChunkSize)  {
        curCharsToWrite = charsToWrite;
      } 

      //Do the write
      int curCharsWritten = subImplClob.writeData(clobOffset, buff, off, curCharsToWrite);

      //Update state for next pass
      charsToWrite -= curCharsWritten;
      off += curCharsWritten;
      clobOffset += curCharsWritten;
    }
    // Reports len even though the chained Clob may have written it in several pieces.
    return len; 
  }

  /**
    * Utility method to determine the size beyond which streaming in/out is 
    *   more efficient (both in terms of code path and actual data movement)
    * @return The maximum size of a single piece of data to be inserted into or extraced from
    *         th underlying implementation; 0 if this function doesn't apply (ie. there's no
    *         chunking
    */
  public long getMaxChunkSize() {
    // Returns 0 because chunking is already handled by this layer.
    return 0;
  }
}
