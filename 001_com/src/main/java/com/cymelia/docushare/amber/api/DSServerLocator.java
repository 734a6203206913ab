package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSFactorySpiImpl;

/**
 * Locates the DSServer through the configured service address.
 */
public class DSServerLocator {

	/**
	 * Method getDSServer.
	 * @return DSServer
	 * @throws DSException
	 */
	public static DSServer getDSServer() throws DSException {
	    try {
		    //Get the service address via the ServiceLocator.
		    ServiceLocator mServiceLocator =
		    	ConfigLocatorFactory.createServiceLocator(System.getProperties());
		    // The address comes from a locator configured by the system properties, requested for
		    // DSServer with selector 0.
		    final String serverUrl = mServiceLocator.getAddress("DSServer", 0);

		    // Create a DSServer.
		    DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
		    DSServer server = factorySPI.createServer(serverUrl);
		    
		    return server;
		}
		catch (Exception e) {
		    // Any failure, whether in the lookup or in server creation, is reported as a
		    // DSException with code NETWORK_COMMUNICATION_PROBLEM carrying the cause.
		    throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
}
