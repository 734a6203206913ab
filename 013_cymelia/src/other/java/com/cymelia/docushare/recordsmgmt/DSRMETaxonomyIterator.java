package com.cymelia.docushare.recordsmgmt;

/**
 * Used to enumerate a taxonomy from a records management system.
 * 
 */
public interface DSRMETaxonomyIterator {

    /**
     * Returns the number of items (objects) in the iterator.
     * 
     * @return total items in iterator
     * @throws DSRMEException exception
     */
    public int getItemCount()
	throws DSRMEException;

    /**
     * Returns <code>true</code> if the enumeration contains more elements.
     * 
     * @return true if more elements
     * @throws DSRMEException exception
     */
    public boolean hasNext()
	throws DSRMEException;

    /**
     * Returns the next object in the enumeration.
     * 
     * @return next object
     * @throws DSRMEException exception
     */
    public DSRMETaxonomyItem next()
	throws DSRMEException;
}
