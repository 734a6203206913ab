package com.cymelia.docushare;

/**
 * One link of an object: the object it starts from, the link type and the
 * object at its other end.
 */
public interface DSLinkItem {

    /**
     * Returns the handle of the object the link was read from.
     */
    public DSHandle getHandle();

    /**
     * Returns the linked object, with the properties that were selected.
     */
    public DSObject getLinkedObject() throws DSException;

    public DSHandle getLinkedObjectHandle();

    public String getlinkType();
}
