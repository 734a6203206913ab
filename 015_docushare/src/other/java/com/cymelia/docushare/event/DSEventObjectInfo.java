package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

public class DSEventObjectInfo implements Serializable {
    static final long serialVersionUID = 2184538250077430722L;

    private DSHandle handle = null;
    private DSHandle parent = null;
    private DSHandle owner = null;
    private DSHandle modifiedBy = null;
    /**
     * These fields are package-visible, so code in this package can set them after construction.
     */
    DSAclEntry[] acl = null;
    DSContentElement[] ces = null;
    Map propertyMap = null;
    DSHandle relatedDocument = null;

    /**
     * This form leaves acl, ces, propertyMap and relatedDocument null, so their getters return
     * null.
     */
    public DSEventObjectInfo(DSHandle handle, DSHandle parent, DSHandle owner, 
			     DSHandle modifiedBy) {
	super();
	this.handle = handle;
	this.parent = parent;
	this.owner = owner;
	this.modifiedBy = modifiedBy;
    }

    /**
     * Constructor
     * 
     * @param handle			object's handle.
     * @param parent			parent's handle.
     * @param owner			owner's handle.
     * @param modifiedBy		modifiedBy's handle.
     * @param acl			object's ACL entries.
     * @param ces			object's content elements.
     * @param propertyMap		object's properties.
     */
    public DSEventObjectInfo(DSHandle handle, DSHandle parent, DSHandle owner, 
			     DSHandle modifiedBy, DSAclEntry[] acl, 
			     DSContentElement[] ces, Map propertyMap) {
	super();
	this.handle = handle;
	this.parent = parent;
	this.owner = owner;
	this.modifiedBy = modifiedBy;
	this.acl = acl;
	this.ces = ces;
	this.propertyMap = propertyMap;
    }
    

    /**
     * Constructor
     * 
     * @param handle			object's handle.
     * @param parent			parent's handle.
     * @param owner			owner's handle.
     * @param modifiedBy		modifiedBy's handle.
     * @param acl			object's ACL entries.
     * @param ces			object's content elements.
     * @param propertyMap		object's properties.
     * @param refDocument		the related document handle.
     */
    public DSEventObjectInfo(DSHandle handle, DSHandle parent, DSHandle owner, 
    		DSHandle modifiedBy, DSAclEntry[] acl, 
    		DSContentElement[] ces, Map propertyMap, DSHandle refDocument) {
    	super();
    	this.handle = handle;
    	this.parent = parent;
    	this.owner = owner;
    	this.modifiedBy = modifiedBy;
    	this.acl = acl;
    	this.ces = ces;
    	this.propertyMap = propertyMap;
    	this.relatedDocument = refDocument;
    }
    

    public DSHandle getHandle() {
	return handle;
    }

    public DSHandle getParent() {
	return parent;
    }

    public DSHandle getOwner() {
	return owner;
    }

    public DSHandle getModifiedBy() {
	return modifiedBy;
    }

    public DSAclEntry[] getAclEntries() { return this.acl; }
    /**
     * Each non-null element is opened and closed before the array is returned. Null entries are
     * skipped. Any exception from any element makes the whole result null, not a partial array. A
     * null ces array is returned as null.
     */
    public DSContentElement[] getContentElements() { 
	try {
	    if (ces != null) {
		for (int i=0; i<ces.length; i++) 
		    if (ces[i] != null) {
			ces[i].open();
			ces[i].close(false);
		    }
	    }
	} catch (Exception e) { return null; }
	return ces;
    }

    /**
     * Unlike DSDeletedObjectEventInfo.getPropNames, a missing map gives null here, not an empty
     * array.
     */
    public String[] getPropertyNames() {
    	if (propertyMap == null)
	    return null;
        return (String[]) propertyMap.keySet().toArray(new String[propertyMap.size()]);
    }
    
    public Object getPropertyValue(String propName) {
	if (propertyMap == null)
	    return null;
	return propertyMap.get(propName);
    }
    
    /**
     * Retrieve the related document handle
     * @return DSHandle of the related document, or null if none was set
     */
    public DSHandle getRelatedDocument() {
    	return relatedDocument;
	}

	/**
  	* Get the actual property Map for the EventObjectInfo.
  	* @return Map that contains the Property information for the event, or null.
  	*/
    public Map getPropertyMap() {
    	// Returns the stored map itself, so changes made through it show in getPropertyValue and
    	// getPropertyNames.
    	return propertyMap;
    }
    
}
