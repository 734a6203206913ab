package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.client.DSServerImpl;

import java.rmi.Naming;

/**
 * The DSFactory Implementation RMI version of the service provider interface (SPI).
 * Supports RMI back ends.
 * This Impl uses the RMI registry lookup (java.rmi.Naming).
 * 
 * @see com.cymelia.docushare.DSFactory
 * @see com.cymelia.docushare.DSFactory.DSFactorySpi
 */
public class DSFactorySpiImpl implements DSFactory.DSFactorySpi
{
    /**
     * Creates a new Server object using the given RMI name.
     *
     * @param rmiLookupName The RMI lookup name for the service
     * @return A new Server object.
     * @exception DSException if an exception ocurred while creating the Server object
     * @throws DSInvalidLicenseException declared by DSFactorySpi
     */    
    public synchronized DSServer createServer(String rmiLookupName)
      throws DSException, DSInvalidLicenseException
	{
	// Any failure, whether lookup, cast or wrapping, is turned into DSException code 1100. The
	// message and cause are kept so the RMI error stays visible.
	try {
	      return lookupGivenRMIName(rmiLookupName);
	    }
	catch (Exception e) {
	    // The code 1100 matches the host/port variant so callers see one error code for connection
	    // failures.
	    throw new DSException (1100, e.getMessage(), e);
	    }
	}	

    /**
     * Creates a new Server object for the specified host 
     * and port.
     *
     * @param host The host that the DocuShare server is running on.
     * @param port The port on which the DocuShare server is listening 
     * for RMI connections. If specified as 0, the RMI default port will be used.
     * @return A new DSServer object.
     * @exception com.cymelia.docushare.DSException if an exception ocurred while creating the Server object
     * @throws DSInvalidLicenseException declared by DSFactorySpi
     */
    public synchronized DSServer createServer(String host, int port)
      throws DSException, DSInvalidLicenseException
	{
	// Rejects null up front. Otherwise the URL would contain the literal text "null" and fail
	// later with a less clear lookup error.
	if (host == null)
	  throw new NullPointerException();
	try {
	  // Builds an RMI URL in the form //host:port/DocuShare.<first service type>. A port of 0
	  // leaves the registry to use its default, 1099, for example "//srv:0/...".
	  String bindName = "//" + host + ":" + Integer.toString(port) + "/" + 
                        "DocuShare." + ServiceLocator.TYPES[0];
	  return lookupGivenRMIName(bindName);
	}
	catch (Exception e) {
	    throw new DSException (1100, e.getMessage(), e);
	    }
	}	

	/**
	* lookupGivenRMIName() is a convenience method that does the RMI lookup and
	* just throws an Exception; the callers must catch it and throw
	* just the allowable ones.
	*/
	private com.cymelia.docushare.DSServer lookupGivenRMIName(String bindName) throws Exception {
	//RMI Lookup to get backend server implementation
	BackendServer bserver = (BackendServer)Naming.lookup(bindName);
	// A registry object that is not a BackendServer fails the cast with ClassCastException, which
	// both callers convert into DSException.
	return DSServerImpl.getDSServer(bserver);
	}
}
