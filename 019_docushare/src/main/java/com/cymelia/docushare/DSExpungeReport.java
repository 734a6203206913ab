/*
 * Counts the expunged objects and iterates info on those that were not expunged.
 */
package com.cymelia.docushare;

public interface DSExpungeReport {

    int expungedObjectCount();

    DSDeletedObjectInfoIterator getObjectsNotExpunged();
}
