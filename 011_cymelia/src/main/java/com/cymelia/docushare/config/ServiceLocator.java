package com.cymelia.docushare.config;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.connect.DSConnect;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Set;

/**
 *
 * <p><strong><tt>ServiceLocator</tt></strong> provides an interface for the client to
 * communicate with Server-based RMI.
 * It allows the client to determine where all services, such as operations and
 * RMI interfaces.
 * <p>
 * <pre><code>
 * ServiceLocator mLocator = getServiceLocator();
 * <p>
 * String mAddress = mLocator.getAddress(name, type);
 * <p>
 * </code></pre>
 */

public class ServiceLocator {

    /**
     * Type ops
     */
    public static final int OPS = 0;

    /**
     * Type dsservice
     */
    public static final int DSSERVICE = 1;

    /**
     * Type config
     */
    public static final int CONFIG = 2;

    /**
     * Type interface
     */
    public static final int INTERFACE = 3;

    /**
     * Type unknown
     */
    public static final int UNKNOWN = 4;

    /**
     * Type ops enabler
     */
    public static final int OPS_ENABLER = 5;

    /**
     * String names of type ops
     */
    public static final String[] TYPES = {"ops", "dsservice", "config"};

    public static boolean bDebug = false;

    /** the map which holds a map of names to RMI addresses */
    private HashMap mMap = null;

    public ServiceLocator() {
	this(new HashMap());

	// Only an explicit "true" value enables debug output, and the flag is static, so one
	// constructor call changes it for every instance.
	String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
	if (sDebug != null) {
	    bDebug = new Boolean(sDebug).booleanValue();
	}
    }

    /**
     * The map is kept by reference, so later changes made through this locator are visible to the
     * caller who passed it in.
     */
    public ServiceLocator(HashMap services) {
	mMap = services;
    }

    /**
     * Returns the mapping for a value to a type.
     * @param iType The type.
     *
     * @return The mapping for a value to a type.
     */
    public static String type(int iType) {
	// The checks are out of numeric order but cover every constant; any other value falls through
	// to "really unknown" instead of failing.
	if (iType == OPS) return "ops";
	else if (iType == DSSERVICE) return "dsservice";
	else if (iType == CONFIG) return "config";
	else if (iType == INTERFACE) return "interface";
	else if (iType == OPS_ENABLER) return "ops.enabler";
	else if (iType == UNKNOWN) return "unknown";
	else return "really unknown";
    }


    /**
     * Returns the mapping for a value to a type.
     * @param sType The string associated with a type.
     *
     * @return The mapping for a value to a type.
     */
    public static int type(String sType) {
	// Unrecognised strings map to UNKNOWN (4), the same as "unknown" itself; a null argument
	// throws NullPointerException.
	if (sType.equals("ops")) return OPS;
	else if (sType.equals("dsservice")) return DSSERVICE;
	else if (sType.equals("config")) return CONFIG;
	else if (sType.equals("interface")) return INTERFACE;
	else if (sType.equals("ops.enabler")) return OPS_ENABLER;
	else if (sType.equals("unknown")) return UNKNOWN;
	else return UNKNOWN;
    }

    /**
     * Returns the RMI handle address for a given name and type.
     *
     * @param name The name of RMI server to find.
     * @param type The type of handle to find.
     * @return The RMI handle URL.
     */
    public String getAddress(String name, int type) {
	// Lookup failures of either kind collapse into null, so callers cannot tell a missing service
	// from an unreachable one.
	try {
	    return(DSConnect.lookup(name, type));
	} catch (DSException dse) {
	    return null;
	} catch (RemoteException re) {
	    return null;
	}
    }

    /**
     * Returns the RMI handle address for a given name.
     *
     * @param name The name of RMI server to find.
     * @return The RMI handle URL.
     */
    public String getAddress(String name) {
	try {
	    // This overload always looks up the INTERFACE type.
	    return(DSConnect.lookup(name, INTERFACE));
	} catch (DSException dse) {
	    return null;
	} catch (RemoteException re) {
	    return null;
	}
    }

    /**
     * Maps a name to an RMI handle address.
     *
     * @param name The name of the RMI server.
     * @param address The RMI handle URL.
     * @return The address previously mapped to the name, or null.
     */
    public Object set(String name, String address) {
	if (bDebug) {
	    System.out.println("ServiceLocator.set: name = >" + name + "< address = >" + address + "<");
	}

	// put returns the previous address for the name, or null when the name was new, which is what
	// set returns.
	String last = (String)mMap.put(name, address);
	if (bDebug) {
	    System.out.println("ServiceLocator.set: last = >" + last + "<");
	}

	String now = (String)mMap.get(name);
	if (bDebug) {
	    System.out.println("ServiceLocator.set: now = >" + now + "<");
	}

	return last;
    }

    /**
     * The returned sets are live views of the backing map, so removing through them alters the
     * locator.
     */
    public Set entrySet() {
	return mMap.entrySet();
    }

    public Set keySet() {
	return mMap.keySet();
    }

    public Object remove(String name) {
	return mMap.remove(name);
    }

    public String getAddressFromMap(String name) {
	String s = null;
	// The containsKey guard returns null before the get, giving the same result as a missing key.
	if (!mMap.containsKey(name)) {
	    return s;
	}
	s = (String)mMap.get(name);
	return s;
    }
}
