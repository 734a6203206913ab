package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.content.ContentID;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.license.DSLicense;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {
    private final BackendServerImpl server;
    private DSHandle loginPrincipalHandle;
    private Locale locale;

    //
    // Published version related properties must be processed atomically to 
    // prevent possible duplication of version numbers or loss of (preferred)
    // version links to overlapping transactions.
    private static Boolean versionSynchronizer = new Boolean(true);
    
    /**
     * Promote a set of draft versions to published versions
     *
     * @param promotedVersions the draft versions to promote
     * @param entries the access control list entries
     * @param document the document
     * @throws DSException
     * @throws DSAuthorizationException
     * @throws DSInvalidLicenseException 
     */
    public void publish(DSHandle[] promotedVersions, DSAclEntry[] entries,
            DSHandle document) 
            throws DSException, DSAuthorizationException,
                    DSInvalidLicenseException {
        //
        // synchronize all of publish with other potentially overlapping
        // requests for versions of the same document
        synchronized(versionSynchronizer) {
        
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.publish " + document);
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25, 
                    "Operation failed because system is not in read-write mode");
        }

        DbConnection connection = null;
        // list of handles that are directly affected for events
        ArrayList publishedObjects = new ArrayList();
        // list of versions that may be affected for events
        // Some of this list may not be affected (with identical acls)
        ArrayList affectedVersions = new ArrayList();
        DbResultIterator versions = null;
        
        try {
            connection = server.getConnection("publish");
            DbMembership caller = server.getMembership(connection,
            	loginPrincipalHandle);
            // The Record check runs only when feature 34 is licensed; otherwise Records can be
            // published like any other object.
            if (DSLicense.getLicense().isLicensed(34L)) {
                // get a set of the input handles to test for Records
                ArrayList allHandles = new ArrayList();
                allHandles.add(document);
                for (int i = 0; i < promotedVersions.length; i++) {
                    allHandles.add(promotedVersions[i]);
                }
                DSHandle[] handles = (DSHandle[])allHandles.toArray(
                        new DSHandle[allHandles.size()]);
                // get the isRecord property for the set
                DSSelectSet selectList = new DSSelectSet("isRecord");
                DbResultIterator allObjects = connection.
                        loadPropertiesReadableObjects(handles, 
                        selectList, caller);
                while (allObjects.hasNext()) {
                    DbResultItem nextItem = (DbResultItem) allObjects.next();
                    // Compared by reference to Boolean.TRUE, so a Boolean true that is a different
                    // instance (for example one built with new Boolean(true)) does not block
                    // publishing; only the canonical TRUE instance counts as a Record here.
                    Boolean isRecordProperty = (Boolean)(nextItem.getProperties().
                        get("isRecord"));
                    if (isRecordProperty != null && 
                            isRecordProperty == Boolean.TRUE) {
                        throw new DSException(1533,
                                "Cannot publish a Record: " + 
                                nextItem.getHandle().toString());
                    }
                } 
            }
            
            // allocate needed version numbers
            int verNum = connection.allocateNextVersionNumbers(document,
                    promotedVersions.length, caller);
                    
            // assure that the ACL has an OWNER entry for the version objects
            entries = assureCreateObjectACL("version", entries, document, 
                    null, true, connection, server.getMembership(connection,
                    loginPrincipalHandle));
            //
            // Get the version_container source		
            // There may be other containers of the same object,
            // so examine only the draftContainment type
            DbResultIterator sources = connection.getLinkSources(document,
                new String[] {"draftContainment"}, 
                false, new DSSelectSet(), caller);
            DSHandle draftContainmentParent = null;                                       
            // Only the first draftContainment source is used; a document with a draftContainment
            // parent is treated as a draft document whose container link must be converted.
            if (sources.hasNext()) {   
                draftContainmentParent = ((DbResultItem)sources.next()).
                       getHandle();
            }
            boolean isDraftDoc = draftContainmentParent != null;
            DSHandle prefVersion = null;
            connection.beginTransaction();
            if (isDraftDoc) {
                // Publish the document into the first container
                // link type listed for its class.
                DbClass docClass = (DbClass)(server.
                        classes.get(document.getClassName()));
                // A draft document whose class lists no container link types cannot be published,
                // because it would be left with no container link after its draftContainment link
                // is removed.
                if (docClass.containerLinkTypes == null 
                            || docClass.containerLinkTypes.length == 0) {
                    throw new DSException(1116,
                            "No publishable container link for this class: " +
                            document);
                }
                // Now need to remove draftContainment
                // link to parent, and add new preferred container
                // link to parent.
                connection.removeLinkDestinationsNoCheck(draftContainmentParent,
                    new DSHandle[] {document}, "draftContainment", caller);  
                connection.addLinkDestinationsNoCheck(
                    draftContainmentParent, 
                    new DSHandle[] {document},
                    docClass.containerLinkTypes[0]); 
                publishedObjects.add(document);
            }
        	// set version number for each promoted version
            for (int i = 0; i < promotedVersions.length; i++) {
                Map propVals = new HashMap();
        		// Versions are numbered consecutively from the allocated base in array order; for
        		// example, a base of 4 with three promoted versions gives the numbers 4, 5 and 6.
        		propVals.put("version_number", new Integer(verNum + i));
                connection.saveProperties(promotedVersions[i], propVals, 
                        caller, false);    
                publishedObjects.add(promotedVersions[i]);                               
            }
			// The first transaction ends here, so version numbers and the link move are committed
			// before ACLs are replaced; a failure in the ACL loop or the later link transaction
			// leaves the numbered versions in place while they are still linked as draftVersion.
			connection.commit(); 
            for (int i = 0; i < promotedVersions.length; i++) {
                // set the ACL after the version_number property
                DSHandle[] changed = connection.replaceAclEntries(promotedVersions[i], entries, true,
                        true, caller);
                for (int j = 0; j < changed.length; j++) {
                    affectedVersions.add(changed[j]);
                }
            }
            //
            // Move the preferred_version_link
            DbResultItem props = getObject(document, 
                    new DSSelectSet("autoMovePreferredVersion"));
            Map propsMap = (Map) props.getProperties();
        	// The property is unboxed without a null check, so a document without
        	// autoMovePreferredVersion fails with a NullPointerException, which the DSException
        	// handler does not roll back.
        	boolean okToMovePV = ((Boolean) propsMap.get("autoMovePreferredVersion")).
        			 booleanValue();									   
            connection.beginTransaction();
            //
			// remove draft version links
			connection.removeLinkDestinationsNoCheck(document, promotedVersions,
					"draftVersion", 
					caller);
			connection.addLinkDestinationsNoCheck(document, promotedVersions,
					"version");
			if (okToMovePV) {
                // The last element of promotedVersions becomes the preferred version, so callers
                // control which version is preferred through array order; an empty array fails
                // here with an index error.
                DSHandle newPref = promotedVersions[promotedVersions.length - 1];
				connection.replaceLinkDestinationsNoCheck(document,
							new DSHandle[] { newPref},
							"preferredVersion", caller);
                updateCopiedDocumentProps(connection, 
                        document,
                        newPref, 
                        "preferredVersion");
			}
			connection.commit(); 
        } catch (DSException e) {
            // If getConnection itself throws, connection is still null here and the rollback call
            // would raise a NullPointerException that hides the original DSException.
            connection.rollback();
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }
         }
         //
         // Process cleanup -- remove any excess unpreferred versions
         if (server.logger.isTraceEnabled()) {
             server.logger.trace(
                     "BackendSessionImpl.publish - begin version trimming");
         }    
         // Trimming runs after the connection is released and outside the transactions, so a
         // failure here does not undo the publish, and the events below are not emitted.
         removeAnyExcessVersions(document);
                  
         // emits events
         // event 1: the published objects
         DSEventObjectInfo[] info = new DSEventObjectInfo[publishedObjects.size()];
         for (int i = 0; i < publishedObjects.size(); i++) {
             info[i] = new DSEventObjectInfo((DSHandle) publishedObjects.get(i),
                 null, null, loginPrincipalHandle);
         }                  
         emitObjectEvent(262144, info,
                 new String[0]);

        // event 2: acl may (probably over-inclusively) have changed
        if (affectedVersions.size() != 0) { 
            DSEventObjectInfo[] aclInfo = new DSEventObjectInfo[affectedVersions.size()];  
            DSHandle[] handles = new DSHandle[affectedVersions.size()];        
            for (int i = 0; i < affectedVersions.size(); i++) {
                aclInfo[i] = new DSEventObjectInfo((DSHandle)affectedVersions.get(i),
                    null, null, loginPrincipalHandle);
                handles[i] = (DSHandle)affectedVersions.get(i);        
            }           
            // This check always passes inside the enclosing size test.
            if (affectedVersions.size() > 0) {
                emitObjectEvent(16, aclInfo, 
                    new String[0]);
                server.addAccessData(handles, 
                    4, "", loginPrincipalHandle);
            }
        }
        } // close the synchronized block
    }


    /**
     * Create a rendition with content.
     * @param renditionPrototype the  rendition properties
     * @param contentElements the content elements
     * @param ver the version handle
     * @return DSHandle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     */
    public DSHandle createRendition(DbProperties renditionPrototype,
                                    DSContentElement[] contentElements,
                                    DSHandle ver)
            throws DSException, DSAuthorizationException, DSLockException,
                        DSInvalidLicenseException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.createRendition " + ver);
        }

        // State 0 is passed for a fresh create; recreateRendition passes 1 instead.
        DSHandle h = createRendition(ver, null, renditionPrototype, contentElements, null, 0);

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.createRendition", beginTime);
        }

        return h;
    }
    
    /**
     * Recreate a rendition with content.
     * @param versionHandle the handle of the parent version object
     * @param rendHandle the rendition
     * @param renditionPrototype the rendition properties
     * @param contentElements the content elements
     * @param principals the document DSPrincipals (optional)
     * @return DSHandle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     * @exception DSInvalidLicenseException if the license is invalid
     */
    public DSHandle recreateRendition(DSHandle versionHandle,
                        DSHandle rendHandle, DbProperties renditionPrototype,
                        DSContentElement[] contentElements,
                        DSDocumentPrincipalsBundle principals) 
                        throws DSException, DSAuthorizationException, 
                        DSInvalidLicenseException, RemoteException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.recreateRendition " 
                + versionHandle);
        }

        if (versionHandle == null || renditionPrototype == null || 
                        contentElements == null) {
            throw new IllegalArgumentException();
        }
        // Only the recreate path fills in creation and modification dates before delegating.
        assureCreateModifyDates(renditionPrototype);
        DSHandle h = createRendition(versionHandle, rendHandle, 
            renditionPrototype, contentElements, principals, 1);

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.recreateRendition", beginTime);
        }

        return h;
    }
    

    /**
     * Create a rendition with content under the given version. Fails if the
     * version already has a rendition of the same type.
     * @param versionHandle the handle of the parent version object
     * @param rendHandle the rendition handle to use, or null to allocate one
     * @param renditionPrototype the rendition prototype
     * @param contentElements the content elements
     * @param principals the principals
     * @param newState the new object state
     * @return DSHandle the rendition handle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     * @exception DSLockException if the object is locked
     * @exception DSInvalidLicenseException if the license is invalid
     */
    public DSHandle createRendition(DSHandle versionHandle,
            DSHandle rendHandle,
                DbProperties renditionPrototype,
                DSContentElement[] contentElements,
                DSDocumentPrincipalsBundle principals,
                int newState)
            throws DSException, DSAuthorizationException, DSLockException, 
                DSInvalidLicenseException {
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25, 
                    "Operation failed because system is not in read-write mode");
        }
        if (!isTypeOf(versionHandle.getClassName(),
                "Version")) {
            throw new IllegalArgumentException("not a version: " + versionHandle);
        }

        if (!isTypeOf(renditionPrototype.className,
                "Rendition")) {
            throw new IllegalArgumentException("not a rendition prototype");
        }

        // The locale is defaulted from the session only when neither the qualified nor the bare
        // property name is present.
        if (renditionPrototype.propertyMap.get("Object.locale")
                == null
                && renditionPrototype.propertyMap.get("locale")
                == null) {
            renditionPrototype.propertyMap.put("locale",
                locale.toString());
        }

        if (renditionPrototype.propertyMap.get("isRoot")
                != null) {
            throw new IllegalArgumentException("Cannot use set the "
                + "isRoot" +
                " property at create time; use DSSession.addRoot "
                + "after creating the object.");
        }

        // Like the Record check in publish, this compares by reference to Boolean.TRUE, so only
        // the canonical instance is rejected.
        if (renditionPrototype.propertyMap.get("isRecord")
                != null && (Boolean)(renditionPrototype.propertyMap.
                get("isRecord")) == Boolean.TRUE) {
            throw new IllegalArgumentException("Cannot create an object with "
                + "the " + "isRecord" + " property in the initial "
                + "properties (the DSProperties object).");
        }

        validateContentElements(contentElements);

        // The type is written back into the prototype, so it is stored with the rendition even
        // when it was guessed from the content.
        String renType = resolveRenditionType(renditionPrototype.propertyMap,
            contentElements);

        renditionPrototype.propertyMap.put("rendition_type", renType);

        DbConnection connection = null;
        DbResultItem rendition = null;

        try {
            connection = server.getConnection("createRendition");

            if (!connection.checkPermissions(versionHandle,
                    server.getMembership(connection, loginPrincipalHandle),
                    6)) {
                throw new DSAuthorizationException(5,
                        "Insufficient access to add to " + versionHandle);
            }

            // At most one rendition of a given type may exist per version; this check runs before
            // the transaction begins, so concurrent creates are not serialized by it.
            rendition = getExistingRendition(versionHandle, renType,
                new DSSelectSet(), connection);

            if (rendition != null) {
                throw new DSException(4,
                        "Rendition already exists.");
            }

            //
            // Get the parent document and check for missing required properties.
            //
            Map missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
            if (missingBaseProps.size() > 0) {
                // For each missing property, see if we
                // have a value in renditionPrototype.
                // Remove prop names from missingBaseProps.
                Iterator iter = missingBaseProps.keySet().iterator();
                // Required properties already supplied on the rendition are dropped, so the
                // document is queried only for the ones still missing.
                while (iter.hasNext()) {
                   String propname = (String)iter.next();
                   if (renditionPrototype.propertyMap.containsKey(propname)) {
                       iter.remove();
                   }
                }
            }
            String[] wantTheseProps = (String[])missingBaseProps.keySet().toArray(
                new String[missingBaseProps.size()]);

            DbResultIterator docIter = connection.getLinkSources(versionHandle,
                    new String[] {"version",
                            "draftVersion"},
                    false, new DSSelectSet(wantTheseProps),
                    server.getMembership(connection, loginPrincipalHandle));
            
            // The version is expected to have a version or draftVersion source; next() is called
            // without hasNext(), so an orphan version fails here.
            DbResultItem item = (DbResultItem) docIter.next();
            DSHandle doc = item.getHandle();
            Map props = item.getProperties();
            // still some rendition props are missing values, so propagate document values
            if (missingBaseProps.size() > 0) {
                for (int i = 0; i < wantTheseProps.length; i++) {
                    String propname = wantTheseProps[i];
                    // A required property missing on both the rendition and the document aborts
                    // the create with error 12.
                    if (props.get(propname) == null) {
                        throw new DSException(12,
                            "Required property not provided for rendition: " + propname);
                    }
                    renditionPrototype.propertyMap.put(propname, props.get(propname));
                }
            }

            DSAclEntry[] entries = null;
            DSHandle owner = null;

            if (principals != null) {
                entries = principals.getRenditionACL();
                owner = principals.getRenditionOwner();
            }

            // Without an explicit ACL in the principals bundle, the rendition copies the parent
            // version's ACL.
            if (entries == null) {
                entries = connection.getAclEntries(versionHandle,
                        server.getMembership(connection, loginPrincipalHandle));
            }

            // use the given rendition handle if there is one
            DSHandle rHandle = null;
            if (rendHandle == null) {
                rHandle = connection.allocateHandle(renditionPrototype.className);
            } else {
                rHandle = rendHandle;
            }
            connection.beginTransaction();
            rendition = createRenditionInner(renditionPrototype, contentElements,
                doc, versionHandle, renType, owner, entries, rHandle, 
                0, connection);
            connection.commit();
        } catch (DSException e) {
            connection.rollback();
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }
        }

        DSHandle h = rendition.getHandle();
        DSEventObjectInfo info = new DSEventObjectInfo(h, versionHandle,
                loginPrincipalHandle, loginPrincipalHandle);
        emitObjectEvent(4,
            new DSEventObjectInfo[] {info},
                (String[]) renditionPrototype.propertyMap.keySet().toArray(
                    new String[renditionPrototype.propertyMap.size()]));

        return h;
    }

    /**
     * Create a rendition with content.
     * @param renditionPrototype the rendition properties
     * @param contentElements the content elements
     * @param dbdoc the doc handle
     * @param dbver the version handle
     * @param renType the rendition type string
     * @param owner the owner
     * @param entries the access control list entries
     * @param dbren the rendition handle
     * @param connection a database connection
     * @param newState the object state for the new rendition
     * @return the resulting object properties
     * @exception DSException if a server error occurs
     * @exception DSAuthorizationException if the operation is not authorized
     * @exception DSLockException if the lock cannot be acquired
     * @exception DSInvalidLicenseException if the license is invalid
     */
    private DbResultItem createRenditionInner(DbProperties renditionPrototype,
                                              DSContentElement[] contentElements,
                                              DSHandle dbdoc, DSHandle dbver,
                                              String renType, DSHandle owner,
                                              DSAclEntry[] entries,
                                              DSHandle dbren, int newState,
                                               DbConnection connection)
                                                    throws DSException, 
                                                    DSAuthorizationException, 
                                                    DSLockException, 
                                                    DSInvalidLicenseException {
        // Stored content is removed only after every element has been added; if saveContentInCS
        // fails partway, elements it already stored are not removed.
        boolean contentWasStored = false;
        DbContentElementInfo[] dbcontentElementInfo = null;
        try {
            connection.createObject(dbren, renditionPrototype, owner, entries, dbver,
                "rendition", newState,
                server.getMembership(connection, loginPrincipalHandle));

			dbcontentElementInfo = saveContentInfoInDB(dbdoc, dbver, dbren, renType,
        			contentElements, server.getMembership(connection, loginPrincipalHandle), connection);
            // Now create the files references
            int totalSize = saveContentInCS(contentElements, dbcontentElementInfo);
            contentWasStored = true;
            
            // Record the total content size on the rendition.
            Map props = renditionPrototype.propertyMap;
            
            // Size is the sum of the sizes returned by addContent; an int total overflows once the
            // content passes about 2 GB.
            props.put("size", new Integer(totalSize));
            connection.saveProperties(dbren, props,
                            server.getMembership(connection, loginPrincipalHandle),
                            false);

            DbResultItem result = new DbResultItem(dbren, props);
            return result;
        } catch (DSException e) {
            // Rows written to the database are undone by the caller's rollback; content-store
            // files are outside that transaction, so they are deleted here.
            if (contentWasStored) {
                removeContentFromCS(dbcontentElementInfo);
            }
            throw e;
        }
    }

    /**
     * Validate the content elements.
     * @param contentElements 
     */
    private void validateContentElements(DSContentElement[] contentElements) {
        if (contentElements.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        }

        for (int i = 0; i < contentElements.length; i++) {
            if (contentElements[i] == null) {
                throw new IllegalArgumentException("invalid content elements");
            }
        }
    }

    /**
     * Resolve the rendition type.
     */
    private String resolveRenditionType(Map props,
                                        DSContentElement[] contentElements)
                                            throws DSException {

        String contentType = null;

        if (props.containsKey("rendition_type")) {
            contentType = (String) props.get("rendition_type");
        }

        if (contentType == null || contentType.length() == 0) {
            //
            // Use the mime type of the first content element.
            //
            if (contentElements.length > 1) {
                throw new IllegalArgumentException(
                        "rendition_type is not specified "
                        + "when multiple content elements");
            }
            boolean guess; 
            try {
                guess = ((DSServerPropertyBean) server.getConfig(
                    "123")).getGuessFileType();
            }
            catch (Exception e) {
                throw new DSException(1100, e);
            }
            contentType = guessMimeType(contentElements[0], guess);

            if (contentType == null || contentType.length() == 0) {
                throw new IllegalArgumentException("No rendition type");
            }
        }

        return contentType;
    }

    /**
     * Save info about the content into the database
     * @return the content element info saved for the rendition
     */
    private DbContentElementInfo[] saveContentInfoInDB(DSHandle doc,
                                                       DSHandle ver, DSHandle ren,
                                                       String renType,
                                                       DSContentElement[] contentElements,
                                                       DbMembership _membership, DbConnection connection)
                                                            throws DSException, DatabaseException {
        DbContentElementInfo[] elementInfo = new DbContentElementInfo[contentElements.length];

        for (int i = 0; i < contentElements.length; i++) {
            DSContentElement ce = contentElements[i];
            // Content IDs are derived from document, version, rendition type and element index, so
            // index order defines the stored layout.
            String contentID = ContentID.getID(doc, ver, renType, i);
            elementInfo[i] = new DbContentElementInfo(i, ce.getPreferredFileName(), contentID);
        }

        // Store the element info under the rendition handle
        connection.addContentElementInfo(ren.toString(), elementInfo);
        return elementInfo;
    }

    /**
     * Save the content of the rendition in the Content Store
     * @param contentElements The content to save
     * @param elementInfo      The content elements as in the database
     */
    private int saveContentInCS(DSContentElement[] contentElements, DbContentElementInfo[] elementInfo)
                                                                     throws DSException, ContentStoreException {
        int totalSize = 0;
        for (int i = 0; i < contentElements.length; i++) {
            DSContentElement ce = contentElements[i];
            try {
                totalSize += server.contentStore.addContent(
                                elementInfo[i].getContentRepoHandle(),
                                ce);
                // The element is closed both here and in the finally block, so close must tolerate
                // being called twice; errors from the second close are ignored.
                ce.close();
            } catch (DSException e) {
                throw e;
            } catch (IOException e) {
                throw new DSException(1100,
                            "Can't access content", e);
            } finally {
                try {
                    ce.close();
                } catch (Exception e) {};
            }
        }
        return totalSize;
    }

    /**
     * Try to clean up content from CS after a create has failed.
     * @param elementInfo The info to use
     * @exception DSBadStateException
     */
    private void removeContentFromCS(DbContentElementInfo[] elementInfo)
            throws DSBadStateException {
        for (int i = 0; i < elementInfo.length; i++) {
            // This is best effort to clean up -let stuff fail.
            try {
                server.contentStore.removeContent(
                        elementInfo[i].getContentRepoHandle());
            } catch (ContentStoreException e) {
                // ignore exceptions
            }
        }
    }


    /**
     * Provides the MIME type, guessing from the file content if the
     * server is configured to do so, else from the file extension.
     *
     * @param content the file
     * @return value of mime type
     */
    public String mimeType(DSContentElement content)
            throws DSException, RemoteException {
        boolean guess; 
        try {
            guess = ((DSServerPropertyBean) server.getConfig(
                "123")).getGuessFileType();
        }
        catch (Exception e) {
            throw new DSException(1100, e);
        }
        return guessMimeType(content, guess);
    }
    
    /**
     * Provides the MIME type using optionally the file content.
     *
     * @param content the file
     * @param useGuesser flag to use the MIME type guesser
     * @return value of mime type
     */
    public String mimeType(DSContentElement content, boolean useGuesser)
            throws DSException, RemoteException {
        return guessMimeType(content, useGuesser);
    }
    
    /**
     * Provides the MIME type based on the file content or its extension.
     * 
     * @param contentElement the file
     * @param guess flag for guessing the MIME type from the file
     * @return mimeType value of mime type
     * @exception DSException 
     */
    private String guessMimeType(DSContentElement contentElement, boolean guess)
            throws DSException {
        String filename = contentElement.getPreferredFileName();

        // Without a file name there is nothing to inspect, so the generic binary type is returned
        // even when guessing is enabled.
        if (filename == null) {
            return "application/octet-stream";
        }

        String mimeType = null;

        // Content-based guessing is tried first, and the extension map is used only when it gives
        // no answer.
        if (guess) {
            // Try to guess the mime type from the file
            mimeType = DSFileUtil.getMimeType(contentElement);
        }
       
        if (mimeType == null) {
            // Use the file extension to determine the mime type
            filename = filename.trim();
            // extract the suffix
            int separatorLastIndex = filename.lastIndexOf(File.separator);
            boolean separatorSuffix = filename.endsWith(File.separator);
                    
            // A name ending in a separator or a dot has no usable extension and gets the generic
            // type.
            if (separatorSuffix) {
                return "application/octet-stream";
            } else if (separatorLastIndex > 0) {
                filename = filename.substring(separatorLastIndex + 1);
            }
                   
            int pointLastIndex = filename.lastIndexOf(".");
            boolean pointSuffix = filename.endsWith(".");
         
            if (pointSuffix) {
                return "application/octet-stream";
            } else if (pointLastIndex > 0) {
            	filename = filename.substring(pointLastIndex + 1);
            }

            // look for matching mime type
            mimeType = (String) getMimeTypeMap().get(filename.toLowerCase());
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
        }        

        return mimeType;
    }

    /**
     *  Returns a map of extension/mimetype entries
     *
     * @return map of extension/mimetype entries
     */
    private HashMap getMimeTypeMap() throws DSException {
        try {
            return server.getMimeTypesConfig("123").getExtensionMap();
        }
        catch (Exception e) {
            throw new DSException(1100, e);
        }
    }
    

    /**
     * Lock the document.
     *
     * @param document the document to lock
     * @param principal the principal who performs the lock  
     * @throws DSException
     * @throws DSAuthorizationException
     */
    public void lock(DSHandle document, DSHandle principal)
            throws DSException, DSAuthorizationException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.lock " + document);
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25, 
                    "Operation failed because system is not in read-write mode");
        }
        if (document == null || principal == null) {
            throw new IllegalArgumentException();
        }

        // Only a User may hold a lock, and only objects of a Document type may be locked.
        if (!isTypeOf(document.getClassName(),
                "Document") || !principal.getClassName().equals("User")) {
            throw new IllegalArgumentException();
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("lock");
            // Unlike publish, this runs without an explicit transaction, so the link is added by
            // the connection's own handling.
            connection.addLinkDestinations(document, new DSHandle[] {principal},
                "lockedBy",
                server.getMembership(connection, loginPrincipalHandle));
        } catch (DSException e) {
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            // The trace ends before the event is emitted, so event and access-data time is not
            // included in the traced duration.
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.lock", beginTime);
            }
        }

        emitDocumentEvent(512, document);
        server.addAccessData(new DSHandle[] {
            document}, 8, "", loginPrincipalHandle);
    }


}
