package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

/**
 * The <code>DSDeletedObjectEventInfo</code> is an information object
 * containing the extended information for a deleted DocuShare object in a
 * <code>DSDeleteEvent</code> object.
 */
public class DSDeletedObjectEventInfo implements Serializable {

	/**
	 * The Map and arrays are stored as passed and returned by the getters without copying.
	 */
	private DSHandle handle = null;
	private Map props = null;
	private DSHandle[] parents = null;
	private DSAclEntry[] acl = null;
	/**
	 * Flag that indicates whether an expunged object is the
	 * children of a deleted folder.
	 */
	private boolean expungedOnlyDeleted;

	/**
	 * The constructor of the <code>DSDeletedObjectEventInfo</code>
	 *
	 * @param handle
	 *            the object handle
	 * @param props
	 *            the collection of property names and values
	 * @param parents
	 *            an array of the parent handles
	 * @param acl
	 *            an array of <code>DSAclEntry</code> objects
	 */
	public DSDeletedObjectEventInfo(DSHandle handle, Map props,
									DSHandle[] parents, DSAclEntry[] acl) {
		this.handle = handle;
		this.props = props;
		this.parents = parents;
		this.acl = acl;
		// The four-argument form always sets this flag to false.
		expungedOnlyDeleted = false;
	}

	public DSDeletedObjectEventInfo(DSHandle handle, Map props,
									DSHandle[] parents, DSAclEntry[] acl,
									boolean expungedOnlyDeleted) {
		this.handle = handle;
		this.props = props;
		this.parents = parents;
		this.acl = acl;
		this.expungedOnlyDeleted = expungedOnlyDeleted;
	}

	/**
	 * This returns the handle of the deleted object that is associated with
	 * this event.
	 */
	public DSHandle getHandle() {
		return handle;
	}

	/**
	 * This returns all the property names of the deleted object that is
	 * associated with this event.
	 */
	public String[] getPropNames() {
		// Throws NullPointerException when props is null. The order of the names follows the map's
		// iteration order.
		return (String[]) props.keySet().toArray(new String[props.size()]);
	}

	/**
	 * @param propName
	 *            property name
	 * @return <code>true</code> if the given propName property exists
	 */
	public boolean containsProperty(String propName) {
		// A key mapped to null still counts as present.
		return props.containsKey(propName);
	}

	/**
	 * This returns the value of the specified propName property for the deleted
	 * object that is associated with this event.
	 */
	public Object getPropValue(String propName) {
		// Returns null both for a missing property and for one stored with a null value; use
		// containsProperty to tell them apart.
		return props.get(propName);
	}

	/**
	 * This returns an array of parent handles of the a deleted object that is
	 * associated with this event.
	 */
	public DSHandle[] getParents() {
		return parents;
	}

	/**
	 * This returns the Access Control List of the deleted object that is
	 * associated with this event.
	 */
	public DSAclEntry[] getACL() {
		return acl;
	}

	/**
	 * This returns a flag that indicates whether an expunged object is the
	 * children of a deleted folder - is only exists in the deleted folder.
	 */
	public boolean getExpungedOnlyDeleted() {
		return expungedOnlyDeleted;
	}
}
