package com.cymelia.docushare.connect;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements keeps track of the all RMI services in the DocuShare
 * server that need to be exported to the monitor.  This class provides methods for 
 * adding a service, removing a service, and getting service
 * information.
 */
public class DSConnectServices {

    /** storage for all registered services */
    private Hashtable<String ,Vector<DSConnectRW>> _htHandles = null;

    /** DSLogger instance handle (static since only one per class needed) */
    private static DSLogger _dslLogger = DSLogger.getInstance(DSConnectServices.class);

    /**
     * Constructor for DSConnectServices.  Enables debug logging if requested.
     */
    public DSConnectServices() {
        
	// enable debug output if user defined option
	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
	// Any value of the debug property, even "false", turns on DEBUG logging here.
	if (sDebug != null) {
	  _dslLogger.setLevel(DSLevel.DEBUG);
	}
    }

    /**
     * Adds an RMI service to the list that we are tracking. <p>
     *
     * @param service The service r/w object to be added to the map of services.
     */
    public void addService(DSConnectRW service) {

	_dslLogger.debug("DSConnectServices.addService: adding >" + service.getServerName() + "< >" + ServiceLocator.type(service.getServerType()) + "<");
	
	// The table is created on the first add, so lookups before that throw DSException.
	if (_htHandles == null) {
	    // create a new hashtable (should only happen once - if ever)
	    _htHandles = new Hashtable<String, Vector<DSConnectRW>>();
	}

	// create the key
	String sName = service.getServerName();
	int iType = service.getServerType();
	// The key is name followed by the type number, e.g. "monitor" with type 0 gives "monitor0";
	// this can collide, as "a1" with type 1 and "a" with type 11 both give "a11".
	String sKey = sName + iType;
	    
	if (_htHandles.containsKey(sKey)) {
	    // if we have this name then add to the vector
	    Vector<DSConnectRW> v = _htHandles.get(sKey);
	    // Duplicates are kept: adding the same record twice stores it twice in the vector.
	    v.add(service);
	    
	} else {
	    // we don't have this name, so create a new vector
	    Vector<DSConnectRW> v = new Vector<DSConnectRW>();
	    v.add(service);
	    // now add the vector with an appropriate key
	    _htHandles.put(sKey, v);
	}

    }

    /**
     * Retrieves the Vector object from the Hashtable for the given service name and
     * service type. <p>
     *
     * @param sName The name of the service to be obtained.
     * @param iType The type of service to be obtained.
     * @return The Vector corresponding to the service name and service type.
     */
    public Vector<DSConnectRW> getServiceVector(String sName, int iType) throws DSException {

	_dslLogger.debug("DSConnectServices.getServiceVector: get >" + sName + "< >" + ServiceLocator.type(iType) + "<");

	// this should never happen, but just check it anyway
	if (_htHandles == null) {
	    throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, "RMI Handle hash table null");
	}

	// create the key
	String sKey = sName + iType;

	// check to see if we have the key in the hashtable
	if (_htHandles.containsKey(sKey)) {
	    // found it so return the object
	    return (_htHandles.get(sKey));
	} 
       
	// return null because the hashtable is empty for this key
	return (null);
    }

    /**
     * Retrieves the service from the Vector for the given service name and service type. <p>
     *
     * The first service in the list with a non-null handle is returned.
     *
     * @param sName The name of the service to be obtained.
     * @param iType The type of service to be obtained.
     * @return The DSConnectRW object corresponding to the service name and service type.
     */
    public DSConnectRW getService(String sName, int iType) 
	throws DSException {

	_dslLogger.debug("DSConnectServices.getService: get >" + sName + "< >" + ServiceLocator.type(iType) + "<");

	// get the vector for the given name and type
	Vector<DSConnectRW> v = getServiceVector(sName, iType);
	if (v == null) {
	    // nothing found for the service name and type 
	    return(null);
	}

	// there is an item in the vector for the given name/type combo

	Enumeration<DSConnectRW> eTemp = v.elements();
	while (eTemp.hasMoreElements()) {

	    DSConnectRW dscTemp = eTemp.nextElement();

	    // Records with a null handle are skipped, so a name and type holding only such records
	    // returns null.
	    if (dscTemp.getServerHandle() != null) {
		// we have found a match for name/type with a non-null handle
		return(dscTemp);
	    }
		
	}

	// nothing has the right name and type
	return(null);	
    }

    /**
     * Retrieves the Hashtable of all registered services. <p>
     *
     * @return The Hastable of the services.
     */
    public Hashtable<String, Vector<DSConnectRW>> getServices() {
	// Returns the live table, or null if nothing has been added or after fullClear.
	return(_htHandles);
    }

    /**
     * This method removes the DSConnectRW record from the Hashtable of Vectors.<p>
     *
     * @param service The service to be removed.
     */
    public void removeService(DSConnectRW service) 
	throws DSException {
	// this should never happen, but just check it anyway
	if (_htHandles == null) {
	    throw new DSException(DSException.REMOTE_INTERFACE_PROBLEM, "RMI Handle hash table null");
	}

	// create the key
	String sName = service.getServerName();
	int iType = service.getServerType();
	// The key is built the same way as in addService; only this record is removed from the vector
	// for the name and type.
	String sKey = sName + iType;

	// remove the record, and the hashtable entry once its vector is empty
	Vector<DSConnectRW> v = _htHandles.get(sKey);
	if (v != null) {
	    v.remove(service);
	    if (v.isEmpty()) {
		_htHandles.remove(sKey);
	    }
	}
    }

    public boolean fullClear() {
	// Drops every service; later lookups and removals throw until another add recreates the table.
	_htHandles = null;
	return true;
    }

}
