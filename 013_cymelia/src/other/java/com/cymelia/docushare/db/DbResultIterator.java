/*
 * Collects result items in a HashSet, so an item equal to one already held by handle and link is
 * dropped and iteration order is not defined. A lazily made iterator walks the set; reset()
 * restarts it and the add methods feed in more items, while close() marks the object closed so
 * hasNext, next, single-item add and a second close throw code 13. The merging helpers copy from
 * another iterator, rewinding that source before and after, and addUnique reports which handles
 * were new.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DbResultIterator implements Serializable
{
    static final long serialVersionUID = -3128616199874357629L;
    private HashSet results;
    protected boolean isClosed;
    private boolean indexingInProgress;
    /**
     * -1 until setTotalCount is called.
     */
    private int totalCount;
    /**
     * Transient and created on first use, so after deserialization hasNext and next rebuild it
     * from the set.
     */
    private transient Iterator resultIterator;
    
    public DbResultIterator() {
	this.isClosed = false;
	this.indexingInProgress = false;
	this.totalCount = -1;
	this.resultIterator = null;
	this.results = new HashSet();
	this.resultIterator = null;
    }
    
    public boolean hasNext() throws DatabaseException {
	if (this.isClosed)
	    throw new DatabaseException
		      (13,
				("Accessing DbResultIterator.hasNext() on a DbResultIterator that is closed"));
	if (this.results == null)
	    return false;
	if (this.resultIterator == null)
	    this.resultIterator = this.results.iterator();
	return this.resultIterator.hasNext();
    }
    
    public DbResultItem next() throws DatabaseException {
	if (this.isClosed || this.results == null)
	    throw new DatabaseException
		      (13,
				("Accessing DbResultIterator.next() on a DbResultIterator that is closed or empty"));
	if (this.resultIterator == null)
	    this.resultIterator = this.results.iterator();
	try {
	    return (DbResultItem) this.resultIterator.next();
	} catch (NoSuchElementException e) {
	    throw new DatabaseException
		      (13, "Reached the end of the internal data",
		       e);
	}
    }
    
    public void close() throws DatabaseException {
	if (this.isClosed)
	    throw new DatabaseException
		      (13,
				("Accessing DbResultIterator.close() on a DbResultIterator that is closed"));
	this.isClosed = true;
    }
    
    /**
     * Returns false for a duplicate; the HashSet iterator is fail-fast, so after adding while
     * reading, call reset() before calling next() again.
     */
    public boolean add(DbResultItem resultItem) throws DatabaseException {
	if (this.isClosed)
	    throw new DatabaseException(13, "Called 'add' on an iterator that's closed");
	if (this.results == null)
	    this.results = new HashSet();
	return this.results.add(resultItem);
    }
    
    public void add(DbResultIterator addFromThis) throws DatabaseException {
	// Reads from the source's start regardless of its cursor, and leaves it rewound for the
	// source's own caller.
	addFromThis.reset();
	while (addFromThis.hasNext())
	    this.add(addFromThis.next());
	addFromThis.reset();
    }
    
    public void add(ArrayList resultItems) throws DatabaseException {
	if (resultItems != null) {
	    for (int i = 0; i < resultItems.size(); i++) {
		this.add((DbResultItem) resultItems.get(i));
	    }
	}
    }
    
    /**
     * Clearing linkedFrom or linkType on the incoming item, which changes that item itself, makes
     * equality ignore that field. Example: this holds (H1, no link); an incoming (H1, from F2,
     * type "a") with both flags false becomes (H1, no link) and is dropped, but with
     * checkLinkedFrom true it stays (H1, F2, no type), is added and H1 is returned.
     */
    public ArrayList addUniqueList(DbResultIterator newItems,
				   boolean checkLinkedFrom, boolean checkLinkType)
	 throws DatabaseException {
	ArrayList returnThese = new ArrayList();
	newItems.reset();
	while (newItems.hasNext()) {
	    DbResultItem nextItem = newItems.next();
	    if (!checkLinkedFrom)
		nextItem.setLinkedFrom(null);
	    if (!checkLinkType)
		nextItem.setLinkType(null);
	    if (this.add(nextItem))
		returnThese.add(nextItem.getHandle());
	}
	newItems.reset();
	return returnThese;
    }
    
    public DSHandle[] addUnique(DbResultIterator newItems,
				boolean checkLinkedFrom, boolean checkLinkType)
	 throws DatabaseException {
	ArrayList returnThese = this.addUniqueList(newItems, checkLinkedFrom,
						 checkLinkType);
	return (DSHandle[]) returnThese
			       .toArray(new DSHandle[returnThese.size()]);
    }
    
    public DbResultItem[] toArray() {
	return (DbResultItem[])
	       this.results
		   .toArray(new DbResultItem[this.results.size()]);
    }
    
    public int size() throws DatabaseException {
	if (this.results == null)
	    return 0;
	return this.results.size();
    }
    
    public void reset() {
	if (this.results == null)
	    return;
	this.resultIterator = this.results.iterator();
    }
    
    public boolean getIndexingInProgress() {
	return this.indexingInProgress;
    }
    
    public void setIndexingInProgress(boolean partial) {
	this.indexingInProgress = partial;
    }
    
    public int getTotalCount() {
	return this.totalCount;
    }
    
    public void setTotalCount(int totalCount) {
	this.totalCount = totalCount;
    }
}
