package com.cymelia.docushare.config;

import java.util.HashMap;
import java.util.Set;

/**
 * This class is a Map of Service names to their addresses.
 * 
 * There is a different namespace for each type of service (OPS, DSSERVICE
 * and CONFIG): the address of a service of a given type is stored under
 * "name.type".
 */
public class ServiceLocator {
    // CONSTANTS
    // services types to their names
    public static final int OPS = 0;

    public static final int DSSERVICE = 1;

    public static final int CONFIG = 2;

    // array indexed by above integer constants to corresponding String names.
    // Be sure to maintain the order.
    public static final String[] TYPES = { "ops", "dsservice", "config" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    // MEMBER VARIABLES
    private HashMap mMap = null;

    /**
     * Constructor
     */
    public ServiceLocator() {
        // Starts with an empty map of services.
        this(new HashMap());
    }

    /**
     * Constructor
     */
    public ServiceLocator(HashMap services) {
        // Keeps the caller's map itself, so later changes made through either reference are
        // visible to both.
        mMap = services;
    }

    /**
     * Retrieve the address of the service with a given name.
     * 
     * @param type
     *            Can be one of OPS, DSSERVICE or CONFIG
     * @return String representing address to service.
     */
    public String getAddress(String name, int type) {
        // Only 0 to 2 are accepted; any other type gives null instead of an index error on TYPES.
        // For example, name "x" with DSSERVICE looks up "x.dsservice".
        if (type >= 0 && type <= CONFIG) // verify the type is valid
            return getAddress(name + "." + TYPES[type]); //$NON-NLS-1$
        return null;
    }

    /**
     * Retrieve the address of the service with a given name.
     * 
     * @return String representing address to service.
     */
    public String getAddress(String name) {
        // A missing name gives null. The cast assumes every stored value is a String.
        return (!mMap.containsKey(name)) ? null : (String) mMap.get(name);
    }

    /**
     * Set (or overwrite) the address associated with a given service.
     * 
     * @param name
     * @param address
     */
    public Object set(String name, String address) {
        // Returns the previous address for the name, or null if there was none.
        return mMap.put(name, address);
    }

   
    /**
     * Retrieve a Set of all the entries.
     * 
     * @return Set
     */
    public Set entrySet() {
        // These sets are live views of the underlying map, not copies.
        return mMap.entrySet();
    }
    
    /**
     * Retrieve a Set of all the service names.
     * 
     * @return Set
     */
    public Set keySet() {
        return mMap.keySet();
    }
    
    /**
     * Remove the service with the given name.
     * 
     * @return Object - removed item
     */
    public Object remove(String key) {
        return mMap.remove(key);
    }
}
