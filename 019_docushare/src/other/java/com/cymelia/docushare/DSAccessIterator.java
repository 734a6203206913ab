package com.cymelia.docushare;

/**
 * A remote list cursor over DSAccessItems.
 */
public interface DSAccessIterator extends DSIterator {

    /**
    * Retrieve the next DSAccessItem from the iterator.
    */
    public DSAccessItem nextItem()
            throws DSException;

    /**
    * Retrieve the size of the iterator.
    */
    public int size()
            throws DSException;

    /**
    * Determine if the configured limit was applied to the list.
    */
    public boolean configuredLimitReached()
            throws DSException;

    /**
    * Rewind the iterator to the first item.
    */
    public void reset()
            throws DSException;

}
