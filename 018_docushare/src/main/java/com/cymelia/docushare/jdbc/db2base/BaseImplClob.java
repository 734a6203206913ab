package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
  * BaseImplClob is the abstract class that serves as a base to all
  * Clob implementation.
  *
  */
public abstract class BaseImplClob {

  private static String footprint =
  "$Revision:   3.2.2.0  $";

  // -- Instance Data ------------------------------------------------
  protected BaseExceptions exceptions;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param exceptions The Exception generator passed in as a parameter
    */
  public BaseImplClob(BaseExceptions exceptions) {
    // Subclasses call exceptions.getException without a null check, so a generator is required.
    UtilDebug.ElleFen_assert("Must supply an exception generator",
      exceptions != null);

    this.exceptions = exceptions;
  }

  /**
    * Reads len chars from the Clob into the clob port starting at offset off;
    *    pos is the first char within the Clob to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param pos What char within the Clob to read from
    * @param len The number of chars to read
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public abstract int readData(char[] buff, int off, long pos, int len) throws SQLException;

  /**
    * Writes (overwrites) the next len chars pointed to by
    *    buff starting at offset off into the Clob starting at pos
    * @param pos What char within the Clob to start writing at
    * @param buff The buffer to pull the data from
    * @param off The offset to start from within buff
    * @param len The number of chars to write
    * @return The number of chars actually written.
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public abstract int writeData(long pos, char[] buff, int off, int len) throws SQLException;

  /**
    * Truncates the Clob to a length of len
    * @param len The new size of the Clob.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public abstract void truncate(long len) throws SQLException;

  /**
    * Tells the caller how big this chunk of data is
    * @return The length of this Clob 
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public abstract long getLength() throws SQLException;

  /**
    * Close the underlying resources associated with this Clob
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public abstract void close() throws SQLException;

  /**
    * Utility method to check if the ClobImpl supports the find method
    * @return true if this ClobImpl does support the find method, false otherwise.
    * The implementation of this method in BaseImplClob returns false.
    */
  public boolean supportsSearch() {
    // Callers should check this before calling find, which throws here by default.
    return false;
  }

  /**
    * Utility method to search through the Clob data
    * @param pattern The pattern to be searched for
    * @param pos     The index in this Clob at which to begin the search
    * @return The position (offset+1) in this Clob where the pattern was found.
    * The implementation of this method in BaseImplClob throws an exception.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(String pattern, long pos) throws SQLException {
    // Error 6003 is raised for any Clob layer that does not override find.
    throw exceptions.getException(6003);
  }

  /**
    * Utility method to determine the size beyond which streaming in/out is 
    *   more efficient (both in terms of code path and actual data movement)
    * @return The maximum size of a single piece of data to be inserted into or extraced from
    *         th underlying implementation; 0 if this function doesn't apply (ie. there's no
    *         chunking
    */
  public long getMaxChunkSize() {
    // 0 means no chunk limit applies.
    return 0;
  }
}
