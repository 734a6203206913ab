package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * DSRMIterator allows iteration through one or more
 * DSRMObjects.
 */
public interface DSRMIterator
{
  /**
   * Returns true if there is at least one more item.
   * @return true if, and only if, there is at least one more item.
   * @exception DSException Error has occurred during call
   */
  public boolean hasNext() throws DSException;

  /**
   * Returns the next DSRMObject in the iterator.
   * The order in which the items are returned is not guaranteed.
   * @return A DSRMObject.
   * @exception DSException Error has occurred during call
   */
  public DSRMObject next() throws DSException;
}
