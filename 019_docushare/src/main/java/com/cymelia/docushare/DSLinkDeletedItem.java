package com.cymelia.docushare;

/**
 * A link that was removed, with the properties the linked object had.
 */
public interface DSLinkDeletedItem {

    public DSHandle getHandle();

    public String getlinkType();

    public DSHandle getLinkedObjectHandle();

    /**
     * Names of the properties the linked object had when the link was removed.
     */
    public String[] getLinkedObjectPropNames();

    /**
     * Lets a caller check that a property was kept before reading its value.
     */
    public boolean containsProperty(String propName);

    public Object getLinkedObjectPropValue(String propName);
}
