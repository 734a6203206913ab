/*
 * Adapts a records-management record object iterator to the client iterator, wrapping each record
 * object in a new DSRMObjectImpl as it is returned while hasNext passes straight through.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;

public class DSRMIteratorImpl implements DSRMIterator {
    private DSRMERecordObjectIterator iter;
    public DSRMIteratorImpl(DSRMERecordObjectIterator iter) {
        this.iter = iter;
    }
    public boolean hasNext() throws DSException {
        return iter.hasNext();
    }
    public DSRMObject next() throws DSException {
        return new DSRMObjectImpl(iter.next());
    }
}
