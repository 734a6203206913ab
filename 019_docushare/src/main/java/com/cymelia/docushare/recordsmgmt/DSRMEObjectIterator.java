package com.cymelia.docushare.recordsmgmt;

/**
 * Iteration is one-way with no remove; getItemCount() gives the total size independent of how far
 * next() has advanced.
 */
public interface DSRMEObjectIterator
{
    /***
     * Does the iterator have any more objects?
     */
    public boolean hasNext();


    /***
    * Return the next RM object in the iterator.
     */
    public DSRMEObject next();


    /***
     * Get the number of objects represented by the iterator.
     */
    public int getItemCount();
}
