package com.cymelia.docushare.shadow.events;

/**
 * This interface defines how a specific event can request the system issue
 * a token to restrict the execution of shadow functions on an object.
 */
public interface EventExecutionToken {

    /**
     * Request a token to be used for an object.
     *
     * @param token the shadow token that would be used for restricting execution
     * @return true to request a token, false otherwise
     */
    public boolean requireToken(String token);
    
    /** 
     * Get the token that was requested.
     *
     * Note: we mark this as an exception because we might need to 
     * call an external system in order to get the value.
     *
     * @return the requested token
     * @throws Exception in case the request for a token fails
     */
    public String getToken() throws Exception;
	
    /**
     * Return the identifier of the listener that was used by the 
     * event system to call the UserEvents or SystemEvents methods. The
     * value of the identifier is a bit arbitrary but used for correlating
     * the token back to the event context. 
     *
     * @return the identifier of the listener
     */
    public String getListenerIdentifier();
    
}
