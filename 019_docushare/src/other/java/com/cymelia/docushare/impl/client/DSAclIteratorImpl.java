/*
 * Iterates a map from object handles to lists of ACL entries, producing one new DSAclItemImpl per
 * key in the map's key order. The key iterator doubles as the open flag: close sets it to null,
 * and reset builds a new one from the map, which also reopens a closed iterator.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

public class DSAclIteratorImpl extends DSSessionObjectImpl implements DSAclIterator {

    
    private java.util.Map aclData;
    private java.util.Iterator keyIter = null;
    
    DSAclIteratorImpl(DSSessionImpl session, java.util.Map aclData) {
        
        super(session);    
        this.aclData = aclData;
        keyIter = aclData.keySet().iterator();
    }    
    
    public boolean hasNext() throws DSException {
        
        if (keyIter == null) {
            
            return false;
        }
        
        return keyIter.hasNext();
    }
    
    /**
     * Throws DSException 13 once closed; past the last key the underlying Iterator.next throws
     * NoSuchElementException instead of returning null.
     */
    public DSAclItem nextAclItem() throws DSException {
    
        if (keyIter == null) {
            
            throw new DSException(13, "Iterator closed");
        }
        
        DSHandle handle = (DSHandle) keyIter.next();
        
        java.util.ArrayList entryList = (java.util.ArrayList) aclData.get(handle);
        
        return new DSAclItemImpl(session, handle, entryList);
    }    
    
    public Object next() throws DSException {
        
        return nextAclItem();
    }    
    
    public boolean isClosed() {
        
        return (keyIter == null);
    }    
    
    public void close() throws DSException {
        
        keyIter = null;
    }    
    
    /**
     * A closed iterator throws NullPointerException here rather than returning 0; otherwise the
     * count is the number of keys, however many have been consumed.
     */
    public int size() throws DSException {
        
        if (keyIter == null) {
            
            throw new NullPointerException();
        }
        
        return aclData.size();
    }
    
    public void reset() throws DSException {
        
        keyIter = aclData.keySet().iterator();
    }    
    
	/**
	 * Closing during finalization only drops the key iterator; super.finalize still runs if close
	 * throws.
	 */
	protected void finalize() throws Throwable {

		try 
		{
	    	close();
		
		} finally {

	    	super.finalize();
		}
    }
    
}
