/*
 * Adapts a records-management record iterator to the DSRMIterator interface, passing hasNext
 * straight through and wrapping each element that next returns in a new DSRMObjectImpl.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;

/**
 * Implements a records management iterator.
 *
 */
public class DSRMIteratorImpl implements DSRMIterator
{
  private DSRMERecordObjectIterator iter;

  public DSRMIteratorImpl(DSRMERecordObjectIterator iter)
  {
    this.iter = iter;
  }

  public boolean hasNext() throws DSException {
    return iter.hasNext();
  }

  public DSRMObject next() throws DSException {
    // Each call builds a fresh wrapper, so repeated calls never share an instance.
    return new DSRMObjectImpl(iter.next());
  }

}
