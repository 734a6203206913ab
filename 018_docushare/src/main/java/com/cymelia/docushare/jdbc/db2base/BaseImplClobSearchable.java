package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilBoyerMooreSearchStrategy;
import com.cymelia.docushare.db2util.UtilBruteForceSearchStrategy;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilSearchStrategy;

import java.sql.SQLException;

/**
  * This class provides a caching/search-enabled implementation for the
  * BaseImplClob interface.  Multi-char patterns are searched with a
  * Boyer-Moore strategy, single chars with a brute force one.
  * Start positions beyond Integer.MAX_VALUE are rejected with an SQLException.
  */

public class BaseImplClobSearchable extends BaseImplClobCached {

  private static String footprint =
  "$Revision:   3.2.3.0  $";

  // -- Instance Data ------------------------------------------------
  private UtilSearchStrategy searchStrategy;

  // -- Methods ------------------------------------------------------

  public BaseImplClobSearchable(BaseImplClob subClob, BaseExceptions exceptions) {
    super(subClob, exceptions);

    // One Boyer-Moore strategy instance is kept for every multi-char search.
    searchStrategy = new UtilBoyerMooreSearchStrategy();
  }

  /**
    * Provides an implementation of the ClobImpl.find method 
    * @param pattern The pattern to be searched for
    * @param start   The index in this Clob at which to begin the search
    * @return The position in this Clob where the pattern was found,
    *         as reported by the search strategy.
    * @exception java.sql.SQLException May be thrown if an error occurs
    */
  public long find(String pattern, long start) throws SQLException {
    UtilSearchStrategy curStrategy = searchStrategy;
    if (pattern.length() == 1)  {
      //doesn't make a lot of sense to use a fancy algorithm when
      //the expected search result is on the order of 1/precision
      curStrategy = new UtilBruteForceSearchStrategy();
    }

    // The cache and the strategy index by int, so starts beyond Integer.MAX_VALUE are rejected
    // with error 6068.
    if (start > Integer.MAX_VALUE)  {
      throw exceptions.getException(6068);
    }

    //start is 1-based, so the remaining length includes the start char
    fetchDataToCache(start, new Long(getLength() - (start - 1)).intValue());

    //The cache is indexed by the 1-based offset itself
    int iStart = new Long(start).intValue();
    // The strategy searches char arrays, so the String pattern is converted first.
    char[] charArray = pattern.toCharArray();
    try {
      return curStrategy.find(getCachedData(), charArray, iStart);
    } catch (UtilException ue) {
      throw exceptions.getException(ue);
    }
  }

  /**
    * Utility method to check if the ClobImpl supports the find method
    * @return true - this ClobImpl does support the find method
    */
  public boolean supportsSearch() {
    return true;
  }

}
