package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbXDBResultItem;
import com.cymelia.docushare.xdb.DSXDBResultItem;

/**
 *
 * This defines an object returned from a search.
 */ 
public class DSXDBResultItemImpl implements DSXDBResultItem
{
	/**
	 * These fields are set once in the constructor and never reassigned.
	 */
	private DSSessionImpl session;
	private DbXDBResultItem dbXDBResultItem;
	
	public DSXDBResultItemImpl(DSSessionImpl session, DbXDBResultItem dbXDBResultItem)
	{
		this.session = session;
		this.dbXDBResultItem = dbXDBResultItem;
	}

    public DSHandle getHandle() {
        return dbXDBResultItem.getHandle();
    }

	 public DSObject getObject() throws DSException {
	    // A full client object is built from the wrapped row each time this is called. Nothing is
	    // cached.
	    return session.server.createJavaObject(session, dbXDBResultItem.getDbResultItem());    
	 }
	 
	/**
	 * Returns a string representation of the hit.
	 */
	public String toHitString() {
		return dbXDBResultItem.toHitString();
	} 
	 /**
	 * Returns an xml-formatted ascii string representing this object.
	 */
	public String toAscii(String uri) {
		return dbXDBResultItem.toAscii(uri);
	}
}
