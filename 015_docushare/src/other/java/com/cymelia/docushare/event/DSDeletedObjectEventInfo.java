package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

/**
 * Contains information about an object that was deleted.
 */
public class DSDeletedObjectEventInfo implements Serializable {

    private DSHandle handle = null;
    private Map props = null;
    private DSHandle[] parents = null;
    private DSAclEntry[] acl = null;
    private boolean expungedOnlyDeleted;

    /**
     * Constuctor
     * 
     * @param handle deleted object's handle, can not be null
     * @param props deleted object's properties
     * @param parents deleted object's parents
     * @param acl deleted object's ACLs
     */
    public DSDeletedObjectEventInfo(DSHandle handle, Map props, DSHandle[] parents, DSAclEntry[] acl) {
	super();
	this.handle = handle;
	this.props = props;
	this.parents = parents;
	this.acl = acl;
	// The four-argument form always records a normal delete, never the expunge-only case.
	expungedOnlyDeleted = false;
    }
    
    /**
     * Constuctor
     * 
     * @param handle deleted object's handle, can not be null
     * @param props deleted object's properties
     * @param parents deleted object's parents
     * @param acl deleted object's ACLs
     * @param expungedOnlyDeleted is true if the object was only deleted by an expunge
     */
    public DSDeletedObjectEventInfo(DSHandle handle, Map props, DSHandle[] parents, DSAclEntry[] acl, boolean expungedOnlyDeleted) {
	super();
	this.handle = handle;
	this.props = props;
	this.parents = parents;
	this.acl = acl;
	this.expungedOnlyDeleted = expungedOnlyDeleted;
    }
    


    /**
     * Gets the Handle of the affected object.
     * 
     * @return the DSHandle of the deleted object.
     */
    public DSHandle getHandle() {
	return handle;
    }

    /**
     * Gets an array of the property names assigned to this event.
     *
     * @return String[]. The array of property names assigned to this event; empty if there are none.
     */
    public String[] getPropNames() {
	// A null map is allowed. This returns an empty array rather than null, so callers can loop
	// without a check.
	if (props == null)
	    return new String[0];
	return (String[]) props.keySet().toArray(new String[props.size()]);
    }
    
    /**
     * Checks whether the specified property is contained in the property map of the event.
     *
     * @return boolean. 
     */
    public boolean containsProperty(String propName) {
	// With no map, nothing is contained. This gives false rather than throwing.
	if (props == null)
	    return false;
	return props.containsKey(propName);
    }

    /**
     * Retrieves the value of the specified property of the event.
     *
     * @param propName Property name.
     *
     * @return Property value. Null if the property map does not contain the provided property name
     * or the property map is null.
     */
    public Object getPropValue(String propName) {
	if (props == null)
	    return null;
	return props.get(propName);
    }
    
    /**
     * returns the parents of the deleted object
     * 
     * @return Array of DSHandle
     */
    public DSHandle[] getParents() {
        // Returns the array passed to the constructor, not a copy, and may be null.
        return parents;    	
    }
    
    /**
     * returns the acl entries of the deleted object
     * 
     * @return Array of DSAclEntry
     */
    public DSAclEntry[] getACL() {
        // Same rule as getParents: this is the constructor's array as given, possibly null.
        return acl;
    }
    
    
    /**
     * Returns true if the object was only deleted by an expunge.
     * 
     * @return boolean
     */
    public boolean getExpungedOnlyDeleted(){
	// Only the five-argument constructor can make this true.
	return expungedOnlyDeleted;
    }
}
