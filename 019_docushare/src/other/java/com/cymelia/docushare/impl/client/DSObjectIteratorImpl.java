/*
 * Turns database result rows into session-bound DSObjects one at a time, building each through the
 * server's createJavaObject. A null dbIterator marks the iterator as closed. The constructor
 * rejects null so a new iterator starts open, and close, a null row or finalization sets it to
 * null.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

public class DSObjectIteratorImpl extends DSSessionObjectImpl
  implements DSObjectIterator
{
  protected DbResultIterator dbIterator;

  DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator)
  {
    super(session);
    // Null is rejected here because it is reserved to mean closed.
    if (dbIterator == null)
      throw new NullPointerException();
    this.dbIterator = dbIterator;
  }

  public boolean hasNext() throws DSException
  {
    if (dbIterator == null) return false;
    return dbIterator.hasNext();
  }

  public DSObject nextObject() throws DSException
  {

    if (dbIterator == null) {
      throw new DSException(13,
                            "Iterator closed");
    }

    DbResultItem dbobj = dbIterator.next();
    // A null row means the results have run out; the iterator is closed before DSException code 13
    // is thrown.
    if (dbobj == null) {
      close();
      throw new DSException(13, "No such element");
    }

    return session.server.createJavaObject(session, dbobj);
  }


  public Object next() throws DSException
  {
    return nextObject();
  }

  public boolean isClosed()
  {
    return dbIterator == null;
  }

  public void close() throws DSException
  {
    if (dbIterator == null) return;
    try {
      dbIterator.close();
    } finally {
      // The field is cleared in finally, so the iterator counts as closed even if the underlying
      // close throws, and a second close returns at once.
      dbIterator = null;
    }
  }

  public int size() throws DSException
  {
    if (dbIterator == null)
      throw new NullPointerException();
    return dbIterator.size();
  }

  protected void finalize() throws Throwable
  {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  public void reset() throws DSException
  {
    // Needs an open iterator, since the underlying one is used without a closed check.
    dbIterator.reset();
  }
}
