package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;

import java.io.Serializable;

/**
 * Helper Class to Hold all Directory property configuration information.
 * 
 *
 */
public class DirectoryPropertyBean implements Serializable {
    private DirectoryPropertyBeanCommon _dpbCommon = null;
    
    private DirectoryPropertyBeanLDAP _dpbLdap = null;
    
    private boolean _bCommonUpdated = false;
    
    private boolean _bLdapUpdated = false;

    /**
     * Constructor
     *
     */
    public DirectoryPropertyBean() throws DirectoryException {
        // Both parts start empty, so neither getter returns null after this constructor.
        _dpbCommon = new DirectoryPropertyBeanCommon();
        _dpbLdap = new DirectoryPropertyBeanLDAP();
    }

    /**
     * Alternate Constructor
     *
     */
    public DirectoryPropertyBean(DirectoryPropertyBeanCommon dpbc,
                                 DirectoryPropertyBeanLDAP dpbl) throws DirectoryException {
        // Both parts are required; if either is null the call fails with code 8. Parts supplied
        // here do not set the updated flags.
        if(dpbc != null && dpbl != null){
            _dpbCommon = dpbc;
            _dpbLdap = dpbl;
        }else
            throw new DirectoryException(8, "Invalid arguments");
    }

    /**
     * Get the Common Property Bean.
     * 
     * @return The DirectoryPropertyBeanCommon.
     */
    public DirectoryPropertyBeanCommon getPropertyBeanCommon() {
        return _dpbCommon;
    }

    /**
     *  Set the Common Property Bean.
     * 
     * @param dpbCommon The DirectoryPropertyBeanCommon
     */
    public void setPropertyBeanCommon(
        DirectoryPropertyBeanCommon dpbCommon) {
        _dpbCommon = dpbCommon;
        // Once set, the flag stays true, because this class never clears it. Unlike the alternate
        // constructor, this setter accepts null.
        _bCommonUpdated = true;

    }

    /**
     * Get the LDAP Property Bean.
     * 
     * @return The DirectoryPropertyBeanLDAP.
     */
    public DirectoryPropertyBeanLDAP getPropertyBeanLdap() {
        return _dpbLdap;
    }

    /**
     * Set the LDAP Property Bean.
     * 
     * @param dpbLdap The DirectoryPropertyBeanLDAP
     */
    public void setPropertyBeanLdap(
        DirectoryPropertyBeanLDAP dpbLdap) {
        _dpbLdap = dpbLdap;
        _bLdapUpdated = true;
    }
    
    /**
     * True once setPropertyBeanCommon has been called, whatever value was passed.
     */
    public boolean isCommonUpdated(){
        return _bCommonUpdated;
    }
    
    public boolean isLdapUpdated(){
        return _bLdapUpdated;
    }
}
