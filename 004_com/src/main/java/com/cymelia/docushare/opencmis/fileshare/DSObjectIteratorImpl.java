/*
 * Converts a whole DSResultIterator into an in-memory list of DSObjects at construction, then
 * serves them by index. reset rewinds only the index, so the list can be walked again without
 * another query.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;

public class DSObjectIteratorImpl implements DSObjectIterator {

    private int _iterIndex;
    private ArrayList<DSObject> _dsObjects;
    private DSSession _session;

    DSObjectIteratorImpl(DSSession session, DSResultIterator iter, DSSelectSet selectSet) throws DSException {
        _session = session;
        reset();
        this._dsObjects = new ArrayList<DSObject>(iter.size());
        iter.reset();
        while (iter.hasNext()) {
            DSObject dsObject = null;
            try {
                // An item whose conversion throws DSException is left out, so size() can be
                // smaller than the source iterator's size.
                dsObject = new DSObject(session, iter.next(), selectSet);
            } catch (DSException de) {
            }
            if (dsObject != null) {
                this._dsObjects.add(dsObject);
            }
        }
    }

    @Override
    public boolean hasNext() {
        return (_iterIndex < _dsObjects.size());
    }

    @Override
    public DSObject nextObject() {
        // Past the end, the list's get throws IndexOutOfBoundsException; call hasNext first.
        return _dsObjects.get(_iterIndex++);
    }

    @Override
    public int size() {
        return _dsObjects.size();
    }

    @Override
    public void reset() {
        _iterIndex = 0;
    }

    @Override
    public DSSession getSession() throws DSException {
        if (_session == null) {
            throw new DSException("null DSSession");
        }
        return _session;
    }
}
