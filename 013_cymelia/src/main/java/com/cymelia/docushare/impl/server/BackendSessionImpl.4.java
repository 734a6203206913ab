package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession
{
    
    private final BackendServerImpl server;
    
    private DSHandle loginPrincipalHandle;
    
    private String domain;
    
    // guards the cached user count shared by all sessions
    private static Boolean userInstanceCountSynchronizer = new Boolean(true);
    
    // cached number of users counted against the seat limit; -1 until first read
    private static int userInstanceCount = -1;
    
    // The "synchronizer" is used with "synchronized" to surround code
    // that must be serialized within the running Java Machine.
    // (This does not serialize the code across multiple VM's.)
    private Boolean uniqueUserSynchronizer = new Boolean(true);
    
    private Locale locale;
    
    
    
    public DSHandle createDocument(DbProperties docPrototype,
            DbProperties versionPrototype,
            DbProperties renditionPrototype,
            DSContentElement[] contentElements,
            String contentType,
            String linkType,
            DSHandle source,
            DSHandle owner,
            DSAclEntry[] entries
            )
            throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException
            {
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()){
            beginTime = beginTrace("BackendSessionImpl.createDocument");
        }
        
        if (docPrototype == null || versionPrototype == null || renditionPrototype == null || contentElements == null)
            throw new IllegalArgumentException();
        
        int vnumber;
        // linkType must not be null here, since equals is called on it. Drafts start at version 0
        // and all other documents at version 1, and highest_version_used is kept equal to it.
        if (linkType.equals("draftContainment"))
            // use version 0 for drafts
            vnumber = 0;
        else
            // version 1 for non-drafts
            vnumber = 1;
        
        versionPrototype.propertyMap.put("version_number", new Integer(vnumber));
        
        
        // put in highest version
        docPrototype.propertyMap.put("highest_version_used", new Integer(vnumber));
        
        DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle(entries, null, null, owner, null, null);
        
        DSHandle h = createDocument(null, null, null, docPrototype, versionPrototype, renditionPrototype, contentElements, contentType, linkType, source, principals, 0);
        if (server.logger.isTraceEnabled()){
            endTrace("BackendSessionImpl.createDocument", beginTime);
        }
        return h;
            }
    
    
    public DSHandle recreateDocument(DSHandle docHandle,
            DSHandle versionHandle,
            DSHandle renditionHandle,
            DbProperties docPrototype, DbProperties versionPrototype, DbProperties renditionPrototype,
            DSContentElement[] contentElements,
            String linkType, DSHandle source, DSDocumentPrincipalsBundle principals
            )
            throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException
            {
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()){
            beginTime = beginTrace("BackendSessionImpl.recreateDocument");
        }
        
        if (docPrototype == null || versionPrototype == null || renditionPrototype == null || contentElements == null)
            throw new IllegalArgumentException();
        
        
        // Recreated objects keep supplied create/modify dates; this only ensures each prototype
        // has them.
        assureCreateModifyDates(docPrototype);
        assureCreateModifyDates(versionPrototype);
        assureCreateModifyDates(renditionPrototype);
        
        Integer versionNumber = (Integer)versionPrototype.propertyMap.get("version_number");
        // A version number of 0 is allowed only for draft containment. A missing version_number
        // fails with a NullPointerException.
        if (versionNumber.intValue() == 0 && !linkType.equals("draftContainment"))
            throw new DSException(9, "Version #0 not allowed");
        
        docPrototype.propertyMap.put("highest_version_used", versionNumber);
        
        // use the content type from the doc props
        DSHandle h = createDocument(docHandle, versionHandle, renditionHandle, docPrototype, versionPrototype, renditionPrototype, contentElements, (String)docPrototype.propertyMap.get("content_type"), linkType, source, principals, 1);
        if (server.logger.isTraceEnabled()){
            endTrace("BackendSessionImpl.recreateDocument", beginTime);
        }
        return h;
            }
    
    // when recreating a document, the doc/ver/ren may be provided and the new objects
    // will be given those handles;  handles may be null, in which case
    // new handles will be allocated
    private DSHandle createDocument(DSHandle dbdoc, DSHandle dbver, DSHandle dbren, DbProperties docPrototype, DbProperties versionPrototype, DbProperties renditionPrototype, DSContentElement[] contentElements, String contentType, String linkType, DSHandle source, DSDocumentPrincipalsBundle principals, int newState) throws DSException, DSAuthorizationException, DSInvalidLicenseException
    {
        
        if (!this.server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,"Operation failed because system is not in read-write mode");
        }
        long startTime = System.currentTimeMillis();
        long dbTime = (long)0;
        if (!isTypeOf(docPrototype.className, "Document"))
            throw new IllegalArgumentException("not a document prototype");
        if (!isTypeOf(versionPrototype.className, "Version"))
            throw new IllegalArgumentException("not a version prototype");
        if (!isTypeOf(renditionPrototype.className, "Rendition"))
            throw new IllegalArgumentException("not a rendition prototype");
        
        // determine the inherit flag
        boolean inheritACL = false;
        if (linkType != null) {
            // check to make sure that the parent link type is valid for this class
            BackendServerImpl server = this.server;
            // The class must be known to the server; destinationLinkTypes lists the parent link
            // types this document class may be placed under.
            DbClass dbclass = (DbClass) BackendServerImpl.classes.get(docPrototype.className);
            boolean okLink = false;
            if (dbclass.destinationLinkTypes != null) {
                for ( int i = 0; i < dbclass.destinationLinkTypes.length; i++) {
                    // check to see if this link valid
                    if (linkType.equals(dbclass.destinationLinkTypes[i])) {
                        okLink = true;
                        break;
                    }
                }
            }
            if (!okLink) {
                throw new IllegalArgumentException("Invalid parent link type for " + docPrototype.className + ": " + linkType);
            }
            // check to see if we should inherit the security desc
            DbLinkDesc desc = this.server.getLinkDesc(linkType);
            // The ACL is inherited when the link carries source permissions or is one of the
            // class's container link types.
            if (desc.getSourcePermissions() > 0) {
                inheritACL = true;
            } else if (dbclass.containerLinkTypes != null)
            {
                for ( int i = 0; i < dbclass.containerLinkTypes.length; i++) {
                    if (linkType.equals(dbclass.containerLinkTypes[i]))
                    {
                        inheritACL = true;
                        break;
                    }
                }
            }
        }
        
        
        validateContentElements(contentElements);
        
        // The rendition type is chosen in this order: the explicit argument, then the document's
        // non-empty content_type, then detection from the rendition properties and content
        // elements.
        String renType = contentType;
        if (renType == null || renType.length() == 0) {
            if (docPrototype.propertyMap.get("content_type") != null && ((String)(docPrototype.propertyMap.get("content_type"))).length() > 0) {
                renType = (String)docPrototype.propertyMap.get("content_type");
            }
            if (renType == null || renType.length() == 0) {
                renType = resolveRenditionType(renditionPrototype.propertyMap, contentElements);
            }
        }
        
        if (this.server.logger.isDebugEnabled()) {
            this.server.logger.debug("BSI.createDocument: putting in this for rendition type: " + renType);
        }
        renditionPrototype.propertyMap.put("rendition_type", renType);
        docPrototype.propertyMap.put("content_type", renType);
        
        // put in the  locale if not provided
        if (docPrototype.propertyMap.get("Object.locale") == null && docPrototype.propertyMap.get("locale") == null) {
            docPrototype.propertyMap.put("locale", locale.toString());
        }
        if (versionPrototype.propertyMap.get("Object.locale") == null && versionPrototype.propertyMap.get("locale") == null) {
            versionPrototype.propertyMap.put("locale", locale.toString());
        }
        if (renditionPrototype.propertyMap.get("Object.locale") == null && renditionPrototype.propertyMap.get("locale") == null) {
            renditionPrototype.propertyMap.put("locale", locale.toString());
        }
        
        // Manage the isRoot field
        if (docPrototype.propertyMap.get("isRoot") != null || versionPrototype.propertyMap.get("isRoot") != null || renditionPrototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the isRoot property at create time; use DSSession.addRoot after creating the object.");
        }
        // isRecord may be present but false; only a true value is rejected.
        if (docPrototype.propertyMap.get("isRecord") != null && ((Boolean)(docPrototype.propertyMap.get("isRecord"))).booleanValue() == true ||
                versionPrototype.propertyMap.get("isRecord") != null && ((Boolean)(versionPrototype.propertyMap.get("isRecord"))).booleanValue() == true ||
                renditionPrototype.propertyMap.get("isRecord") != null && ((Boolean)(renditionPrototype.propertyMap.get("isRecord"))).booleanValue() == true)
            throw new IllegalArgumentException("Cannot create an object with the isRecord property in the initial properties (the DSProperties object).");
        
        boolean contentWasStored = false;
        assureRequiredProperties(docPrototype);
        
        // make sure the corresponding props from the doc are in the version and rendition
        Map missingBaseProps = assureRequiredPropsInSubObject(versionPrototype);
        if (missingBaseProps.size() > 0) {
            for (Iterator iter = missingBaseProps.keySet().iterator(); iter.hasNext(); ) {
                String propname = (String)iter.next();
                if (docPrototype.propertyMap.containsKey(propname) && docPrototype.propertyMap.get(propname) != null) {
                    versionPrototype.propertyMap.put(propname, docPrototype.propertyMap.get(propname));
                } else {
                    throw new DSException(12, "Required property not provided for version: " + propname);
                }
            }
        }
        missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
        if (missingBaseProps.size() > 0) {
            for (Iterator iter = missingBaseProps.keySet().iterator(); iter.hasNext(); ) {
                String propname = (String)iter.next();
                if (docPrototype.propertyMap.containsKey(propname) && docPrototype.propertyMap.get(propname) != null) {
                    renditionPrototype.propertyMap.put(propname, docPrototype.propertyMap.get(propname));
                } else {
                    throw new DSException(12, "Required property not provided for rendition: " + propname);
                }
            }
        }
        
        DbConnection connection = null;
        DSHandle docH, versH, rendH;
        
        // used for cleanup if anything goes wrong
        DbContentElementInfo[] dbcontentElementInfo = null;
        
        int totalSize = 0;
        
        /* if we aren't replacing the version, the doc acl, doc owner, etc is used for all */
        DSAclEntry[] docACL = null, vACL = null, rACL = null;
        DSHandle docOwner = null, vOwner = null, rOwner = null;
        try {
            connection = this.server.getConnection("createDocument");
            
            DbMembership caller = this.server.getMembership(connection, loginPrincipalHandle);
            
            if (principals != null) {
                docOwner = principals.getDocumentOwner();
                docACL = principals.getDocumentACL();
            }
            // Resolves the final document ACL from the parent link, source and requested entries;
            // everything below falls back to this result.
            docACL = assureCreateObjectACL(linkType, docACL, source, docOwner, inheritACL, connection, caller);
            
            
            // For a plain create (state 0) the version and rendition share the document's owner
            // and ACL. A recreate may supply separate principals, which are validated before use.
            if (newState == 0) {
                vOwner = docOwner;
                vACL = docACL;
                rOwner = docOwner;
                rACL = docACL;
            } else {
                if (principals != null) {
                    vOwner = principals.getVersionOwner();
                    vACL = principals.getVersionACL();
                    rOwner = principals.getRenditionOwner();
                    rACL = principals.getRenditionACL();
                }
                // if the caller is the owner, don't check the owner;
                // the ACL is checked though
                
                /* check the version acl, owner */
                DSHandle alternateOwner = vOwner;
                // When the caller is the requested owner, the owner handle is left out of
                // validation, but any supplied ACL is still checked.
                if (vOwner != null && vOwner.equals(caller.getPrincipalHandle()))
                    alternateOwner = null;
                
                if (vACL != null || alternateOwner != null)
                    connection.validateHandles(makeHandleArray(vACL, alternateOwner), 0);

                if (vACL == null) {
                    vACL = docACL;
                }
                if (vOwner == null) {
                    vOwner = docOwner;
                }
                
                /* check the rendition acl, owner */
                alternateOwner = rOwner;
                if (rOwner != null && rOwner.equals(caller.getPrincipalHandle()))
                    alternateOwner = null;
                if (rACL != null || alternateOwner != null)
                    connection.validateHandles(makeHandleArray(rACL, alternateOwner), 0);
                
                if (rACL == null) {
                    rACL = docACL;
                }
                if (rOwner == null) {
                    rOwner = docOwner;
                }
            }
            
            if (dbdoc == null)
                docH = connection.allocateHandle(docPrototype.className);
            else {
                connection.reserveHandle(dbdoc);
                docH = dbdoc;
            }
            if (dbver == null)
                versH = connection.allocateHandle(versionPrototype.className);
            else {
                connection.reserveHandle(dbver);
                versH = dbver;
            }
            if (dbren == null)
                rendH = connection.allocateHandle(renditionPrototype.className);
            else {
                connection.reserveHandle(dbren);
                rendH = dbren;
            }
            
            // save this from potential file errors below
            String preferredFileName = contentElements[0].getPreferredFileName();
            
            // Handle allocation and reservation above happen outside this transaction, so they are
            // not undone by rollback.
            connection.beginTransaction();
            dbcontentElementInfo = saveContentInfoInDB(docH, versH, rendH, renType, contentElements, caller, connection);
            
            // Content is written to the content store only after its database records exist. The
            // flag below tells the error path whether stored files must be removed.
            totalSize = saveContentInCS(contentElements, dbcontentElementInfo);
            contentWasStored = true;
            
            // add sizes to rendition and document
            renditionPrototype.propertyMap.put("size", new Integer(totalSize));
            docPrototype.propertyMap.put("size", new Integer(totalSize));
            
            if (docPrototype.propertyMap.get("original_file_name") == null || ((String)docPrototype.propertyMap.get("original_file_name")).length() == 0) {
                docPrototype.propertyMap.put("original_file_name", preferredFileName);
            }
            
            // version created differently if this is a draft
            String versionLink = linkType.equals("draftContainment") ? "draftVersion" : "version";
            
            connection.createObject(docH, docPrototype, docOwner, docACL, source, linkType, newState, caller);
            connection.createObject(versH, versionPrototype, vOwner, vACL, docH, versionLink, newState, caller);
            connection.createObject(rendH, renditionPrototype, rOwner, rACL, versH, "rendition", newState, caller);
            
            // These links use the no-check variant inside the same transaction, after all three
            // objects exist.
            connection.addLinkDestinationsNoCheck(docH, new DSHandle[] { versH }, "preferredVersion");
            connection.addLinkDestinationsNoCheck(versH, new DSHandle[] { rendH }, "preferredRendition");
            
            // since this is a single rendition, let's have an original rendition as well
            connection.addLinkDestinationsNoCheck(versH, new DSHandle[] { rendH }, "originalRendition");
            
            connection.commit();
            if (this.server.logger.isDebugEnabled()) {
                this.server.logger.debug("BSI.createDocument: I think that that this rendition: " + rendH + " now has this rendition type: " + renType);
            }
            
        } catch (DSException dex) {
            // what if the rollback fails?
            connection.rollback();
            if (contentWasStored)
                removeContentFromCS(dbcontentElementInfo);
            throw dex;
        } finally {
            if (connection != null)
                this.server.releaseConnection(connection);
        }
        // Events are emitted after the connection is released and only on success. The affected
        // property list is the union of all three prototypes' keys, taken after the defaults above
        // were added.
        DSEventObjectInfo[] info = { new DSEventObjectInfo(docH, source, docOwner, null),
                new DSEventObjectInfo(versH, null, vOwner, null),
                new DSEventObjectInfo(rendH, null, rOwner, null)};
        
        
        HashSet affectedProps = new HashSet(docPrototype.propertyMap.keySet());
        affectedProps.addAll(versionPrototype.propertyMap.keySet());
        affectedProps.addAll(renditionPrototype.propertyMap.keySet());
        
        
        if (this.server.logger.isTraceEnabled()) {
            System.out.println("BackendSessionImpl.createDocument() on " + new Date().toString());
        }
        emitObjectEvent(4, info, (String[]) affectedProps.toArray(new String[affectedProps.size()]));
        
        long totalPlusNotif = System.currentTimeMillis() - startTime;
        
        return docH;
        
    }
    
    
    
    
    
    private DSHandle createUser(DSHandle user, DbProperties prototype, int newState)
            throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,"Operation failed because system is not in read-write mode");
        }
        if (!isTypeOf(prototype.className, "User")) {
            throw new IllegalArgumentException("not a User prototype");
        }
        
        // the domain must exist
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists((String)prototype.propertyMap.get("domain"))) {
            throw new IllegalArgumentException("Domain does not exist: " + prototype.propertyMap.get("domain"));
        }
        // ask the server what the account admin property is
        String allowed;
        try {
            // Any failure reading the configuration is wrapped as DSException 1100, so a missing
            // setting rejects the create.
            allowed = server.getCommonConfig("123").getAccountAuthority();
        } catch (Exception e) {
            throw new DSException(1100, e);
        }
        // First, reject guest unless guests may create accounts
        if (!allowed.equals("guest")) {
            if (loginPrincipalHandle.equals(DSUser.guest_handle))
                throw new DSException(1112, "Guest may not create accounts.");
            
            // Second, enforce if admin required:
            if (allowed.equals("admin")) {
                // check membership to see if current is in admin, if not, reject
                DbMembership membership = server.getMembership(loginPrincipalHandle);
                if (!membership.isAccountAdmin()) {
                    throw new DSException(1112, "Account creation is restricted to admin.");
                }
            }
        }
        
        assureRequiredProperties(prototype);
        // put in the locale if not provided
        if (prototype.propertyMap.get("Object.locale") == null && prototype.propertyMap.get("locale") == null) {
            prototype.propertyMap.put("locale", this.locale.toString());
        }
        
        // Manage the isRoot field
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the isRoot property on this type of object");
        }
        if (prototype.propertyMap.get("isRecord") != null && ((Boolean)(prototype.propertyMap.get("isRecord"))).booleanValue() == true) {
            throw new IllegalArgumentException("Cannot create an object with the isRecord property in the initial properties (the DSProperties object).");
        }
        
        if (prototype.propertyMap.get("isInteractEnabled") != null && ((Boolean)(prototype.propertyMap.get("isInteractEnabled"))).booleanValue() == true ||
                prototype.propertyMap.get("isRMEnabled") != null && ((Boolean)(prototype.propertyMap.get("isRMEnabled"))).booleanValue() == true) {
            throw new IllegalArgumentException("Cannot create a User with a license enable property set in the initial properties (the DSProperties object).");
        }
        
        
        DSAclEntry[] aclEntries = new DSAclEntry[1];
        // New users start with one ACL entry granting all users level 12.
        aclEntries[0] = new DSAclEntry(DSGroup.all_users_handle, 12);
        
        DbConnection connection = null;
        DSHandle userObj;
        try {
            connection = server.getConnection("createUser");
            long startTime = System.currentTimeMillis();
            
            // check instance count
            int limit = server.getLimit(16L);
            // Integer.MAX_VALUE means no seat limit, so counting is skipped.
            if (limit != Integer.MAX_VALUE) {
                synchronized (userInstanceCountSynchronizer) {
                    if (userInstanceCount == -1) {
                        DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
                        // The two reserved built-in user accounts are subtracted so they do not
                        // consume licensed seats. The count is read once per VM and then only
                        // incremented here, so users created or removed elsewhere are not
                        // reflected until restart.
                        userInstanceCount = connection.getInstanceCount("User", false, false, membership) - 2;
                    }
                }
                // The check reads the cached count outside the lock, so two concurrent creates can
                // both pass at limit minus one.
                if (userInstanceCount >= limit)
                    throw new DSInvalidLicenseException(6, "Exceeds licensed seat limit.");
            }
            
            
            // Serializes the duplicate-username check with the insert within this session only;
            // each session has its own synchronizer object.
            synchronized (uniqueUserSynchronizer) {
                String username = (String) prototype.propertyMap.get("username");
                String domain = (String) prototype.propertyMap.get("domain");
                if (lookupUser(domain, username) != null) {
                    throw new DSException(4, "Username [" + username +
                    "] already exists in domain [" + domain + "]");
                }
                if (user == null)
                {
                    userObj = connection.allocateHandle(prototype.className);
                    // force the username for the user into all lower case upon create
                    prototype.propertyMap.put("username", ((String)prototype.propertyMap.get("username")).toLowerCase());
                }
                else {
                    connection.reserveHandle(user);
                    userObj = user;
                }
                
                connection.beginTransaction();
                connection.createObject(userObj, prototype, null, aclEntries, null, null, newState, server.getMembership(connection, loginPrincipalHandle));
                connection.commit();
                
                long createTime = System.currentTimeMillis() - startTime;
                long totalDone = System.currentTimeMillis() - startTime;
            }
            
            // Incremented only after a successful commit, so a failed create never consumes a seat
            // in the cache.
            synchronized (userInstanceCountSynchronizer) {
                userInstanceCount++;
            }
        } catch (DSException dex) {
            // If getConnection itself throws a DSException, connection is still null here and this
            // rollback call fails.
            connection.rollback();
            
            // what if the rollback fails?
            throw dex;
        } finally {
            if (connection != null)
                server.releaseConnection(connection);
        }
        
        // The user is recorded as its own owner in the create event.
        DSEventObjectInfo info = new DSEventObjectInfo(userObj, null, userObj, null);
        
        emitObjectEvent(4, new DSEventObjectInfo[] { info }, (String[]) prototype.propertyMap.keySet().toArray(new String[prototype.propertyMap.size()]));
        return userObj;
    }
    
    
}
