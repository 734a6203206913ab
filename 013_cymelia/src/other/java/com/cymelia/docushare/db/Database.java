package com.cymelia.docushare.db;

import com.cymelia.docushare.DSBadStateException;

/**
 * Interface to SQL-based databases.
 */
public interface Database {
  /**
   * Given a Table Name, return a connection to the database
   * table and prevent the table from being dropped. If the
   * table is already in use more than once, this call will wait
   * in an internal queue until the table is available.
   *
   * @param name table to connect to.
   *
   * @exception DatabaseException thrown if anything fails
   * @exception DSBadStateException if database is shutting down
   */
  DbConnection getConnection(String name)
      throws DatabaseException, DSBadStateException;

  /**
   * Allows the system to drop table when appropriate.
   *
   * @param  dbConnection a connection created by this instance
   * @exception DatabaseException thrown if anything fails
   * @exception DSBadStateException if database is shutting down
   * @see #getConnection
   */
  void releaseConnection(DbConnection dbConnection)
      throws DatabaseException, DSBadStateException;

  /**
   * Get database connection request count.
   *
   * @return the number of connection requests.
   */
  long getConnectionRequestCount();
  /**
   * Get the database ready for shutdown.
   *
   * @param wait if true, wait until the shutdown is complete.
   * @return true if shutdown is complete.
   */
  boolean shutdown(boolean wait);

} // Database
