package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.servlet.SessionScoped;

import org.apache.log4j.Logger;

/**
 * DocumentViewerSession holds the viewer session handle for the current HTTP session. 
 *
 *
 */
@SessionScoped
public class DocumentViewerSession
{
    /**
     * This starts as an empty string rather than null, so callers get "" until a handle has been
     * stored.
     */
    private String sessionHandle = "";
    
	/**
	 * This uses the same shared "com.cymelia.docushare.shadow" logger as the handlers.
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    /**
     * This method returns the stored handle to the document viewer session
     *
     * @return String This holds the string of the session handle
     */
    public String getHandle()
    {
        logger.debug("DocumentViewerSession.get returning stored handle --> "+ sessionHandle);  
    	return sessionHandle;
    }
    /**
     * This method stores the session handle for the document viewer in the session.
     *
     * @param sessionHandle a string containing a handle to a document viewer session object
     */
    public void setHandle(String sessionHandle)
    {
    	logger.debug("DocumentViewerSession.get storing handle --> "+ sessionHandle + " to session.");       
        this.sessionHandle = sessionHandle;
    }
}
