/*
 * Wraps each row of a database result iterator in a result item and treats a null iterator as an
 * empty result: hasNext returns false, nextObject returns null, and size and total count return 0.
 * The indexing flag is read once, from the iterator at construction, or is passed in directly by
 * the second constructor.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.db.DbResultIterator;

public class DSResultIteratorImpl implements DSResultIterator{
  
  private DbResultIterator dbIterator;
  private DSSessionImpl session;
  private boolean indexingInProgress;
  
  public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator) throws DSException{
    this.dbIterator = dbIterator;
    this.session = session;
    if (dbIterator==null) {
        indexingInProgress = false;
    } else {
        // The flag is copied at construction, so getIndexingInProgress later reports this value
        // without asking the iterator again.
        indexingInProgress = dbIterator.getIndexingInProgress();
    }
  }
  
  public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator dbIterator, boolean indexingInProgress) throws DSException{
      this.dbIterator = dbIterator;
      this.session = session;
      this.indexingInProgress = indexingInProgress;
  }
  
  public boolean hasNext() throws DSException {
    return (dbIterator==null)?false:dbIterator.hasNext();
  }
  public DSResultItem nextObject() throws DSException {
    // Each row is wrapped as it is fetched; the row is not checked for null before wrapping.
    return (dbIterator==null)?null:new DSResultItemImpl(session, dbIterator.next());
  }
  /**
   * Does nothing, so the underlying iterator stays open and hasNext and nextObject keep working
   * after close.
   */
  public void close() throws DSException {
    
  }

  public int size() throws DSException{
     return (dbIterator==null)?0:dbIterator.size();
  };
  public void reset(){
    // With a null iterator reset is a no-op, so it never throws.
    if(dbIterator!=null)dbIterator.reset();
  }
   public boolean getIndexingInProgress () {
    return indexingInProgress;
  }
   
   public int getTotalCount(){
       return (dbIterator==null)?0:dbIterator.getTotalCount();
   }
}
