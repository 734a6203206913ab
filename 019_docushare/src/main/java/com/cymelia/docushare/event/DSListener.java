package com.cymelia.docushare.event;

/**
 * A <code>DSListener</code> callback supplies a method that receives events
 * from the DocuShare server.
 *
 */
public interface DSListener {
    
	/*
	 * This method is invoked every time that DocuShare generates a new event.
	 * @param e The event that has been fired.
	 * @return true indicates the event is processed;
	 */
	public boolean doProcess(DSEventObj e)throws Exception;
}
