package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
  * This class provides a basic Service implementation of a CLOB
  * and it serves as a template for building other stacked Clob
  * implementations.  This implementation implies read/write of data from/to 
  * an underlying Clob.
  */

public class BaseImplClobService extends BaseImplClob {

  private static String footprint =
  "$Revision:   3.2.2.0  $";

  // -- Instance Data ------------------------------------------------
  protected BaseImplClob subImplClob;

  // -- Public Methods -----------------------------------------------

  /**
    * Constructor which accepts a subImplClob.
    * @param subImplClob The next BaseImplClob in the chain
    */
  public BaseImplClobService(BaseImplClob subImplClob, BaseExceptions exceptions) {
    super(exceptions);

    // The chained Clob must be non-null; every method here delegates to it without checking.
    UtilDebug.ElleFen_assert("Must supply the Clob to chain to",
      subImplClob != null);

    this.subImplClob = subImplClob;
  }

  /**
    * Reads len chars from the Clob into the BaseClobPort starting at offset off;
    * cloboff is the first char within the BaseClobPort to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param clobOffset The offset in the Clob data to begin reading from
    * @param len The number of chars to read
    * @return    The number of chars actually read (this may differ from
    *            the number of chars requested and an application may
    *            choose to call read again to get the remaining chars).
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public int readData(char[] buff, int off, long clobOffset, int len)
  throws SQLException {
    // Every call is forwarded unchanged; subclasses override only the calls they change.
    return subImplClob.readData(buff, off, clobOffset, len);
  }

  /**
    * Writes (overwrites) the next len chars pointed to by the BaseClobPort
    *    starting at offset off into the BaseClobPort starting at pos
    * @param pos What char within the BaseClobPort to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of chars to write
    * @return    The number of chars actually written
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public int writeData(long pos, char[] buff, int off, int len) 
  throws SQLException {
    return subImplClob.writeData(pos, buff, off, len);
  }

  /**
    * Truncates the Clob to a length of len
    * @param len The new size of the Clob.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public void truncate(long len) throws SQLException {
    subImplClob.truncate(len);
  }

  /**
    * Tells the caller how big this chunk of data is
    * @return The length of this Clob
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long getLength() throws SQLException {
    return subImplClob.getLength();
  }

  /**
    * Close the underlying resources associated with this Clob
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public void close() throws SQLException {
    subImplClob.close();
  }

  /**
    * Utility method to check if the ClobImpl supports the find method
    * @return true if the chained ClobImpl does support the find method, false otherwise
    */
  public boolean supportsSearch() {
    return subImplClob.supportsSearch();
  }

  /**
    * Utility method to search through the Clob data
    * @param pattern Pattern to be searched for
    * @param start   Index in this Clob at which to begin the search
    * @return The position in this Clob where the pattern was found,
    *         as reported by the chained Clob.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(String pattern, long start) throws SQLException {
    return subImplClob.find(pattern, start);
  }

  /**
    * Utility method to determine the size beyond which streaming in/out
    *    is more efficient (both in terms of code path and actual data
    *    movement)
    * @return Max size of a single piece of data to be inserted into or
    *         extraced from the underlying implementation; 0 if this
    *         function doesn't apply (ie. there's no chunking
    */
  public long getMaxChunkSize() {
    return subImplClob.getMaxChunkSize();
  }

  /**
   * Package-private access to the next layer, for code that walks the chain.
   */
  BaseImplClob getChainedImplClob() {
    return subImplClob;
  }
}
