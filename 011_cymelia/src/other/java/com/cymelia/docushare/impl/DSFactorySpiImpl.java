package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSServerImpl;

/**
 * Implementation of the DSFactorySpi interface.
 * Creates server references by looking up the backend server over RMI.
 * 
 * @see com.cymelia.docushare.DSFactory
 */
public class DSFactorySpiImpl implements DSFactory.DSFactorySpi {

    /**
     * Creates a server reference from the server factory's the lookup name.
     *
     *@param <code>rmiLookupName</code> rmi name that the remote server object has been bound (registered on the server) to
     *@throws <code>DSException</code> if the end point specified by the arguments
     *                    can not be contacted.
     */
    @Override
    public synchronized DSServer createServer(String rmiLookupName)
	throws DSException, DSInvalidLicenseException {

	// Any failure during lookup, including RMI, naming or class-cast errors, is rewrapped as
	// DSException code 1100, keeping the message and cause. Callers therefore see one error code
	// for every kind of unreachable or wrong endpoint.
	try {
	    return lookupGivenRMIName(rmiLookupName);
	} catch ( Exception e) {
	    throw new DSException ( 1100,e.getMessage(),e);
        }

    }

    /**
     * Creates a server reference specifically for the given host and rmi port.
     *@param <code>host</code> host that the remote server lives on
     *@param <code>port</code> port on the host that the remote server listens to
     *@throws <code>DSException</code> if the end point specified by the arguments
     *                    can not be contacted.
     */
    @Override
    public synchronized DSServer createServer (String host, int port) 
	throws DSException, DSInvalidLicenseException {

 	// A null host is rejected before the lookup name is built. Otherwise string concatenation
 	// would turn it into the text "null" and the failure would surface later as a misleading code
 	// 1100 lookup error.
 	if (host == null) {
            throw new NullPointerException();
        }
        try {

	    // appends the backend rmi lookup name
	    String serverId = "//" + host + ":" + Integer.toString(port) + "/DocuShare." + ServiceLocator.TYPES[0];

	    // Example: host "dshost" and port 1099 give "//dshost:1099/DocuShare." followed by the
	    // first service type name.
	    return lookupGivenRMIName(serverId);
	} catch (Exception e) {
	    throw new DSException(1100, e.getMessage(),e);
	}
    }

    /**
     * Creates a server reference from the server's id
     *@param <code>serverID</code> id of the server to access
     *@throws <code>DSException</code> if the end point specified by the arguments
     *                    can not be contacted.
     */
    @Override
    public synchronized DSServer createServer(DSServerID serverID)  
	throws DSException, DSInvalidLicenseException {

	// Rejected before the try block, so a null ID reaches the caller as a NullPointerException
	// rather than being wrapped as DSException 1100.
	if ( serverID == null) {
            throw new NullPointerException();
        }
        try {

	    String serverIDStr = serverID.toString();

	    // no port given: use the default RMI registry port
	    if ( serverIDStr.indexOf(":") == -1 ) {
		// Example: an ID whose text is "dshost" becomes "dshost:1099". An ID that already contains
		// a colon is used unchanged, so its own port wins.
		serverIDStr = serverIDStr + ":1099";
	    }
	    // appends the backend rmi lookup name
	    String backEndName = "//" + serverIDStr + "/DocuShare." + ServiceLocator.TYPES[0];

	    return lookupGivenRMIName(backEndName);

	} catch (Exception e) {

	    throw new DSException(1100,
				  e.getMessage(), e);

	}
    }



    private DSServer lookupGivenRMIName(String rmiURL) throws Exception {

	// The cast assumes the object bound under this name is a BackendServer. If anything else is
	// bound there, the ClassCastException is caught by the callers and reported as code 1100.
	BackendServer bserver = ( BackendServer )
	    DSConnect.connect( rmiURL );

	return DSServerImpl.getDSServer(bserver);
    }

} // end DSFactorySpiImpl
