package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.db.DbResultItem;

/**
 *  implements the DSLinkDeletedItem
 */
public class DSLinkDeletedItemImpl implements DSLinkDeletedItem {

    /**
     * All getters read this item; a null item makes each of them throw NullPointerException.
     */
    private DbResultItem resultItem;
    
    public DSLinkDeletedItemImpl(DbResultItem resultItem) {
        this.resultItem = resultItem;
    }

    /**
     *  Handle of the object the link came from
     */
    public DSHandle getHandle() {
        return resultItem.getLinkedFrom();
    }

    /**
     *  Link Type
     */
    public String getlinkType() {
        return resultItem.getLinkType();
    }

    /**
     *  Handle of the linked object
     */
    public com.cymelia.docushare.DSHandle getLinkedObjectHandle() {
        return resultItem.getHandle();
    }

    /**
     *  Property names of the linked object
     */
    public String[] getLinkedObjectPropNames() {
        // Copies the key set into a new array, so changing it leaves the item unchanged; order
        // follows the map's iteration.
        return (String[])(resultItem.getProperties().keySet().toArray(

        new String[resultItem.getProperties().size()]));
    }

    /**
     *  Whether the linked object has the given property
     */
    public boolean containsProperty(String propName) {
        return resultItem.getProperties().containsKey(propName);
    }

    /**
     *  Value of the given property of the linked object
     */
    public Object getLinkedObjectPropValue(String propName) {
        // Returns null both for a missing property and one stored as null; use containsProperty to
        // tell them apart.
        return resultItem.getProperties().get(propName);
    }

}
