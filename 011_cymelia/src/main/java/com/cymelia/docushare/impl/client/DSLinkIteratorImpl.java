/*
 * Wraps a database result iterator so that each nextObject call turns the next result into a link
 * item carrying its source handle, link type, the session and the shared handle map. A null result
 * iterator acts as an empty one: hasNext is false, size is 0, nextObject returns null and reset
 * does nothing.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

import java.util.HashMap;

/**
 * This is a wrapper for DbResultIterator.
 */
public class DSLinkIteratorImpl implements DSLinkIterator {
	
	private DbResultIterator 		dbIterator;
	private DSSessionImpl			session;
	/**
	 * Every link item built here gets this same map instance; the item looks up its linked handle
	 * in it to choose between a plain object, a version or a rendition.
	 */
	private HashMap<DSHandle,DSHandle>	realMap = new HashMap<DSHandle, DSHandle>();;
	
    public DSLinkIteratorImpl( DSSessionImpl session, DbResultIterator dbIterator) throws DSException {
        this.dbIterator = dbIterator;
		this.session = session;
    }
    public DSLinkIteratorImpl( DSSessionImpl session, DbResultIterator dbIterator, HashMap<DSHandle,DSHandle> realMap) 
																throws DSException {
        this.dbIterator = dbIterator;
		this.session = session;
		this.realMap = realMap;
    }

    public boolean hasNext() throws DSException {
		return (dbIterator==null)? false : dbIterator.hasNext();
    }

    public DSLinkItem nextObject() throws DSException {
		if (dbIterator==null) return null;
		DbResultItem item = dbIterator.next();
		return new DSLinkItemImpl(session, item.getLinkedFrom(), item.getLinkType(), item, realMap);
	}
	
	public void close() throws DSException{
	}

    public int size() throws DSException{
        return (dbIterator==null)? 0 : dbIterator.size();
    }

	public void reset(){
	    if(dbIterator != null)
			dbIterator.reset();
	}
}
