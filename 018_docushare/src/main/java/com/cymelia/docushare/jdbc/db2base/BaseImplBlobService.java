package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
  * This class provides a basic Service implementation of a BLOB
  * and it serves as a template for building other stacked Blob
  * implementations.
  */

public class BaseImplBlobService extends BaseImplBlob {

  private static String footprint =
  "$Revision:   3.2.2.0  $";

  // -- Instance Data ------------------------------------------------
  protected BaseImplBlob subImplBlob;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param subImplBlob The next BaseImplBlob in the chain
    */

  public BaseImplBlobService(BaseImplBlob subImplBlob, BaseExceptions exceptions) {
    super(exceptions);

    // The chained Blob must be non-null; every method here delegates to it without checking.
    UtilDebug.ElleFen_assert("Must supply the Blob to chain to",
      subImplBlob != null);

    this.subImplBlob = subImplBlob;
  }

  /**
    * Tells the caller how big this chunk of data is
    * @return The length of this Blob 
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long getLength() throws SQLException {
    // Every call is forwarded unchanged; subclasses override only the calls they change.
    return subImplBlob.getLength();
  }

  /**
    * Reads len bytes from the Blob into the BaseBlobPort starting at offset off;
    *    pos is the first byte within the Blob to read from
    * @param buff The buffer that the data will be written to
    * @param off The offset within buff that the data will be written to
    * @param pos What byte within the Blob to read from
    * @param len The number of bytes to read
    * @return    The number of bytes actually read (this may differ from
    *            the number of bytes requested and an application may 
    *            choose to call read again to get the remaining bytes).
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public int readData(byte[] buff, int off, long pos, int len) throws SQLException {
    return subImplBlob.readData(buff, off, pos, len);
  }
 
  /**
    * Writes (overwrites) the next len bytes pointed to by buffer
    *    starting at offset off into the Blob starting at pos
    * @param pos What byte within the Blob to start writing at
    * @param buff The port to pull the data from
    * @param off The offset within buff that the data will be written to
    * @param len The number of bytes to write
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public int writeData(long pos, byte[] buff, int off, int len) throws SQLException {
    return subImplBlob.writeData(pos, buff, off, len);
  }

  /**
    * Truncates the Blob to a length of len
    * @param len The new size of the Blob.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public void truncate(long len) throws SQLException {
    subImplBlob.truncate(len);
  }

  /**
    * Close the underlying resources associated with this BLOB
    * @exception java.sql.SQLException may be thrown if an error occurs
    */
  public void close() throws SQLException {
    subImplBlob.close();
  }

  /**
    * Utility method to check if the BlobImpl supports the find method
    * @return true if the chained BlobImpl supports the find method
    */
  public boolean supportsSearch() {
    return subImplBlob.supportsSearch();
  }

  /**
    * Utility method to search through the Blob data
    * @param pattern The pattern to be searched for
    * @param pos     The index in this Blob at which to begin the search
    * @return The position in this Blob where the pattern was found,
    *         as reported by the chained Blob.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(byte[] pattern, long pos) throws SQLException {
    return subImplBlob.find(pattern, pos);
  }

  /**
    * Utility method to determine the size beyond which streaming in/out is 
    *   more efficient (both in terms of code path and actual data movement)
    * @return The maximum size of a single piece of data to be inserted 
    *         or extraced from the underlying implementation; 0 if this 
    *         function doesn't apply (ie. there's no chunking)
    */
  public long getMaxChunkSize() {
    return subImplBlob.getMaxChunkSize();
  }


  /**
   * Package-private access to the next layer, for code that walks the chain.
   */
  BaseImplBlob getChainedImplBlob() {
    return subImplBlob;
  }

  /**
    * Tells us whether the underlying BlobImpl should be closed down
    * when a BinaryStream pulling data out of this Blob is closed. 
    *
    * In general, this method will recurse down to the lowest level
    * blob object and ask it!
    *
    * @return true if the BlobImpl should be closed; false otherwise
    */
  public boolean getCloseImplBlobOnBinaryStreamClose() {
    // The answer comes from the chained Blob, so a stack of services reports the lowest layer's
    // setting.
    return subImplBlob.getCloseImplBlobOnBinaryStreamClose();
  }
}
