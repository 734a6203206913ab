/*
 * A cursor with size and reset; it does not extend DSIterator, so it has no getSession or
 * isClosed.
 */
package com.cymelia.docushare;

/**
 * An iterator over DSLinkItems.
 */
public interface DSLinkIterator {

    public boolean hasNext() throws DSException;

    public DSLinkItem nextObject() throws DSException;

    public void close() throws DSException;

    public int size() throws DSException;

    public void reset() throws DSException;
}
