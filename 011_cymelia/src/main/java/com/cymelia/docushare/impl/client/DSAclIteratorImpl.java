/*
 * Iterates a map from object handles to lists of ACL entries, yielding one DSAclItemImpl per key
 * in the map's key-set order. A null key iterator marks the iterator as closed. reset builds a
 * fresh key iterator, which also reopens a closed one.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DSAclIteratorImpl extends DSSessionObjectImpl
    implements DSAclIterator 
{
  private Map aclData;

  private Iterator keyIter = null;
    
  DSAclIteratorImpl(DSSessionImpl session, Map aclData) 
  {
    super(session);
    this.aclData = aclData;
    this.keyIter = aclData.keySet().iterator();
  }

  public boolean hasNext() throws DSException
  {
    if (keyIter == null)
      return false;
    else
      return keyIter.hasNext();
  }

  public DSAclItem nextAclItem() throws DSException 
  {
    if ( keyIter == null )
	throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY,"Iterator closed");
    // Past the last key, the Iterator contract throws NoSuchElementException rather than returning
    // null.
    DSHandle handle = (DSHandle)keyIter.next();
    ArrayList entryList = (ArrayList)aclData.get(handle);
    return new DSAclItemImpl( session,
                              handle,
                              entryList );

  }

  public Object next() throws DSException 
  {
    return nextAclItem();
  }

  public boolean isClosed() 
  {
    return keyIter == null;
  }

  public void close() throws DSException
  {
    keyIter = null;
  }

  /**
   * Reports the whole map's size regardless of the cursor position, and throws
   * NullPointerException after close.
   */
  public int size() throws DSException
  {
    if (keyIter == null)
      throw new NullPointerException();
    else
      return this.aclData.size();
  }

  public void reset() throws DSException
  {
    keyIter = aclData.keySet().iterator();
  }

  /**
   * Closes on finalization, then always runs the superclass finalizer.
   */
  protected void finalize() throws Throwable 
  {
      try 
      {
	  close();
      } 
      finally 
      {
	  super.finalize();
      }
  }
  
}
