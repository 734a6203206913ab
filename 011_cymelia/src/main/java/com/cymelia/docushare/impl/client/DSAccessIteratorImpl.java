/*
 * Walks a fixed array of access items with a cursor, attaching the session to each item up front
 * so that their lazy change-data parsing has it. Closing drops the array, after which hasNext is
 * false and size is 0.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

public class DSAccessIteratorImpl implements DSAccessIterator
{
  private DSSessionImpl session;
  private DSAccessItemImpl[] items;
  private int nextItem = 0;

  /**
   * A null items array throws NullPointerException in this loop.
   */
  public DSAccessIteratorImpl(DSSessionImpl session, DSAccessItemImpl[] items)
    throws DSException
  {
    this.session = session;
    this.items = items;
    for (int i = 0; i < items.length; i++)
      items[i].setDSSession(session);
  }

  public boolean hasNext() throws DSException
  {
    if (items == null)
      return false;
    else
      return nextItem < items.length;
  }

  /**
   * Returns null at the end or after close instead of throwing.
   */
  public DSAccessItem nextItem() throws DSException
  {
    if ((items == null) || (nextItem >= items.length))
      return null;
    else
      return items[nextItem++];
  }

  public Object next() throws DSException
  {
    return nextItem();
  }

  public boolean configuredLimitReached() throws DSException
  {
    // The loop checks every item down to index 0. It also throws if called
    // after close.
    for (int i = items.length - 1; i >= 0; i--)
    {
      if (items[i].configuredLimitReached()) return true;
    }
    return false;
  }

  public void close() throws DSException
  {
    items = null;
  }

  public boolean isClosed() throws DSException
  {
    return items == null;
  }

  public int size() throws DSException
  {
    return (items == null) ? 0 : items.length;
  }

  /**
   * Rewinds only the cursor and does not reopen a closed iterator, because items stays null.
   */
  public void reset()
  {
    nextItem = 0;
  }

  public DSSession getSession() throws DSException
  {
    return session;
  }
}
