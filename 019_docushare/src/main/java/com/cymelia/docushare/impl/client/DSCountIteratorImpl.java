/*
 * Walks a map from object handles to Integer counts and turns each entry into a count item. The
 * constructor takes an entry-set iterator over the map it is given. nextCountItem and next both
 * read from that iterator, and reset replaces it with a fresh one over the same map. The closed
 * flag is checked only by nextCountItem.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.Iterator;
import java.util.Map;

/**
 *  Implementation of the Count Iterator interface
 */

public class DSCountIteratorImpl extends DSSessionObjectImpl
    implements DSCountIterator
{
    /**
     * Kept by reference so that reset can start a new pass over the same entries.
     */
    private Map     resultMap = null;
    private Iterator  iter;
    private boolean   closed = false;

    public DSCountIteratorImpl (DSSessionImpl session, Map resultMap)
    {
        super(session);
        this.resultMap = resultMap;
        iter = resultMap.entrySet().iterator();
    }

    public boolean hasNext()
        throws DSException
    {
        return iter.hasNext();
    }

    /**
     * Throws ITERATOR_CLOSED_OR_EMPTY once closed; past the end, the underlying map iterator's exception
     * propagates.
     */
    public DSCountItem nextCountItem()
        throws DSException
    {
        if (closed)
            throw new DSException(DSException.ITERATOR_CLOSED_OR_EMPTY,
                                  "Iterator closed");

        Map.Entry entry = (Map.Entry)iter.next();
        DSHandle handle = (DSHandle)entry.getKey();
        // An entry whose value is not an Integer fails here with ClassCastException.
        int count = ((Integer)entry.getValue()).intValue();

        return new DSCountItemImpl(handle, count);
    }

    public Object next() throws DSException {
        return nextCountItem();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public void reset() throws DSException {
        // Restarts from the first entry but leaves closed unchanged.
        iter = resultMap.entrySet().iterator();
    }


}
