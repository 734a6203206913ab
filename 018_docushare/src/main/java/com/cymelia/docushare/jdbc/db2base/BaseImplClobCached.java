package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
  * This class provides a caching/ implementation for the
  * BaseImplClob interface.  It is a Service layer on an underlying Clob
  * implementation and provides performance improvements.
  *
  * Notes on the implementation:
  * <ul>
  * <li> Clob cache is utilizing Java chars for its original buffer content
  * handling,
  * </ul>
  */

public class BaseImplClobCached extends BaseImplClobService {

  private static String footprint =
  "$Revision:   3.3.2.0  $";

  // -- Instance Data ------------------------------------------------
  private int cacheStartOffset = -1;
  private int cacheEndOffset = -1;
  private char cachedData[] = null;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param subClob The next Clob in the chain
    * @param exceptions The Exception generator passed in from the wrapping Clob
    */

  public BaseImplClobCached(BaseImplClob subClob, BaseExceptions exceptions) {
    super(subClob, exceptions);
  }

  /**
    * Reads len chars from the Clob into the array port starting at offset off;
    * pos is the first char within the Clob to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param pos What char within the Clob to read from
    * @param len The number of chars to read
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public  int readData(char[] buff, int off, long pos, int len) throws SQLException {
    fetchDataToCache(pos, len);
    int iPos = new Long(pos).intValue();
    // The cache is indexed by the 1-based offset itself, so pos is used directly as the array
    // index.
    System.arraycopy(cachedData,iPos,buff,off,len);
    return len;
  }


  /**
    * Writes (overwrites) the next len chars pointed to by
    * buff starting at offset off into the Clob starting at pos
    * @param pos What char within the Clob to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of chars to write
    * @return The number of chars actually written.
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public int writeData(long pos, char[] buff, int off, int len) throws SQLException {
    // Any write invalidates the whole cache; the next read refetches from the chained Clob.
    cacheStartOffset = -1;
    return subImplClob.writeData(pos, buff, off, len);
  }

  // -- Protected Methods --------------------------------------------
  /**
    * Utility method to access a cached character array
    * @return a handle to the cached data
    */
  protected char[] getCachedData() {
    // Returns the live array, not a copy; index 0 is unused because offsets are 1-based.
    return cachedData;
  }


  /**
    * Read and cache a certain amount of data
    * @param clobOffset   The offset (1-based) into the Clob at which to begin
    * @param numCharsToRead The amount of Clob data to read.
    * @exception java.sql.SQLException Thrown if an error occurs.
    */
  protected void fetchDataToCache(long  clobOffset, int numCharsToRead) throws SQLException {
    // Offsets are 1-based, so 0 and negatives are invalid.
    UtilDebug.ElleFen_assert("clobOffset must be positive",
      clobOffset > 0);

    UtilDebug.ElleFen_assert("numCharsToRead must be non-negative",
      numCharsToRead >= 0);

    // The buffer is sized once from the length at first use; later growth of the Clob is not
    // reflected.
    createCacheBuffer();

    //Arbitrary limit here so that we don't run out of memory:
    //1 GB - 1 char
    if (clobOffset + numCharsToRead > 1073741823)  {
      throw exceptions.getException(6066);
    }

    //Offsets are 1-based; the cache is indexed by the same offsets
    int iClobOffset = new Long(clobOffset).intValue();
    //Exclusive end of the requested range
    int iClobOffsetEnd = new Long(clobOffset + numCharsToRead).intValue();

    int curCacheStartOffset = iClobOffset;
    int curCacheEndOffset = iClobOffsetEnd;

    //An empty cache is filled in one pass; otherwise the missing parts
    //before and after the cached range are read separately
    if (cacheStartOffset == -1 || cacheEndOffset == -1 )  {
      UtilDebug.ElleFen_assert("Invalid Cache State",
        cacheStartOffset == -1 && cacheEndOffset == -1); 

      // A zero-length request leaves the cache empty (both offsets stay -1).
      int numChars = iClobOffsetEnd - iClobOffset;
      if (numChars > 0)  {
        subImplClob.readData(cachedData, curCacheStartOffset, iClobOffset, numChars);
        cacheStartOffset = curCacheStartOffset;
        // cacheEndOffset is inclusive: reading 10 chars from offset 1 gives start 1, end 10.
        cacheEndOffset = curCacheEndOffset - 1;
      }
      return;
    }

    //Do a prepend to the cache
    if (iClobOffset < cacheStartOffset)  {
      int numChars = cacheStartOffset - iClobOffset;
      if (numChars > 0)  {
        // Reads only up to the old start, so the cached range stays contiguous.
        subImplClob.readData(cachedData, curCacheStartOffset, iClobOffset, numChars );
        cacheStartOffset = curCacheStartOffset;
      }
    }

    //Do an append to the cache
    if (iClobOffsetEnd > cacheEndOffset)  {
      // cacheEndOffset is inclusive, so appending begins right after it.
      curCacheStartOffset = cacheEndOffset + 1;
      iClobOffset = curCacheStartOffset;
      //cacheEndOffset is inclusive, so reading starts right after it
      int numChars = iClobOffsetEnd - curCacheStartOffset;
      if (numChars > 0)  {
        subImplClob.readData(cachedData, curCacheStartOffset, iClobOffset, numChars);
        // The stored end is inclusive again, one less than the exclusive requested end.
        cacheEndOffset = iClobOffsetEnd - 1;
      }
    }
  }

  // -- Private Methods ----------------------------------------------
  /**
   * Creates the char buffer sized to the whole Clob
   */
  private void createCacheBuffer() throws SQLException {
    if (cachedData == null)  {
      int bufferLength;
      try {
        // A length too large for a long-to-int conversion, or a failing getLength, is reported as
        // error 6066.
        bufferLength = new Long(getLength()).intValue();
      } catch (Exception e) {
        throw exceptions.getException(6066);
      }

      //arrays start at 0, our indices start at 1, so add one for
      //extra buffer room
      cachedData = new char[bufferLength + 1];
    } 
  }
}
