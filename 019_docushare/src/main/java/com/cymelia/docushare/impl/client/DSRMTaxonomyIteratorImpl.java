/*
 * Adapts a records-management taxonomy iterator to DSRMTaxonomyIterator. It passes the count and
 * hasNext calls through and wraps each element from next in a DSRMTaxonomyItemImpl.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;
import com.cymelia.docushare.rm.DSRMTaxonomyIterator;

public class DSRMTaxonomyIteratorImpl implements DSRMTaxonomyIterator
{

  private DSRMETaxonomyIterator iterator;
  /**
   * Handed to each item built by next; the item uses it to convert record types for its queries.
   */
  private DSSessionImpl session;

  public DSRMTaxonomyIteratorImpl(DSSessionImpl session, DSRMETaxonomyIterator iterator)
  {
    this.iterator = iterator;
    this.session = session;
  }

  public int getItemCount() throws DSException
  {
    return iterator.getItemCount();
  }

  public boolean hasNext() throws DSException
  {
    return iterator.hasNext();
  }

  public DSRMTaxonomyItem next() throws DSException
  {
     return new DSRMTaxonomyItemImpl(session, iterator.next());
  }

}
