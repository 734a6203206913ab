/*
 * Walks a fixed array of access items in order with a cursor, after giving each item the session
 * so that it can parse its change data later. Closing drops the array, after which hasNext is
 * false, nextItem returns null and size is 0.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

public class DSAccessIteratorImpl implements DSAccessIterator {
    private DSAccessItemImpl[] items;
    private int nextItem = 0;
    private DSSessionImpl session;

    /**
     * items must be non-null, since its length is read to set the session on each element.
     */
    public DSAccessIteratorImpl(DSSessionImpl session, DSAccessItemImpl[] items) throws DSException {
        this.session = session;
        this.items = items;

        for (int i = 0; i < items.length; i++) {
            items[i].setDSSession(session);
        }
    }

    public boolean hasNext() throws DSException {
        if (items == null) return false;
        return (nextItem < items.length);
    }

    public DSAccessItem nextItem() throws DSException {
        if (items == null || nextItem >= items.length) return null;

        return items[nextItem++];
    }

    public Object next() throws DSException {
        return nextItem();
    }

    /**
     * True if any item carries the limit flag, scanning from the last item backwards.
     */
    public boolean configuredLimitReached() throws DSException {
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i].configuredLimitReached()) {
                return true;
            }
        }

        return false;
    }

    public void close() throws DSException {
        items = null;
    }

    public boolean isClosed() throws DSException {
        return (items == null);
    }

    public int size() throws DSException {
        return (items == null ? 0 : items.length);
    }

    /**
     * Rewinds the cursor only; it does not reopen a closed iterator.
     */
    public void reset() {
        nextItem = 0;
    }

    public DSSession getSession() throws DSException {
        return session;
    }
}
