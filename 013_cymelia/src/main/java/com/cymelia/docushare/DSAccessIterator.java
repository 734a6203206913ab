package com.cymelia.docushare;

/**
 *  Iterates over the access history items of an object.
 */
public interface DSAccessIterator extends DSIterator {

    /**
     *  Gets the next element from the iterator
     *
     *@return                   The element retrieved from the iterator
     *@exception  DSException   There was an error obtaining the iterator
     */
    public DSAccessItem nextItem()
            throws DSException;

    /**
     *  Gets number of elements in the iterator
     *
     *@return                   The number of elements contained in the iterator
     *@exception  DSException   There was an error obtaining the size of the
     *      iterator
     */
    public int size()
            throws DSException;

    /**
     *  Resets the iterator
     *
     *@exception  DSException   There was an error resetting the iterator
     */
    public void reset()
            throws DSException;
}
