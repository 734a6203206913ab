package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * The <code>DSEventObjectInfo</code> is an information object
 * containing the extended information for a DocuShare object in an
 * <code>DSEventObj</code> object.
 *
 * See DSEventObj
 */
public class DSEventObjectInfo
    implements Serializable
{

    /**
     * A plain holder; any field may be null, and none are checked.
     */
    private DSHandle handle = null;
    private DSHandle parent = null;
    private DSHandle owner = null;
    private DSHandle modifiedBy = null;

    /**
     * The constructor of the <code>DSEventObjectInfo</code>.
     *
     * @param handle Object handle
     * @param parent the object parent
     * @param owner the object owner
     * @param modifiedBy the entity that modified the object
     */
    public DSEventObjectInfo(DSHandle handle, DSHandle parent, DSHandle owner,
			     DSHandle modifiedBy)
    {
        this.handle = handle;
        this.parent = parent;
        this.owner = owner;
	this.modifiedBy = modifiedBy;
    }

    /**
     * This returns the handle for the object that is associated with
     * this object info.
     */
    public DSHandle getHandle() {
        return handle;
    }

    /**
     * This returns the parent of the object that is associated with
     * this object info.
     */
    public DSHandle getParent() {
        return parent;
    }

    /**
     * This returns the owner of the object that is associated with
     * this object info.
     */
    public DSHandle getOwner() {
        return owner;
    }

    /**
     * This returns the entity that modified the object that is associated
     * with this object info.
     */
    public DSHandle getModifiedBy() {
        return modifiedBy;
    }
}
