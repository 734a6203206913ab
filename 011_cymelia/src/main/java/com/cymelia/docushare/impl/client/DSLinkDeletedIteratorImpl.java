/*
 * Iterates a DbResultIterator, turning each result into a DSLinkDeletedItemImpl only when
 * nextObject asks for it. A null underlying iterator is accepted and acts as an empty one: hasNext
 * is false, size is 0, nextObject returns null and reset does nothing.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * 
 * Implementation of the DSLinkDeletedIterator interface.
 *
 */
public class DSLinkDeletedIteratorImpl implements DSLinkDeletedIterator {
    private DbResultIterator dbIterator;

    public DSLinkDeletedIteratorImpl(DbResultIterator dbIterator)
            throws DSException {
        this.dbIterator = dbIterator;
    }

    @Override
    public boolean hasNext() throws DSException {
        return dbIterator == null ? false : dbIterator.hasNext();

    }

    /**
     * @return DSLinkDeletedItem
     */
    @Override
    public DSLinkDeletedItem nextObject() throws DSException {
    	if (dbIterator == null)
    		return null;
        // Each call builds a new wrapper, so successive calls never return the same item object.
        DbResultItem item = dbIterator.next();
        return new DSLinkDeletedItemImpl(item);

    }

    /**
     * Nothing to release.
     */
    @Override
    public void close() throws DSException {

    }

    /**
     * How many result in this iterator.
     */
    @Override
    public int size() throws DSException {
        return dbIterator == null?0:dbIterator.size();

    }

    /**
     * Resets the underlying iterator.
     */
    @Override
    public void reset() {
        if (dbIterator != null)
            dbIterator.reset();
    }
}
