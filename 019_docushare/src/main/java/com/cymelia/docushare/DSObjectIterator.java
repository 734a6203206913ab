package com.cymelia.docushare;

/**
 * An iterator over DSObjects.
 */
public interface DSObjectIterator extends DSIterator {

    /**
     * Returns the current object and moves the cursor forward.
     */
    public DSObject nextObject() throws DSException;

    /**
     * Returns the number of objects in the iterator.
     */
    public int size() throws DSException;

    /**
     * Rewinds the iterator to the first object.
     */
    public void reset() throws DSException;
}
