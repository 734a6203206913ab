/*
 * Walks a database result iterator in which each row describes one user's owned content, and turns
 * each row into an item holding that user and the row's file and byte counts. As with the object
 * iterator, a null iterator field means closed: hasNext returns false, nextContentItem throws
 * error 13, and a used-up result closes the iterator itself.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSOwnedContentIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

public class DSOwnedContentIteratorImpl extends DSSessionObjectImpl
  implements DSOwnedContentIterator
{
  //=======================================//

  protected DbResultIterator dbIterator;

  //=======================================//


  public DSOwnedContentIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator)
  {
    super(session);

    // A null iterator is refused because it would make the new iterator look closed.
    if (dbIterator == null) throw new NullPointerException();

    this.dbIterator = dbIterator;
  }

  //=======================================//



  public boolean hasNext()
    throws DSException
  {
    if (dbIterator == null) return false;

    return dbIterator.hasNext();
  }


  public DSOwnedContentItem nextContentItem()
    throws DSException
  {
    if (dbIterator == null)
      throw new DSException(13, "Iterator closed");

    DbResultItem dbobj = dbIterator.next();
    // A null row ends the results; the iterator is closed first so its resources are released
    // before the error is thrown.
    if (dbobj == null) {
      close();
      throw new DSException(13,"No such element");
    }

    // The row is turned into a session object and cast to a user; a row that builds another type
    // raises ClassCastException.
    DSUser dsUser = (DSUser)session.server.createJavaObject(session, dbobj);

    // The file and byte counts are read from the same row the user was built from, so each item
    // describes a single user.
    return new DSOwnedContentItemImpl(dbobj.getFileCount(), dbobj.getByteCount(), dsUser);
  }


  public Object next()
    throws DSException
  {
    return nextContentItem();
  }


  public boolean isClosed()
  {
    return (dbIterator == null);
  }


  public void close()
    throws DSException
  {
    if (dbIterator == null) return;

    try {
      dbIterator.close();
    } finally {
      // Set to null even if the underlying close fails, so isClosed reports true afterwards.
      dbIterator = null;
    }
  }

  public int size()
    throws DSException
  {
    if (dbIterator == null) throw new NullPointerException();

    return dbIterator.size();
  }



  protected void finalize()
    throws Throwable
  {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  public void reset()
    throws DSException
  {
      // There is no closed check here, so calling reset after close throws NullPointerException.
      dbIterator.reset();
  }

}
