package com.cymelia.docushare.directory.impl;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlUtil;
import com.cymelia.docushare.directory.impl.config.ldap.DirConfigLDAP;

/**
 * Subclass of DirConfigLDAP that sets the XML encoding during marshalling.
 * This only sets the default encoding value and has no effect on whether or not
 * entities should actually be encoded.
 * 
 */
public class DirConfigLDAPEncoded extends DirConfigLDAP {
    /** The XML character encoding to use for marshalling for all LDAP classes */
    private String _encodingType = "UTF-8";
    
    /**
     * Set a specific character encoding format for marshalling instead
     * of the default.
     * @param encodingType The character encoding to use for marshalling for
     * all LDAP classes.
     */
    public void setEncoding(String encodingType) {
        // Stored without any check; the value is passed unchanged to XmlUtil on every later
        // marshal call.
        _encodingType = encodingType;
    }
    
    /**
     * Get the currently used character encoding format for marshalling for all
     * LDAP classes.
     * @return The character encoding to use for marshalling for all LDAP classes.
     */
    public String getEncodingType() {
        return _encodingType;
    }
    
    /**
     * Marshal this class to its XML, using the specified encoding.
     * @return An XML Element representing this class.
     */
    public Element marshal() {
        // The encoding must be set before delegating, so the superclass marshal runs with this
        // instance's encoding rather than whatever value was set last.
        XmlUtil.setEncoding(_encodingType);
        return super.marshal();
    }
}
