package com.cymelia.docushare.directory.impl;

import javax.naming.ldap.Control;

/**
 * The request control that asks an Active Directory server to keep a search open and send each
 * change to the entries it finds (the server notification control, OID 1.2.840.113556.1.4.528,
 * which carries no value).
 */
class NotifyControl implements Control {

    /**
     * Only this version has been issued; changing it breaks deserialising instances written
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    private static final String SERVER_NOTIFICATION_OID = "1.2.840.113556.1.4.528";

    public String getID() {
        return SERVER_NOTIFICATION_OID;
    }

    /** Critical, so that a server without change notification refuses the search. */
    public boolean isCritical() {
        return true;
    }

    public byte[] getEncodedValue() {
        // The notification control has no value, so an empty array stands in for it.
        return new byte[0];
    }
}
