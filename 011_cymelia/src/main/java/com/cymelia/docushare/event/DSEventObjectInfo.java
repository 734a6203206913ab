package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

/**
 * <code>DSEventObjectInfo</code> is supporting class object which contains object information changes
 * by a <code>DSEvent</code>. If the <code>DSEvent</code> has property changes, the current value of that
 * property is contained in this object. See <code>DSEventListener</code>, <code>DSEventHandler</code>
 * and <code>DSEvent</code> for details event mechanism.
 */
public class DSEventObjectInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds of this class. Change it only
     * when the serialized form is meant to break.
     */
    static final long serialVersionUID = 2184538250077430722l;

    private DSHandle handle = null;
    private DSHandle parent = null;
    private DSHandle owner = null;
    private DSHandle modifiedBy = null;
    /**
     * These fields are package-visible, unlike the handles above, so code in this package can fill
     * them in after construction. Each stays null unless a constructor or such code sets it.
     */
    DSAclEntry[] acl = null;

    DSContentElement[] ces = null;

    Map propertyMap = null;

    DSHandle relatedDocument = null;

    /**
     * Leaves acl, ces, propertyMap and relatedDocument null, so their getters return null.
     */
    public DSEventObjectInfo(DSHandle handle,
                DSHandle parent,
                    DSHandle owner,
                        DSHandle modifiedBy) {

        this.handle = handle;
        this.parent = parent;
        this.owner = owner;
        this.modifiedBy = modifiedBy;
    }

    public DSEventObjectInfo(DSHandle handle,
                DSHandle parent,
                    DSHandle owner,
                        DSHandle modifiedBy,
                            DSAclEntry[] acl,
                                DSContentElement[] ces,
                                    Map propertyMap) {

        this.handle = handle;
        this.parent = parent;
        this.owner = owner;
        this.modifiedBy = modifiedBy;

        this.acl = acl;
        this.ces = ces;
        this.propertyMap = propertyMap;
    }

    public DSEventObjectInfo(DSHandle handle,
                DSHandle parent,
                    DSHandle owner,
                        DSHandle modifiedBy,
                            DSAclEntry[] acl,
                                DSContentElement[] ces,
                                    Map propertyMap,
                                        DSHandle relatedDocument) {

        this.handle = handle;
        this.parent = parent;
        this.owner = owner;
        this.modifiedBy = modifiedBy;

        this.acl = acl;
        this.ces = ces;
        this.propertyMap = propertyMap;
        this.relatedDocument = relatedDocument;
    }

    /**
     * Return the <code>DSHandle</code> of the object.
     * @return the <code>DSHandle</code>.
     */
    public DSHandle getHandle() {
        return handle;
    }

    /**
     * Return the <code>DSHandle</code> of the parent object.
     * @return the <code>DSHandle</code> of the parent object.
     */
    public DSHandle getParent() {
        return parent;
    }

    /**
     * Return the <code>DSHandle</code> of the owner
     * @return the <code>DSHandle</code> of the owner.
     */
    public DSHandle getOwner() {
        return owner;
    }

    /**
     * Return the <code>DSHandle</code> of the user who modified the object
     * @return the <code>DSHandle</code> of the user who modified the object
     */
    public DSHandle getModifiedBy() {
        return modifiedBy;
    }


    /**
     * Return an array of {@link com.cymelia.docushare.DSAclEntry DSAclEntry} if it is available.
     * @return acl, array of {@link com.cymelia.docushare.DSAclEntry DSAclEntry} or null
     */
    public DSAclEntry[] getAclEntries() {
        // Returns the stored array itself, so changes a caller makes to it are seen by this
        // object.
        return acl;
    }


    /**
     * Return an array of {@link com.cymelia.docushare.DSContentElement DSContentElement} if it is available.
     * @return ces, array of {@link com.cymelia.docushare.DSContentElement DSContentElement} or null
     */
    public DSContentElement[] getContentElements() {

        // Each non-null element is opened and closed again on every call, and null slots are
        // returned as they are. If any element throws, the whole result is null, even for elements
        // already opened.
        if (null != ces) {
            try {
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

        return ces;
    }


    /**
     * Return an array of property names on the objects if properties have been read due to
     * property change(s).
     * @return String[], array of property names or null
     */
    public String[] getPropertyNames() {
        if (propertyMap == null) {
            return null;
        }
        // Every key must be a String, because toArray into a String[] throws ArrayStoreException
        // otherwise. The order follows the map's own key iteration.
        return (String[])propertyMap.keySet().toArray(new String[propertyMap.size()]);
    }



    /**
     * Return the value of the property on the object if properties have been read due to property
     * change(s).
     * @param propertyName propertyName.
     * @return the value of the property.
     */
    public Object getPropertyValue(String propertyName) {
        if (propertyMap == null) {
            return null;
        }
        // Null here means no map, no such property, or a property mapped to null. Callers cannot
        // tell these apart.
        return propertyMap.get(propertyName);
    }

    /**
     * Return the related document if applicable.
     * @return the <code>DSHandle</code> of the related document or null
     */
    public DSHandle getRelatedDocument() {
        return relatedDocument;
    }

    public Map getPropertyMap(){
        return propertyMap;
    }



}
