package com.cymelia.docushare;

/**
 * Stands for an object of a compound create list: its sequence number in the
 * list, and its handle once the object exists.
 */
public interface DSHandleProxy {

    /**
     * Identifies the object within the list while it has no handle yet.
     */
    public Integer getSequenceNumber();

    /**
     * Returns the handle of the object, or <code>null</code> while it has not
     * been created.
     */
    public DSHandle getHandle();
}
