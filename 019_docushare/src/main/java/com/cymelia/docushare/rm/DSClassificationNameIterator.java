package com.cymelia.docushare.rm;

/**
 * DSClassificationNameIterator allows interation through one or more
 * working DSHandles and classification name arrays.
 */
public interface DSClassificationNameIterator
{
  /**
   * Returns true if there is at least one more item.
   * @return True if, and only if, there is at least one more item.
   */
  public boolean hasNext();

  /**
   * Returns the next DSClassificationNameItem in the iterator.
   * The order in which the items are returned is not guaranteed.
   * @return A DSClassificationNameItem.
   */
  public DSClassificationNameItem next();
}
