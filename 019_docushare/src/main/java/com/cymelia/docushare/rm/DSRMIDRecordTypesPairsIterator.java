package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * DSRMIDRecordTypesPairsIterator allows interation through one or more  
 *  DSRMIDRecordTypesPairsItems.
 */
public interface DSRMIDRecordTypesPairsIterator
{
  /**
   * Returns true if there is at least one more item.
   * @return true if, and only if, there is at least one more item.
   * @exception DSException Error has occurred
   */
  public boolean hasNext() throws DSException;

  /**
   * Returns the next DSRMIDRecordTypesPairsItem in the iterator.
   * The order in which the items are returned is not guaranteed.
   * @return A DSRMIDRecordTypesPairsItem.
   * @exception DSException Error has occurred
   */
  public DSRMIDRecordTypesPairsItem next() throws DSException;
}
