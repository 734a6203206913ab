/*
 * Keeps result items in insertion order in a list, duplicates included, and walks them with an
 * index cursor instead of the parent's hash set. hasNext, next, size and reset all work on that
 * list, and reset rewinds the cursor without removing items.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.util.ArrayList;
import com.cymelia.docushare.DSException;

public class DbOrderedResultIterator extends DbResultIterator
{
   private ArrayList resultArray = new ArrayList();
   private int nextItem = 0;
   
   /**
    * Unlike the parent, this does not check isClosed and always reports success, so the inherited
    * add(DbResultIterator) appends even duplicate items.
    */
   public boolean add(DbResultItem resultItem) throws DatabaseException {
	this.resultArray.add(resultItem);
	return true;
   }
   
   /**
    * Bulk add and addUnique are deliberately disabled here and always throw NOT_IMPLEMENTED.
    */
   public void add(ArrayList resultItems) throws DatabaseException {
	throw new DatabaseException(DSException.NOT_IMPLEMENTED, "Not implemented");
   }
    
    public DSHandle[] addUnique(DbResultIterator newItems,
				boolean checkLinkedFrom, boolean checkLinkType)
	 throws DatabaseException {
	throw new DatabaseException(DSException.NOT_IMPLEMENTED, "Not implemented");
    }
    
    public boolean hasNext() throws DatabaseException {
	if (this.isClosed)
	    throw new DatabaseException
		      (DSException.ITERATOR_CLOSED_OR_EMPTY,
				("Accessing DbResultIterator.hasNext() on a DbResultIterator that is closed"));
	return this.nextItem < this.resultArray.size();
    }
    
    public DbResultItem next() throws DatabaseException {
	if (this.isClosed)
	    throw new DatabaseException
		      (DSException.ITERATOR_CLOSED_OR_EMPTY,
				("Accessing DbResultIterator.next() on a DbResultIterator that is closed or empty"));
	// Example: with two items, after two next() calls the cursor equals size 2 and a third call
	// throws ITERATOR_CLOSED_OR_EMPTY.
	if (this.nextItem == this.resultArray.size())
	    throw new DatabaseException
		      (DSException.ITERATOR_CLOSED_OR_EMPTY,
				("DbResultIterator.next() was called when there were no more to get"));
	return (DbResultItem) this.resultArray.get(this.nextItem++);
    }
    
    public int size() throws DatabaseException {
	return this.resultArray.size();
    }
    
    public void reset() {
	this.nextItem = 0;
    }
}
