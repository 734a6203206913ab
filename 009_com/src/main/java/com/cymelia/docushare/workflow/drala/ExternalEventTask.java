/*
 * Handles an external workflow event by loading the callback class named in the "CallbackClass"
 * attribute and handing it the wrapped task and the event's DocuShare event object. The class is
 * looked up and instantiated again on each event, and each failure is rethrown as a
 * RuntimeException.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Event;
import com.zalbetra.workflow.ExternalEvent;
import com.zalbetra.workflow.Key;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSEventCallback;
import com.cymelia.docushare.workflow.drala.event.DralaEvent;

/**
 * <b>ExternalEventTask</b>.<br>
 * Passes external events to the DSEventCallback class named in the
 * "CallbackClass" attribute.
 */
public class ExternalEventTask extends ExternalEvent {

    public ExternalEventTask(Key key) {
        super(key);
    }
    
    /**
     * Reads "CallbackClass" through getValue, so shared and "_shared" fallbacks apply and an empty
     * value counts as unset.
     */
    public String getDSEventCallback() {
    	return getValue("CallbackClass"); 
    }

    public void processEvent(Event event) {
       System.out.println("**** ExtermalEventTask.processEvent: start");

	   String callback = getDSEventCallback();
       System.out.println("**** ExtermalEventTask.processEvent: callback >" + callback + "<");
	   if (callback == null)
	   {
	        throw new RuntimeException("CallbackClass attribute not set");
	   }
	
	   DSEventCallback c = null;
	   try
	   {
	       // The named class needs a public no-argument constructor and must implement
	       // DSEventCallback, otherwise the cast fails.
	       c = (DSEventCallback)Class.forName(callback).newInstance();
	       // The event must be a DralaEvent. Any other event type raises a ClassCastException,
	       // which none of the catches below handle.
	       DralaEvent devent = (DralaEvent)event;
	       c.processEvent(DSTaskWrapper.wrapTask(this), devent.getDSEventObj());
	   }
	   catch (DSException dse)
       {
          // Only the message of the DSException is kept, not the exception itself as a cause.
          throw new RuntimeException("DSException " + dse.getLocalizedMessage() );
       }
       catch (ClassNotFoundException ex1)
	   { System.err.println("ClassNotFoundException: "+ callback); throw new RuntimeException("ClassNotFoundException: "+ callback, ex1); }
	   catch (IllegalAccessException ex2)
	   { System.err.println("IllegalAccessException: "+ callback); throw new RuntimeException("IllegalAccessException: "+ callback, ex2); }
	   catch (InstantiationException ex3)
	   { System.err.println("InstantiationException: "+ callback); throw new RuntimeException("InstantiationException: "+ callback, ex3); }
       System.out.println("**** ExtermalEventTask.processEvent: end of line");
    }

    
    /**
     * Same lookup as the email task: local, then shared, then "_shared" as shared and as local,
     * with an empty result turned into null.
     */
    private String getValue(String sKey)
    {
    	String value = null;
    	value = (String) getAttribute(sKey, Boolean.FALSE);
		System.out.println("ExternalEventTask.getValue (1): value >" + value + "<");
        if (value == null) {
        	value = (String) getAttribute(sKey, Boolean.TRUE);
    	
    		System.out.println("ExternalEventTask.getValue (2): value >" + value + "<");
        }
        if (value == null) {
    		value = (String) getAttribute(sKey+"_shared", Boolean.TRUE);
    		System.out.println("ExternalEventTask.getValue (3): value >" + value + "<");
        }
        if (value == null) {
        	value = (String) getAttribute(sKey+"_shared", Boolean.FALSE);
    		System.out.println("ExternalEventTask.getValue (4): value >" + value + "<");
        }
        if (value != null && value.length()==0) value = null;
    	return value;
    }

}
