/*
 * Turns rows from a database result iterator into session objects one at a time, building each one
 * through the server's createJavaObject. A null iterator field marks the iterator as closed:
 * hasNext then returns false and nextObject throws error 13.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

public class DSObjectIteratorImpl extends DSSessionObjectImpl implements DSObjectIterator {
  //=======================================//

  protected DbResultIterator dbIterator;

  //=======================================//


  DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) {
    super(session);

    // A null iterator would look closed from the start, so construction refuses it.
    if (dbIterator == null) throw new NullPointerException();

    this.dbIterator = dbIterator;
  }

  //=======================================//



  public boolean hasNext() throws DSException {
    if (dbIterator == null) return false;

    return dbIterator.hasNext();
  }


  public DSObject nextObject() throws DSException {
    if (dbIterator == null) {
      throw new DSException(13, "Iterator closed");}

    DbResultItem dbobj = dbIterator.next();
    // A null row means the results are used up; the iterator closes itself before it reports error
    // 13.
    if (dbobj == null) {
      close();
      throw new DSException(13,"No such element");
    }

    return session.server.createJavaObject(session, dbobj);
  }


  public Object next() throws DSException {
    return nextObject();
  }


  public boolean isClosed() {
    return (dbIterator == null);
  }


  public void close() throws DSException {
    if (dbIterator == null) return;

    try {
      dbIterator.close();
    } finally {
      // Cleared in finally so the iterator counts as closed even when the underlying close throws.
      dbIterator = null;
    }
  }

  public int size() throws DSException {
    // On a closed iterator this throws NullPointerException rather than returning 0.
    if (dbIterator == null) throw new NullPointerException();

    return dbIterator.size();
  }



  protected void finalize() throws Throwable {
    try {
      // close returns at once when already closed, so calling it from finalize is harmless after
      // an explicit close.
      close();
    } finally {
      super.finalize();
    }
  }

  public void reset() throws DSException {
      dbIterator.reset();
  }

}
