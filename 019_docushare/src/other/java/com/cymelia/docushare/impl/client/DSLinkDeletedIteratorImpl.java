/*
 * Turns a result iterator of deleted links into DSLinkDeletedItem objects, wrapping each
 * DbResultItem as it is read. A null underlying iterator acts as empty: hasNext is false,
 * nextObject returns null and size is 0. close does nothing.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Implementation of DSLinkDeletedIterator.
 *
 */

public class DSLinkDeletedIteratorImpl implements DSLinkDeletedIterator  {
    private DbResultIterator dbIterator;

    public DSLinkDeletedIteratorImpl(DbResultIterator dbIterator) throws DSException {
        this.dbIterator=dbIterator;
    }

    public boolean hasNext() throws DSException {
        return (dbIterator==null)?
            false:
            dbIterator.hasNext();
    }

    public DSLinkDeletedItem nextObject() throws DSException {
    	
        if(dbIterator==null) return null;
        // Each call advances the underlying iterator by one item, so callers should check hasNext
        // first.
        DbResultItem item=dbIterator.next();
        
        return new DSLinkDeletedItemImpl(item);
    }

    public void close() throws DSException {
    }

    public int size() throws DSException {
        return (dbIterator==null)?
            0:
            dbIterator.size();
    }

    public void reset(){
        // Unlike the other methods, reset does not guard against a null iterator.
        dbIterator.reset();
    }
}
