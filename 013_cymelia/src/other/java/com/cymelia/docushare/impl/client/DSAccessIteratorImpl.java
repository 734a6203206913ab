/*
 * Hands out a fixed array of access items in order through a cursor index, and keeps the session
 * only to return it. Closing drops the array, so afterwards hasNext is false, nextItem returns
 * null and size is 0.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

/**
 * I am the implementation of a DSAccessIterator.
 */

public class DSAccessIteratorImpl
        implements DSAccessIterator
{
    private DSSessionImpl session;
    private DSAccessItemImpl[] items;
    private int nextItem = 0;

    public DSAccessIteratorImpl(DSSessionImpl session, DSAccessItemImpl[] items)
            throws DSException
    {
        this.session = session;
        this.items = items;
    }

    public boolean hasNext()
            throws DSException
    {
        if (items == null) {
            return false;
        } else {
            return (nextItem < items.length);
        }
    }

    public DSAccessItem nextItem()
            throws DSException
    {
        if (items == null || nextItem >= items.length) {
            return null;
        } else {
            // Returns the current item, then advances; with two items, the third call finds the
            // cursor at 2 and returns null instead of throwing.
            return items[nextItem++];
        }
    }

    public Object next()
            throws DSException
    {
        return nextItem();
    }

    public void close()
            throws DSException
    {
        items = null;
    }

    public boolean isClosed()
            throws DSException
    {
        return items == null;
    }

    public int size()
            throws DSException
    {
        return (items == null ? 0 : items.length);
    }

    public void reset()
    {
        // Only rewinds the cursor, so a closed iterator stays closed.
        nextItem = 0;
    }

    public DSSession getSession()
            throws DSException
    {
        return session;
    }
}
