/*
 * Walks the keys of a map from handles to string arrays and returns each handle paired with its
 * array as a DSClassificationNameItemImpl.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationNameItem;
import com.cymelia.docushare.rm.DSClassificationNameIterator;

import java.util.Iterator;
import java.util.Map;

public class DSClassificationNameIteratorImpl
    implements DSClassificationNameIterator
{
    private Map namePairs;
    private Iterator iter;

    public DSClassificationNameIteratorImpl (Map namePairsParam) {
        namePairs = namePairsParam;
        // The key iterator is created once, so items come in the map's key order and iteration
        // cannot restart.
        iter = namePairs.keySet().iterator();
    }

    // DSClassificationNameIterator interface
    public boolean hasNext () {
        return iter.hasNext();
    }

    // DSClassificationNameIterator interface
    public DSClassificationNameItem next () {
        DSHandle nextHandle = (DSHandle) iter.next();
        // The value is looked up again by its key and is cast to a String array.
        return new DSClassificationNameItemImpl(nextHandle, (String []) namePairs.get(nextHandle));
    }
}
