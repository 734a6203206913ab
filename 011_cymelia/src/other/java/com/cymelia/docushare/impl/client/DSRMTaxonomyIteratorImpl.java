/*
 * Adapts a records-management taxonomy iterator, wrapping each item in a DSRMTaxonomyItemImpl that
 * shares this iterator's session, which the item needs to convert record types. The item count,
 * hasNext and next pass straight through.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;
import com.cymelia.docushare.rm.DSRMTaxonomyIterator;

public class DSRMTaxonomyIteratorImpl implements DSRMTaxonomyIterator {
    private DSRMETaxonomyIterator iterator;
    private DSSessionImpl session;
    public DSRMTaxonomyIteratorImpl(DSSessionImpl session, DSRMETaxonomyIterator iterator) {
        this.iterator = iterator;
        this.session = session;
    }
    public int getItemCount() throws DSException {
        return iterator.getItemCount();
    }
    public boolean hasNext() throws DSException {
        return iterator.hasNext();
    }
    public DSRMTaxonomyItem next() throws DSException {
        return new DSRMTaxonomyItemImpl(session, iterator.next());
    }
}
