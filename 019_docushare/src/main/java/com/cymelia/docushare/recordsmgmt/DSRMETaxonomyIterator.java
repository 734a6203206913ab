package com.cymelia.docushare.recordsmgmt;

/**
 * Unlike the object iterators, next() can throw DSRMEException, so taxonomy items may be built
 * lazily as they are read.
 */
public interface DSRMETaxonomyIterator
{
    /***
     * Does the iterator have any more components?
     */
    public boolean hasNext();


    /***
     * Return the next FP component in the iterator.
     */
    public DSRMETaxonomyItem next()
        throws DSRMEException;


    /***
     * Get the number of items represented by the iterator.
     */
    public int getItemCount();
}
