/*
 * Mutable holder for one event to be persisted. The frame fields identify the queue, event filter,
 * event type, triggering object and its numeric class, the triggering user and the principal it
 * runs on behalf of. The varying part carries the event document and triggeringCR. The constructor
 * copies its nine arguments into the public fields in declaration order.
 */
package com.cymelia.elf.kolvir.dbc;

import org.jdom.Document;

/**
 * Data of a single event to persist, split into frame data and varying data.
 * 
 */
public class PersistableEventItem
{
    /* frame */
    public String queueName;
    public String eventFilterHandle;
    public String eventType;
    public String triggerHandle;
    /**
     * Numeric class of the triggering object, kept as a long beside its handle.
     */
    public long triggerHandleClass;
    public String triggeringUser;
    public String runningOnBehalfOf;
    /* varying */
    public Document eventDoc;
    public String triggeringCR;

    public PersistableEventItem(String queueName, 
                                String eventFilterHandle,
                                String eventType, 
                                String triggerHandle, 
                                long triggerHandleClass,
                                String triggeringUser, 
                                String runningOnBehalfOf, 
                                Document eventDoc,
                                String triggeringCR)
    {
        this.queueName = queueName;
        this.eventFilterHandle = eventFilterHandle;
        this.eventType = eventType;
        this.triggerHandle = triggerHandle;
        this.triggerHandleClass = triggerHandleClass;
        this.triggeringUser = triggeringUser;
        this.runningOnBehalfOf = runningOnBehalfOf;
        this.eventDoc = eventDoc;
        this.triggeringCR = triggeringCR;
    }
}
