/*
 * Holds one object's handle, parent, owner and modifiedBy handles, plus optional ACL entries,
 * content elements and a property map, which stay null when the four-handle constructor is used.
 * Getters hand back the stored references, except that content elements are opened and closed one
 * by one first, and property lookups yield null when there is no map.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

public class DSEventObjectInfo implements Serializable{
	
	private DSHandle handle = null;
	private DSHandle parent = null;
	private DSHandle owner = null;
	private DSHandle modifiedBy = null;

	/**
	 * Package-private, so other classes in this package can read or set these three fields
	 * directly.
	 */
	DSAclEntry[] acl = null;
	DSContentElement[] ces = null;	
	Map propertyMap = null;
	
	public  DSEventObjectInfo(DSHandle handle, 
                              DSHandle parent, 
                              DSHandle owner, 
                              DSHandle modifiedBy) {
		this.handle = handle;
		this.parent = parent;
		this.owner = owner;
		this.modifiedBy = modifiedBy;
	}
	
	public  DSEventObjectInfo(DSHandle handle, 
                              DSHandle parent, 
                              DSHandle owner, 
                              DSHandle modifiedBy, 
                              DSAclEntry[] acl, 
                              DSContentElement[] ces,
                              Map propertyMap) 
    {
		this.handle = handle;
		this.parent = parent;
		this.owner = owner;
		this.modifiedBy = modifiedBy;
		this.acl = acl;
		this.ces = ces;
		this.propertyMap = propertyMap;
	}
	
	public DSHandle getHandle() {
		return this.handle;
	}

	public DSHandle getParent() {
		return this.parent;
	}

	public DSHandle getOwner() {
		return this.owner;
	}

	public DSHandle getModifiedBy() {
		return this.modifiedBy;
	}

	public DSAclEntry[] getAclEntries() {
		return this.acl;
	}

	public DSContentElement[] getContentElements() {
		if (ces != null) {
			try {
				// Null slots are skipped; if any open or close throws, the loop stops and the
				// method returns null rather than a partial result.
				for (int i = 0; i < ces.length; i++) {
					if (ces[i] != null) {
						ces[i].open();
						ces[i].close(false);
					}
				}
			}
			catch (Exception e) {
				return null;
			}
		}
		return this.ces;
	}

	public String[] getPropertyNames() {
		if (propertyMap == null)
			return null;
		// Key order follows the map's iteration order; a key that is not a String makes toArray
		// throw ArrayStoreException.
		return (String[])((String[])propertyMap.keySet().toArray(
			new String[propertyMap.size()]));
	}

	public Object getPropertyValue(String propertyName) {
		if (propertyMap == null)
			return null;
		return propertyMap.get(propertyName);
	}
}
