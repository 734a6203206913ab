package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;

/**
 * Callback interface for external event tasks.
 */
public interface DSEventCallback
{
     /**
     *  Handle an event that comes in. 
     *  @param extEventTask The task receiving the event.
     *  @param event The event.
     */
    public void processEvent(DSTask extEventTask, DSEventObj event) 
        throws DSException;
    
}
