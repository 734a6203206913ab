package com.cymelia.docushare.workflow;

import com.cymelia.docushare.event.DSEventObj;

/**
 * Interface used to specify filters that will be applied to events as 
 * they are received to the DSEventListener. This filter will be used 
 * to determine whether a DSEventCallback should be handled.
 */
public interface DSEventFilter
{
    /**
     * Returns true when the event should be passed on to the task's DSEventCallback.
     */
    public boolean apply(DSEventObj event);
}
