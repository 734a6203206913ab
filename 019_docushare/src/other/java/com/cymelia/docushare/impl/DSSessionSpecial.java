/*
 * Declares session operations that rebuild stored objects (generic objects, groups, users,
 * documents, versions, renditions and workspaces) from caller-supplied handles, property sets,
 * content and ACLs. It also covers setting a property without the usual path, mapping domain users
 * and groups, API usage tracking, seat checks and remote DN lookups. It extends the admin session
 * interface, so an implementation must provide all of that interface's methods as well. Most
 * recreate methods return a handle and can throw a license exception.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAPIUsageItem;
import com.cymelia.docushare.DSAPIUsageReport;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Functions for recreating objects given their properties.
 */

public interface DSSessionSpecial extends DSAdminSession {

    /**
     * The generic recreate takes keywords, a catalog, an owner and an ACL array besides the
     * properties; a group takes only catalog and ACL, and a user takes neither.
     */
    DSHandle recreateObject(DSHandle handle, DSProperties properties,
                            String keywords, DSHandle catalogHandle,
                            DSHandle ownerHandle, DSAclEntry[] acl)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    DSHandle recreateGroup(DSHandle handle, DSProperties properties,
                           DSHandle catalogHandle, DSAclEntry[] acl)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * Only the user recreate also declares an authentication exception, so callers handle one more
     * failure type here.
     */
    DSHandle recreateUser(DSHandle handle, DSProperties properties)
        throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * A document is rebuilt from three separate property sets (document, version and rendition)
     * plus its content elements and a principals bundle; the import-task handle links the call to
     * a task.
     */
    DSHandle recreateDocument(DSHandle newVersionHandle, DSHandle catalogHandle, DSHandle ownerHandle,
                       DSProperties docMetadata, DSProperties versionMetadata, DSProperties renditionMetaData,
                       DSContentElement[] content, String versName, DSHandle importTaskHandle, DSDocumentPrincipalsBundle docPrinBundle)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * The version and rendition calls take the handle of their related version or rendition, so
     * they can be called with an object that was recreated earlier.
     */
    DSHandle recreateVersion(DSHandle handle, DSHandle versOwnerHandle, DSHandle rendHandle,
                             DSProperties docMetadata, DSProperties versionMetadata,
                             DSContentElement[] content, String versName, DSDocumentPrincipalsBundle docPrinBundle)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException;
    DSHandle recreateRendition(DSHandle handle, DSHandle versionHandle, DSProperties renditionMetadata, DSContentElement[] contentElements, 
    							DSDocumentPrincipalsBundle docPrinBundle)
    	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * A workspace may be given both a template name and a template handle, together with its
     * owner, catalog and ACL.
     */
    DSHandle recreateWorkspace(DSHandle newWorkspaceHandle, DSProperties workspaceData, 
    String wsTemplateName, DSHandle catalogHandle, DSHandle wsOwnerHandle, 
    DSHandle templateHandle, DSAclEntry[] acl)
    	throws DSException, DSAuthorizationException, DSInvalidLicenseException;

    /**
     * Sets the last-modified date and modifier as separate data; it declares no license exception
     * and returns nothing.
     */
    void recreateModifyData(DSHandle handle, Date lastModifiedDate, DSHandle lastModifierHandle)
        throws DSException, DSAuthorizationException;

    /**
     * The value is untyped Object, so the compiler does not check the property's type; errors show
     * up only through the declared exceptions.
     */
    void updatePropertyInternal(DSHandle handle, String name, Object data)
        throws DSException, DSAuthorizationException;

    /**
     * The user-group map is a raw Map with no declared key or value types; the unset call takes
     * only the domain name, so each domain's mapping is addressed by name.
     */
    void setDomainPrincipals(Map userGroupMap, String domainName)
        throws DSException, DSAuthorizationException;
    void unsetDomainPrincipals(String domainName)
        throws DSException, DSAuthorizationException;

	void setContentRuleClientData(Serializable data) throws DSException;

    DSAPIUsageReport getAPIUsageReport() throws DSException;
    DSAPIUsageItem[] getAPIUsageItems() throws DSException;
    /**
     * A single boolean turns tracking on or off for the usage items as a group, not item by item.
     */
    void enableAPIUsageItems(boolean enabled) throws DSException;

	/**
	 * Returns an array of strings rather than a boolean, so the result carries text instead of a
	 * single yes/no.
	 */
	String[] checkSufficientSeats(String seatType) throws DSException;

	/**
	 * Both lookups map a domain-qualified name to a handle; groups and users use separate methods.
	 */
	DSHandle lookupUserRemoteDN(String domainUserName) throws DSException;
	DSHandle lookupGroupRemoteDN(String domainGroupName) throws DSException;
}
