package com.cymelia.docushare.db;

/**
 * Events of one queue whose processing was committed and that wait to be
 * removed from the event storage.
 */
public class DbEventObjEnvelope
{
    public String queueName;
    public String[] batchIDs;
    public int[] sequenceNumbers;

    /**
     * The arrays are stored by reference, not copied, so later changes by the caller show through.
     */
    public DbEventObjEnvelope(String queueName, String[] batchIDs, int[] sequenceNumbers)
    {
        this.queueName = queueName;
        this.batchIDs = batchIDs;
        this.sequenceNumbers = sequenceNumbers;
    }
}
