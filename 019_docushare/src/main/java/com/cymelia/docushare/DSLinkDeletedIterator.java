/*
 * The same cursor methods as DSLinkIterator, yielding DSLinkDeletedItem; it extends no interface,
 * so it has no isClosed.
 */
package com.cymelia.docushare;

/**
 * An iterator over DSLinkDeletedItems.
 */
public interface DSLinkDeletedIterator {

    public boolean hasNext() throws DSException;

    public DSLinkDeletedItem nextObject() throws DSException;

    public void close() throws DSException;

    public int size() throws DSException;

    public void reset() throws DSException;
}
