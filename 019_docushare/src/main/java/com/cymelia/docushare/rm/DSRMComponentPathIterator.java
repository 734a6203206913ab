package com.cymelia.docushare.rm;

/**
 * DSRMComponentPathIterator allows interation through one or more
 * unique ComponentIDs and their corresponding 'ds_rm_component_path'
 * value.
 */
public interface DSRMComponentPathIterator
{
  /**
   * Returns true if there is at least one more item.
   * @return true if, and only if, there is at least one more item.
   */
  public boolean hasNext();

  /**
   * Returns the next DSRMComponentPathPair in the iterator.
   * The order in which the items are returned is not guaranteed.
   * @return An Item.
   */
  public DSRMComponentPathPair next();
}
