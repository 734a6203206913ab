/*
 * Adapts a database result iterator into link items, each pairing a row's source handle and link
 * type with the row itself. A null underlying iterator behaves as an empty set: hasNext is false,
 * size is 0, nextObject returns null and reset does nothing.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Iterator over a set of link results.
 */
public class DSLinkIteratorImpl implements DSLinkIterator
{
  private DbResultIterator dbIterator;
  private DSSessionImpl session;
  
  public DSLinkIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) 
  throws DSException
  {
    this.dbIterator = dbIterator;
    this.session = session;
  }
  
  public boolean hasNext() throws DSException
  {
    if (dbIterator == null) return false;
    return dbIterator.hasNext();
  }
  
  public DSLinkItem nextObject() throws DSException
  {
    if (dbIterator == null) return null;
    DbResultItem item = dbIterator.next();
    
    // The source handle comes from the row's linked-from value, while the whole row is kept so the
    // linked object can be built later on demand.
    return new DSLinkItemImpl(session, item.getLinkedFrom(), item.getLinkType(), item); 
  }
  
  public void close() throws DSException
  {
    
  }
  
  public int size() throws DSException
  {
    if (dbIterator == null) return 0;
    return dbIterator.size();
  }
  
  public void reset() 
  {
    if (dbIterator != null) {
      dbIterator.reset();
    }
  }
}
