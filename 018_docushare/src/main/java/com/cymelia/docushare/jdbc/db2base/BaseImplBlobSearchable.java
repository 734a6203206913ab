package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilBoyerMooreSearchStrategy;
import com.cymelia.docushare.db2util.UtilBruteForceSearchStrategy;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilSearchStrategy;

import java.sql.SQLException;

/**
  * This class provides a caching/search-enabled implementation for the
  * BaseImplBlob interface.  It is a Service layer on an underlying Blob
  * implementation and provides both improved performance as well as search
  * capabilities.
  */

public class BaseImplBlobSearchable extends BaseImplBlobCached {

  private static String footprint =
  "$Revision:   3.0.10.0  $";

  // -- Instance Data ------------------------------------------------
  private UtilSearchStrategy searchStrategy;

  // -- Public Methods -----------------------------------------------

  /**
    * Standard ctor
    * @param subBlob The next Blob in the chain
    * @param exceptions The Exception generator passed in from the wrapping Blob
    */

  public BaseImplBlobSearchable(BaseImplBlob subBlob, BaseExceptions exceptions) {
    super(subBlob, exceptions);
    // One Boyer-Moore strategy instance is kept for every multi-byte search.
    searchStrategy = new UtilBoyerMooreSearchStrategy();
  }

  /**
    * Provides an implementation of the Blob.find method 
    * @param pattern The pattern to be searched for
    * @param start   The index in this Blob at which to begin the search
    * @return The position in this Blob where the pattern was found,
    *         as reported by the search strategy.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(byte[] pattern, long start) throws SQLException {
    UtilSearchStrategy curStrategy = searchStrategy;

    // A single-byte pattern uses a new brute-force strategy per call; an empty pattern still goes
    // to Boyer-Moore.
    if (pattern.length == 1)  {
      //doesn't make a lot of sense to use a fancy algorithm when
      //the expected search result is on the order of 1/precision
      curStrategy = new UtilBruteForceSearchStrategy();
    }

    // The cache and the strategy index by int, so starts beyond Integer.MAX_VALUE are rejected
    // with error 6068.
    if (start > Integer.MAX_VALUE)  {
      throw exceptions.getException(6068);
    }

    // Caches the data from start through the end of the Blob before searching, so the strategy
    // sees it in memory; intValue truncates if the remaining length exceeds int range.
    fetchDataToCache(start, new Long(getLength() - start + 1).intValue());

    try { 
      // The cached array is indexed by the 1-based offset itself, so start is passed unchanged.
      return curStrategy.find(getCachedData(), pattern, new Long(start).intValue());
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

  /**
    * Utility method to check if the BlobImpl supports the find method
    * @return true - this BlobImpl does support the find method
    */
  public boolean supportsSearch() {
    return true;
  }
}
