package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

import java.util.Date;

/**
 * A task used to delay execution until an event is received.
 * You can set the amount of time to wait before the event is assumed to have 
 * failed, but this is not a required field. By default, this value is NULL.
 */
public interface DSExternalEventTask extends DSTask
{
    /**
     * Attribute identifying the external event task instance. The attribute 
     * name is defined to enable the TaskCallback to check on behalf of the 
     * task provider for a provider specific action.
     */
    public static final String ATTRIBUTE_NAME = "DSExternalEventTask";

     /**
     * Attribute used to set the event callback class that will 
     * implement the event callback to this event.
     */
    public static final String CALLBACK_CLASS = "CallbackClass";
    
    /**
     * Attribute name used to set the event filter class associated 
     * with this event.
     */
    public static final String FILTER_CLASS = "FilterClass";
    
    /**
     * Get the event type expected to be received to trigger the successors.
     */  
    public Class getEventType() throws DSException;
    
    /**
     * Get the date and time when the task will trigger.
     */  
    public Date getWhen() throws DSException;

    /**
     * Set the event expected to be received to trigger the successors. By 
     * default, this is non-specified object.
     */  
    public void setEventType(Class clazz) throws DSException;

    /**
     * Set the event type expected to be received to trigger the successors.
     * String may represent a java or an xml event. The xml name space must
     * be included in the string.
     */  
    public void setEventType(String clazz) throws DSException;
    
     /**
     * Set the name of the class that will implement events 
     * specific to this task.
     * The class is loaded within the context of the bundle 
     * used by the server to load its classes.
     * @param callback - name of the callback class.
     */
    public void setDSEventCallback(String callback) throws DSException; 
        
    /**
     * Get the name of the class that will implement events 
     * specific to this task.
     */
    public String getDSEventCallback() throws DSException;

    /**
     * Set the name of the class that will filter events 
     * specific to this task.
     * The class is loaded within the context of the bundle 
     * used by the server to load its classes.
     */
    public void setEventFilter(String filterName) throws DSException;
    
    /**
     * Get the name of the class that will filter events 
     * specific to this task.
     */
    public String getEventFilter() throws DSException;
}
