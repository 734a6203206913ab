package com.cymelia.docushare.content;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbContentElementInfo;

/**
 * Interface for managing a docushare content store.  Implementations
 * are responsible for managing the storage of the underlying content.
 * They are also responsible for subscribing to a logging service
 * and/or implementing useful performance metrics to ease in
 * maintenance and debugging.
 *
 * Implementations must be thread safe!
 *
 */
public interface ContentStore
{

  //------------------------------------------------------------------------
  /**
   * Retrieve a content element from the content store.
   *
   * @return  the content element described by the given information.
   */
  DSContentElement getContent(DbContentElementInfo cei)
    throws ContentStoreException, DSBadStateException;

  //------------------------------------------------------------------------
  /**
   * Add a content element to the content store.  Implementations of this method
   * are required only to insure that when the method returns, the content
   * is available in its final persistant storage and will be available to
   * getContent() under the appropriate conditions.
   */
  ContentStoreAddReport addContent(DbContentElementInfo bp,
                                   DSContentElement contentElement,
                                   boolean compressContent)
          throws ContentStoreException, DSBadStateException, DSContentElementException, DSException;

  //------------------------------------------------------------------------
  /**
   *  Tell the service that it should evaluate the current configuration
   *  data about a user's license and take appropriate actions as a result.
   */

  void licenseChanged() throws ContentStoreException;

  //-------------------------------------------------------------------------
  /**
   * Removes a content element from the content store.
   * @param  bp  content element information, including repoPath, guid version and type
   * @param deleteDuplicate true if it's ok to indicate that this is a duplicate of
                  * another version so that symbolic links can be removed, or false if it's a duplicate
                  * because it's being replaced by content checked in on another version or if
                  * we don't necessarily care in which version we're deleting the data (e.g., DSDocument.remove()
 */

  boolean removeContent(DbContentElementInfo bp,
                        boolean deleteDuplicate)
    throws ContentStoreException, DSBadStateException;

  /**
   * Reports whether this store takes encryption into account; it returns a flag only.
   */
  boolean careAboutCrypto();

  /**
  * Get the path for where we should store working copies of files
  */
  public String getContentWorkingDir () throws ContentStoreException;

  /**
   * Returns counters and partition details for this store.
   */
  ContentStoreStats getStats() throws ContentStoreException;

  String getContentStoreSizes () throws ContentStoreException;
}
