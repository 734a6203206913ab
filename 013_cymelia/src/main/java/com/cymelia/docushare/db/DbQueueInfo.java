package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Describes the name, event types and number of events for this queue entry.
 *
 *      
 */
public class DbQueueInfo implements Serializable
{
    /**
     * Constructor.
     */
    public DbQueueInfo(String queueName, int types, int numberOfEvents)
    {
        // No validation is done; the fields are public and can be changed after construction.
        this.queueName = queueName;
        this.types = types;
        this.numberOfEvents = numberOfEvents;
    }

    public String queueName;
    public int types;
    public int numberOfEvents;
}
