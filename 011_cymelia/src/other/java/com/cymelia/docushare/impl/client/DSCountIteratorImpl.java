/*
 * Iterates a session-held map from handles to Integer counts, wrapping each entry as a
 * DSCountItemImpl.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.Iterator;
import java.util.Map;

public class DSCountIteratorImpl extends DSSessionObjectImpl implements DSCountIterator {
    
  private Map resultMap = null;
  private Iterator iter;
  private boolean closed = false;
    
  /**
   * create an iterator with the specified session and result map
   */
  public DSCountIteratorImpl(DSSessionImpl session, Map resultMap) {
    super(session);
    this.resultMap = resultMap;
    iter = resultMap.entrySet().iterator();
  }
  
  // DSCountIterator interface
  public boolean hasNext() throws DSException {
    return iter.hasNext();
  }

  // DSCountIterator interface
  public DSCountItem nextCountItem() throws DSException {
    // Only this method checks the closed flag. hasNext and reset still work after close, and next
    // reaches the check through nextCountItem.
    if (closed)
      throw new DSException(13, "Iterator closed");
    
    Map.Entry entry = (Map.Entry) iter.next();
    DSHandle handle = (DSHandle) entry.getKey();
    // Each value must be an Integer. It is unboxed, so a null value throws NullPointerException.
    int count = ((Integer) entry.getValue()).intValue();
    
    return new DSCountItemImpl(handle, count);
  }
  
  public Object next() throws DSException
  {
      return nextCountItem();
  }
  
  public boolean isClosed() {
    return closed;   
  }
  
  public void close() {
    closed = true;
  }
  
  public void reset() throws DSException {
    // Starts a new iterator over the same map, so items repeat from the first entry. It does not
    // clear the closed flag.
    iter = resultMap.entrySet().iterator();
  }

}
