/*
 * Reports how many objects a delete removed and iterates those it did not.
 */
package com.cymelia.docushare;

public interface DSDeleteReport {

    int deletedObjectCount();

    DSObjectIterator getObjectsNotDeleted() ;
}
