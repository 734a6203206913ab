package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.property.DSProperties;

import java.util.Date;

/**
 * This interface defines several methods that we use internally, such as
 * for export and import. It includes additional permissions that will allow
 * us to recreate objects that already exist.
 */
public interface DSSessionSpecial
    extends DSAdminSession
{
    /**
     * Import an object with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateObject(DSHandle destinationHandle, DSProperties properties, String className,
                                      DSHandle parentHandle, DSHandle ownerHandle, DSAclEntry [] acls)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;
        
    /**
     * Import an group with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateGroup(DSHandle destinationHandle, DSProperties properties,
                                   DSHandle parentHandle, DSAclEntry [] acls)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;
        
    /**
     * Import a user with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateUser(DSHandle destinationHandle, DSProperties properties)
        throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException;


    /**
     * Import an epocacs object with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateDocument(DSHandle destinationHandle, 
    								 DSHandle selHandle,
                                     DSHandle ownerHandle, 
                                     DSProperties dsProps,
                                     DSProperties vsProps,
                                     DSProperties csProps, 
                                     DSContentElement[] contents, 
                                     String typeId,
                                     DSHandle renditionOf, 
                                     DSDocumentPrincipalsBundle principals)
    	throws DSException, DSAuthorizationException, DSInvalidLicenseException;
 
     /**
     * Import an epocacs object with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateVersion(DSHandle documentHandle,
        							DSHandle versionHandle,
        							DSHandle ownerHandle, 
        							DSProperties vsProps,
                                    DSProperties csProps, 
                                    DSContentElement[] contents, 
                                    String type,
                                    DSDocumentPrincipalsBundle principals)
    	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * Import an epocacs object with the identical DSHandle value, and all other attributes copied 
     * verbatim from source.
     */
    public DSHandle recreateRendition(DSHandle dsHandle, 
                                      DSHandle ownerHandle, 
                                      DSProperties csProps, 
                                      DSContentElement[] contents, 
                                      DSDocumentPrincipalsBundle principals)
    	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * Change the modification information of an object
     */
    public void recreateModifyData(DSHandle destinationHandle, Date date, DSHandle destinationUserHandle)
        throws DSException, DSAuthorizationException;    

    /**
     * Update a property value using a value instead of a handle
     */
    public void updatePropertyInternal (DSHandle handle, String propName, Object value)
    	throws DSException, DSAuthorizationException;
}
// End DSSessionSpecial
