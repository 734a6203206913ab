package com.cymelia.docushare.shadow.features;

/**
 * Observer interface for Before.Docushare.Shadow.Expunge.
 * 
 * Note: this observer is unusual in that it is provided node IDs, not Document structures.
 */
public interface BeforeExpungeObserver {

    /**
     * Notifies this object of a proposed expunge operation.  The returned results
     * indicate whether the expunge ought to proceed.
     *
     * @param strObjectId ID of the object which would be expunged
     * @return Whether or not the expunge ought to be allowed
     */
    public ObserverResults notify(String strObjectId);

}
