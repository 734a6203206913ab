/*
 * Walks a map whose keys are component IDs and whose values are lists of record types, returning
 * one pair item per key. The key iterator is taken once in the constructor, and each next call
 * looks up that key's list and copies it into a new array for the item.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsItem;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsIterator;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DSRMIDRecordTypesPairsIteratorImpl
        implements DSRMIDRecordTypesPairsIterator{

    Map pairs = null;
    Iterator iter = null;

    public DSRMIDRecordTypesPairsIteratorImpl(Map pairs) {
        this.pairs = pairs;
        iter = pairs.keySet().iterator();
    }
    public boolean hasNext() throws DSException {
        return iter.hasNext();
    }

    public DSRMIDRecordTypesPairsItem next() throws DSException {
        DSRMComponentID id = (DSRMComponentID)iter.next();
        ArrayList recordTypes = (ArrayList)pairs.get(id);
        // The array is sized from the list, so an empty list gives an empty array and later
        // changes to the list do not reach the returned item.
        DSRMRecordType[] recordArray = (DSRMRecordType[])
                recordTypes.toArray(new DSRMRecordType[recordTypes.size()]);
        return new DSRMIDRecordTypesPairsItemImpl(id, recordArray);
    }

}
