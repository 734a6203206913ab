package com.cymelia.docushare.recordsmgmt;

/**
 * Same shape as DSRMEObjectIterator but typed to record objects, so callers need no cast.
 */
public interface DSRMERecordObjectIterator
{
    /***
     * Does the iterator have any more objects?
     */
    public boolean hasNext();


    /***
     * Return the next RM object in the iterator.
     */
    public DSRMERecordObject next();


    /***
     * Get the number of objects represented by the iterator.
     */
    public int getItemCount();
}
