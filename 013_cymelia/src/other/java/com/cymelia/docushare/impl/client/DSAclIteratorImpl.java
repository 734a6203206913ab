package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * An iterator over the principals in an ACL, each returned together with
 * its list of entries.
 */

public class DSAclIteratorImpl 
extends DSSessionObjectImpl
implements DSAclIterator 
{
  // map with keys of DSHandles, and values of ArrayList (DSEntry)
  private Map aclData; 
  // iterators over all keys in aclData, null if data is closed
  private Iterator keyIter = null; 


  /**
   * The key iterator is created at once, so aclData must not be null and should not be modified
   * while iterating.
   */
  DSAclIteratorImpl (DSSessionImpl session, Map aclData) 
  {
    super(session);
    this.aclData = aclData;
    keyIter = aclData.keySet().iterator();
  }


  /**
   * Returns true if there are more items that can be retrieved via nextAclItem().
   * Returns false if there are no more elements to fetch.
   * If the iterator is closed, this call always returns false.
   */
  public boolean hasNext()
    throws DSException
  {
    if (keyIter == null) { // if aclIter is closed
      return false;
    }
    else {
      return keyIter.hasNext();
    }
  }


  /**
   * Retrieves the next item in the iterator.
   * Throws a DSException if the iterator has been closed.
   */
  public DSAclItem nextAclItem()
    throws DSException
  {
    // Unlike hasNext(), which quietly returns false, a closed iterator here is reported as error
    // code 13.
    if (keyIter == null) {
      throw new DSException(13, "Iterator closed");
    }
    // Calling this past the last key lets the map's iterator throw NoSuchElementException rather
    // than a DSException.
    DSHandle handle = (DSHandle) keyIter.next();
    // The entry list is passed through as the map holds it; a key mapped to null yields an item
    // with a null list.
    ArrayList entryList = (ArrayList) aclData.get(handle);
    return new DSAclItemImpl(session, handle, entryList);
  }


  public Object next() throws DSException
  {
    return nextAclItem();
  }


  /**
   * Returns a boolean to indicate if the iterator has been closed.
   */
  public boolean isClosed()
  {
    return (keyIter == null);
  }


  /**
   * Closes the iterator.
   * Closing an already closed iterator is a no-op.
   */
  public void close() 
    throws DSException 
  {
    keyIter = null;
  }


  /**
   * This operation determines the number of elements to be returned
   * by the iterator.
   * Throws exception if iterator has been closed
   */
  public int size()
    throws DSException
  {
    if (keyIter == null) {
      // A closed iterator raises NullPointerException here, not a DSException, so callers catching
      // only DSException will miss it.
      throw new NullPointerException();
    }
    return aclData.size();
  }


  /**
   * Resets the iterator to read from the top of the list. It does 
   * not imply that the iterator is re-executed.
   */
  public void reset() throws DSException {
    // Also reopens a closed iterator, because it recreates the key iterator from the retained map.
    keyIter = aclData.keySet().iterator();
  }


  protected void finalize()
    throws Throwable
  {
      try {
          // Closing only clears the key iterator, so this is harmless if the caller already closed
          // it.
          close();
      } finally {
          super.finalize();
      }
  }
}
