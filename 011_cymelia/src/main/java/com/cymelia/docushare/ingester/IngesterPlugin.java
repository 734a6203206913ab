package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import org.jdom.Element;

/**
 * A plugin that the ingester drives.
 */
public interface IngesterPlugin {

	/**
	 * Method that is called to initialize the plugin
	 * with any necessary attributes.
	 * 
	 * @param services -- the services plugin implementers have access to
	 * @param config -- the JdomElement holding the low level settings for this instance
	 * @param ingesterSession -- the session of the ingester
	 * @exception DSException
	 */
	public void init(IngesterPluginServices services, Element config, DSSession ingesterSession)
											throws DSException ;

	/**
	 * Method that is called when the service is started.  
	 */
	public void start() throws DSException ;

	/**
	 * Method that is called when the service is stopped.  
	 */
	public void stop() throws DSException ;
	
	/**
	 * This function is used by the ingester to get the rootHandle for a given batchID.
	 * It is up to the implementer to determine this, and it can be arrived at either from
	 * the session and/or config parameters associated with the plugin.
	 * @param batchID -- the id of the particular batch being processed
	 * @return DSHandle of the object under which the batch is to be processed
	 * @throws DSException
	 */
	public DSHandle getRootHandle(String batchID) throws DSException;
	

	/**
	 * Get the socketstats.
	 */
	public DSSocketStats getSocketStats() throws DSException;

}
