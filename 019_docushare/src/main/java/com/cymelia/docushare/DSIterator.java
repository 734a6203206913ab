package com.cymelia.docushare;

/**
 * Base of the server-side result iterators. An iterator holds server
 * resources until it is closed.
 */
public interface DSIterator extends DSSessionObject {

    /**
     * Returns <code>true</code> while more elements remain; always
     * <code>false</code> once the iterator is closed.
     */
    public boolean hasNext() throws DSException;

    /**
     * Returns the current element and moves the cursor forward.
     */
    public Object next() throws DSException;

    /**
     * Once this is true, hasNext returns false.
     */
    public boolean isClosed() throws DSException;

    /**
     * Releases the resources held by the iterator. Closing twice is harmless.
     */
    public void close() throws DSException;
}
