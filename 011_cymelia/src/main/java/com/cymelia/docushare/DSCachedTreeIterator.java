package com.cymelia.docushare;

import java.util.Iterator;

  /**
   * An iterator over a collection of handles.
   */
public interface DSCachedTreeIterator extends Iterator {
  /**
   * Returns true if there are more handles in the iterator.
   *
   * @return true if more handles otherwise false
   */
  @Override
  public boolean hasNext();
  /**
   * Returns the next handle.
   *
   * @return the next handle
   */
  public DSHandle next();
  /**
   * Handles cannot be removed from a DSCachedTreeIterator.
   *
   * @throws UnsupportedOperationException
   */
  @Override
  public void remove() throws UnsupportedOperationException;
   /**
   * free any resources associated with the iterator.
   *
   * @throws DSException
   */
  public void close() throws DSException;
  
}
