package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * DSRMTaxonomyIterator allows interation through one or more
 * DSRMTaxonomyItems.
 */
public interface DSRMTaxonomyIterator
{
  /**
   * Returns the item count in this taxonomy iterator
   * @return The number of items in this iterator.
   * @throws DSException There was an error calling back to the server.
   */
  public int getItemCount() throws DSException;
  
  /**
   * Returns true if there is at least one more item.
   * @return True if, and only if, there is at least one more item.
   */
  public boolean hasNext() throws DSException;

  /**
   * Returns the next DSRMTaxonomyItem in the iterator.
   * The order in which the items are returned is not guaranteed.
   * @return A DSRMTaxonomyItem.
   * @throws DSException Error occurred while calling
   * back to the server.
   */  
  public DSRMTaxonomyItem next() throws DSException;
}
