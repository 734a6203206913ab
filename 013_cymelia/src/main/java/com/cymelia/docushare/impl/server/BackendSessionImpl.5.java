package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.object.DSUser;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {
    private final BackendServerImpl server;

    private DSHandle loginPrincipalHandle;

    private Locale locale;

    /**
     * Runtime used for the memory figures in trace statements.
     */
    private Runtime myRuntime;

    /**
     * Lock used to serialize createVersion() operations.
     */
    private static Boolean versionSynchronizer = new Boolean(true);

    // Class change code.
    public DSHandle changeObjectClass(DSHandle oldHandle, DbProperties prototype)
	    throws DSException, DSAuthorizationException {
	if (server.logger.isTraceEnabled()) {
	    server.logger.trace("BackendSessionImpl.changeObjectClass (begin): Free memory is " + myRuntime.freeMemory()
		    + " out of " + myRuntime.totalMemory());
	}
	if (!server.readWriteModeNeeded()) {
	    throw new DSBadStateException(
		    25,
		    "Operation failed because system is not in read-write mode");
	}
	// Both classes are looked up by name, and a class change is allowed only between types that
	// share the same originalName.
	DbClass oldClass = (DbClass) BackendServerImpl.classes.get(oldHandle.getClassName());
	DbClass newClass = (DbClass) BackendServerImpl.classes.get(prototype.className);
	if (!oldClass.originalName.equals(newClass.originalName)) {
	    throw new DSException(
		    9,
		    "In changeObjectClass, the original class of each object type must match");
	}
	DbConnection connection = null;
	DSHandle newHandle = null;
	String oldTitle = null;
	try {
	    connection = server.getConnection("changeObjectClass");
	    // Required properties for the new class are ensured before the old object is read. The new
	    // handle is allocated before the transaction begins.
	    DbProperties finalPrototype = assureRequiredChangeClassProperties(oldHandle, oldClass, newClass, prototype, connection);
	    DbResultItem oldObject = connection.loadProperties(oldHandle, new DSSelectSet(new String[] { "title", "isRecord" }), server
		    .getMembership(connection, loginPrincipalHandle));
	    oldTitle = (String) oldObject.getProperties().get("title");
	    if (oldObject.getProperties().get("isRecord") != null && (Boolean) oldObject.getProperties().get("isRecord") == Boolean.TRUE) {
		throw new DSException(1533, "Cannot change the class of a Record");
	    }
	    newHandle = connection.allocateHandle(finalPrototype.className);
	    connection.beginTransaction();
	    connection.changeObjectClass(newHandle, oldHandle, finalPrototype, server.getMembership(connection, loginPrincipalHandle));
	    connection.commit();
	} catch (DSException e) {
	    // If getConnection itself throws, connection is still null at this point.
	    connection.rollback();
	    throw e;
	} finally {
	    if (connection != null) {
		server.releaseConnection(connection);
	    }
	    if (server.logger.isTraceEnabled()) {
		server.logger.trace("BackendSessionImpl.changeObjectClass (end): Free memory is " + myRuntime.freeMemory() + " out of "
			+ myRuntime.totalMemory());
	    }
	}
	// The event is emitted only after a successful commit, when the connection has already been
	// released.
	emitClassChangedEvent(oldHandle, oldTitle, newHandle);
	return newHandle;
    }

    public void recreateModifyData(DSHandle handle, Date originalDate, DSHandle originalModifier) throws DSException,
	    DSAuthorizationException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.recreateModifyData " + handle);
	}
	if (!server.readWriteModeNeeded()) {
	    throw new DSBadStateException(
		    25,
		    "Operation failed because system is not in read-write mode");
	}
	// A null originalModifier is allowed; any other value must be a User.
	if (originalModifier != null && !isTypeOf(originalModifier.getClassName(), "User")) {
	    throw new IllegalArgumentException("not a User: " + originalModifier);
	}
	DbConnection connection = null;
	try {
	    connection = server.getConnection("recreateModifyData");
	    DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
	    // Only content admins may rewrite modify data, and the check happens before any
	    // transaction is opened.
	    if (!membership.isContentAdmin()) {
		throw new DSAdminPrivilegeException(6,
			"Not a contentAdmin");
	    }
	    connection.beginTransaction();
	    connection.recreateModifyData(handle, originalDate, originalModifier);
	    connection.commit();
	} catch (DSException e) {
	    connection.rollback();
	    throw e;
	} finally {
	    if (connection != null) {
		server.releaseConnection(connection);
	    }
	    if (server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.recreateModifyData", beginTime);
	    }
	}
    }

    public DSHandle createVersion(DbProperties versionprop, DbProperties renditionprop, DSContentElement[] contentElements,
	    String parentLinkType, DSHandle parentdoc, DSAclEntry[] vACL) throws DSException, DSAuthorizationException,
	    DSLockException, DSInvalidLicenseException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.createVersion " + parentdoc);
	}
	// The public createVersion supplies only a version ACL, so owners and rendition ACL come from
	// the defaults applied in the private overload.
	DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle(vACL, null, null, null, null, null);
	DSHandle h = createVersion(parentdoc, null, null, versionprop, renditionprop, contentElements, parentLinkType, principals, 0);
	if (server.logger.isTraceEnabled()) {
	    endTrace("BackendSessionImpl.createVersion", beginTime);
	}
	return h;
    }

    public DSHandle recreateVersion(DSHandle docHandle, DSHandle versionHandle, DSHandle renditionParentHandle,
	    DbProperties versionpropQM, DbProperties renditionpropQM, DSContentElement[] contentElements, String linkType,
	    DSDocumentPrincipalsBundle principals) throws DSException, DSAuthorizationException, DSInvalidLicenseException,
	    RemoteException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.recreateVersion " + docHandle);
	}
	// The recreate path requires all of these. Its create and modify dates are then filled in if
	// absent.
	if (docHandle == null || versionpropQM == null || renditionpropQM == null || contentElements == null) {
	    throw new IllegalArgumentException();
	}
	assureCreateModifyDates(versionpropQM);
	assureCreateModifyDates(renditionpropQM);
	DSHandle h = createVersion(docHandle, versionHandle, renditionParentHandle, versionpropQM, renditionpropQM, contentElements,
		linkType, principals, 1);
	if (server.logger.isTraceEnabled()) {
	    endTrace("BackendSessionImpl.recreateVersion", beginTime);
	}
	return h;
    }

    // newState is 0 for createVersion and 1 for recreateVersion.
    private DSHandle createVersion(DSHandle doc, DSHandle versionHandle, DSHandle rendParentHandle, DbProperties versionprop,
	    DbProperties renditionprop, DSContentElement[] contentElements, String linkType, DSDocumentPrincipalsBundle principals,
	    int newState) throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException {
	// Every create and recreate of a version runs under one static lock shared by all sessions, so
	// version-number allocation and excess-version trimming for a document never interleave
	// between two callers. The lock object is one fixed Boolean instance, so every session
	// synchronizes on the same monitor.
	synchronized (BackendSessionImpl.versionSynchronizer) {
	    if (!server.readWriteModeNeeded())
		throw new DSBadStateException(
			25,
			"Operation failed because system is not in read-write mode");
	    if (!isTypeOf(doc.getClassName(), "Document"))
		throw new IllegalArgumentException("not a document: " + doc);
	    if (!isTypeOf(versionprop.className, "Version"))
		throw new IllegalArgumentException("not a version prototype");
	    if (!isTypeOf(renditionprop.className, "Rendition"))
		throw new IllegalArgumentException("not a rendition prototype");
	    if (!linkType.equals("version") && !linkType.equals("draftVersion"))
		throw new IllegalArgumentException("Invalid parent link type for Version: " + linkType);
	    // The session locale is filled in only when neither the qualified nor the short locale key
	    // is present.
	    if (versionprop.propertyMap.get("Object.locale") == null && versionprop.propertyMap.get("locale") == null)
		versionprop.propertyMap.put("locale", locale.toString());
	    if (renditionprop.propertyMap.get("Object.locale") == null && renditionprop.propertyMap.get("locale") == null)
		renditionprop.propertyMap.put("locale", locale.toString());
	    if (versionprop.propertyMap.get("isRoot") != null)
		throw new IllegalArgumentException("Cannot use set the isRoot property at create time; "
			+ "use DSSession.addRoot after creating the object.");
	    // Record status cannot be set at creation time, for either the version or the rendition.
	    if (versionprop.propertyMap.get("isRecord") != null && (Boolean) versionprop.propertyMap.get("isRecord") == Boolean.TRUE
		    || renditionprop.propertyMap.get("isRecord") != null
		    && (Boolean) renditionprop.propertyMap.get("isRecord") == Boolean.TRUE) {
		throw new IllegalArgumentException("Cannot create an object with the isRecord "
			+ "property in the initial properties (the DSProperties object).");
	    }
	    validateContentElements(contentElements);
	    String renType = resolveRenditionType(renditionprop.propertyMap, contentElements);
	    renditionprop.propertyMap.put("rendition_type", renType);
	    DSAclEntry[] vACL = null;
	    DSAclEntry[] rACL = null;
	    DSHandle vOwner = null;
	    DSHandle rOwner = null;
	    DbConnection connection = null;
	    DSHandle dbver = null, dbren;
	    DbResultItem rendition;
	    try {
		connection = server.getConnection("createVersion");
		DbResultItem someProps = getObject(doc, new DSSelectSet(new String[] { "canAddVersions", "isRecord",
			"autoMovePreferredVersion" }));
		boolean canAddVersions = ((Boolean) someProps.getProperties().get("canAddVersions")).booleanValue();
		if (!canAddVersions) {
		    throw new DSException(6,
			    "Adding versions to this Document is not allowed (canAddVersions=false).");
		}
		Boolean isRecord = (Boolean) someProps.getProperties().get("isRecord");
		if (isRecord != null && isRecord == Boolean.TRUE) {
		    throw new DSException(1533, "Cannot add a version to a record");
		}
		DbMembership caller = server.getMembership(connection, loginPrincipalHandle);
		// Required base properties missing from the version prototype are copied from the parent
		// document. Those missing from the rendition prototype are then copied from the completed
		// version prototype, so this order matters.
		Map missingBaseProps = assureRequiredPropsInSubObject(versionprop);
		if (missingBaseProps.size() > 0) {
		    DSSelectSet docSelectSet = new DSSelectSet();
		    Iterator iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			docSelectSet.add(propname);
		    }
		    DbResultItem docData = connection.loadProperties(doc, docSelectSet, server.getMembership(connection,
			    loginPrincipalHandle));
		    iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			if (!docData.getProperties().containsKey(propname) || docData.getProperties().get(propname) == null) {
			    throw new DSException(12,
				    "Required property not provided for version: " + propname);
			}
			versionprop.propertyMap.put(propname, docData.getProperties().get(propname));
		    }
		}
		missingBaseProps = assureRequiredPropsInSubObject(renditionprop);
		if (missingBaseProps.size() > 0) {
		    Iterator iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			if (!versionprop.propertyMap.containsKey(propname) || versionprop.propertyMap.get(propname) == null) {
			    throw new DSException(12,
				    "Required property not provided for rendition: " + propname);
			}
			renditionprop.propertyMap.put(propname, versionprop.propertyMap.get(propname));
		    }
		}
		// A document with any draftContainment source counts as a draft and accepts only
		// draftVersion links.
		boolean draftDoc = connection.getLinkSourceCount(doc, "draftContainment", true, caller) > 0;
		boolean draftVersion = linkType.equals("draftVersion");
		if (draftDoc && !draftVersion) {
		    throw new DSException(6,
			    "Can't add non-draft Version to draft Document.");
		}
		if (principals != null) {
		    vOwner = principals.getVersionOwner();
		    vACL = principals.getVersionACL();
		    rOwner = principals.getRenditionOwner();
		    rACL = principals.getRenditionACL();
		}
		vACL = assureCreateObjectACL(linkType, vACL, doc, vOwner, true, connection, caller);
		// A plain createVersion gives the rendition the same owner and ACL as the version. Only
		// the recreate path honours separately supplied rendition principals, and each one falls
		// back to the version's value when null.
		if (newState == 0) {
		    rOwner = vOwner;
		    rACL = vACL;
		} else { // recreateVersion
		    DSHandle alternateOwner = rOwner;
		    // When the rendition owner is the caller, it is left out of handle validation. Only
		    // foreign handles are passed to validateHandles.
		    if (rOwner != null && rOwner.equals(caller.getPrincipalHandle())) {
			alternateOwner = null;
		    }
		    if (rACL != null || alternateOwner != null) {
			connection.validateHandles(makeHandleArray(rACL, alternateOwner), 0);
		    }
		    if (rACL == null) {
			rACL = vACL;
		    }
		    if (rOwner == null) {
			rOwner = vOwner;
		    }
		}
		if (versionHandle == null) {
		    dbver = connection.allocateHandle(versionprop.className);
		} else {
		    connection.reserveHandle(versionHandle);
		    dbver = versionHandle;
		}
		if (rendParentHandle == null) {
		    dbren = connection.allocateHandle(renditionprop.className);
		} else {
		    connection.reserveHandle(rendParentHandle);
		    dbren = rendParentHandle;
		}
		DbResultIterator locker = connection.getLinkDestinations(doc, new String[] { "lockedBy" }, 1, new DSSelectSet(), caller);
		connection.beginTransaction();
		if (locker != null && locker.hasNext()) {
		    DbResultItem lockerItem = locker.next();
		    locker.close();
		    // A lock held by someone else blocks only createVersion; recreateVersion (newState 1)
		    // proceeds even on a locked document. The check runs after beginTransaction, so a
		    // throw here is undone by the rollback in the catch.
		    if (!lockerItem.getHandle().equals(caller.getPrincipalHandle()) && newState == 0) {
			throw new DSLockException(1102,
				"Document is locked to someone else.");
		    }
		}
		if (newState == 0) { // createVersion
		    checkVersionNumber(versionprop);
		    int verNum;
		    // Draft versions always get number 0 and do not consume a number from the document's
		    // sequence.
		    if (draftVersion) {
			verNum = 0;
		    } else {
			verNum = connection.allocateNextVersionNumbers(doc, 1, caller);
		    }
		    versionprop.propertyMap.put("version_number", new Integer(verNum));
		} else { // recreateVersion
		    // Recreate keeps the caller's version number. Zero is rejected because it is the
		    // number given to draft versions, and a number already reserved for this document is
		    // refused.
		    int thisVersionNumber = ((Integer) versionprop.propertyMap.get("version_number")).intValue();
		    if (thisVersionNumber == 0) {
			throw new DSException(9, "Version #0");
		    }
		    boolean freeVersion = connection.reserveVersionNumber(doc, thisVersionNumber, caller);
		    if (!freeVersion) {
			throw new DSException(6,
				"Attempt to recreate version with a version number which has already been used for this document.");
		    }
		}
		connection.createObject(dbver, versionprop, vOwner, vACL, doc, linkType, newState, caller);
		// Reads the file name from the first element before the rendition is created. This assumes
		// validateContentElements rejected an empty array.
		String preferredFileName = contentElements[0].getPreferredFileName();
		rendition = createRenditionInner(renditionprop, contentElements, doc, dbver, renType, rOwner, rACL, dbren, newState,
			connection);
		boolean okToMovePV = ((Boolean) someProps.getProperties().get("autoMovePreferredVersion")).booleanValue();
		// The document's summary properties and preferredVersion move only for new versions (no
		// explicit versionHandle). A draft version moves them only when the document itself is a
		// draft.
		if (okToMovePV && versionHandle == null && (!draftVersion || draftDoc)) {
		    Map docProps = new HashMap();
		    docProps.put("size", (Integer) rendition.getProperties().get("size"));
		    docProps.put("content_type", renType);
		    docProps.put("original_file_name", preferredFileName);
		    connection.saveProperties(doc, docProps, caller, false);
		    connection.replaceLinkDestinationsNoCheck(doc, new DSHandle[] { dbver }, "preferredVersion", caller);
		}
		connection.addLinkDestinationsNoCheck(dbver, new DSHandle[] { rendition.getHandle() }, "preferredRendition");
		connection.addLinkDestinationsNoCheck(dbver, new DSHandle[] { rendition.getHandle() }, "originalRendition");
		connection.commit();
	    } catch (DSException e) {
		connection.rollback();
		server.logger.error("Thread " + Thread.currentThread().getName() + "BSI.createVersion: 19: got this exception: "
			+ e.getClass().getName() + " with this msg: " + e.getMessage());
		throw e;
	    } finally {
		if (connection != null) {
		    server.releaseConnection(connection);
		}
	    }
	    if (server.logger.isTraceEnabled()) {
		server.logger.trace("BackendSessionImpl.createVersion - beginning version trimming");
	    }
	    // Trimming runs after the connection has been committed and released, but still inside the
	    // static lock. A concurrent createVersion therefore cannot add a version between this
	    // commit and the count of versions below.
	    removeAnyExcessVersions(doc);
	    DSEventObjectInfo[] info = { new DSEventObjectInfo(dbver, doc, vOwner, null),
		    new DSEventObjectInfo(rendition.getHandle(), null, rOwner, null) };
	    HashSet affectedProps = new HashSet(versionprop.propertyMap.keySet());
	    affectedProps.addAll(renditionprop.propertyMap.keySet());
	    emitObjectEvent(4, info, (String[]) affectedProps
		    .toArray(new String[affectedProps.size()]));
	    DSEventObjectInfo docInfo = new DSEventObjectInfo(doc, null, null, loginPrincipalHandle);
	    emitObjectEvent(32, new DSEventObjectInfo[] { docInfo },
		    new String[] { "size", "content_type", "original_file_name" });
	    // Two access records are added for the document, with codes 1 and 9, after the events have
	    // been emitted.
	    server.addAccessData(new DSHandle[] { doc }, 1, "", loginPrincipalHandle);
	    server.addAccessData(new DSHandle[] { doc }, 9, "", loginPrincipalHandle);
	    return dbver;
	}
    }

    private void removeAnyExcessVersions(DSHandle doc) throws DSException {
	try {
	    DbResultIterator versions = getDestinations(new String[] { "version" }, doc, 1, new DSSelectSet("version_number"));
	    DbResultIterator pref = getDestinations(new String[] { "preferredVersion" }, doc, 1, new DSSelectSet("version_number"));
	    // Assumes the document already has a preferredVersion link; the call to next() is made
	    // without checking hasNext().
	    DSHandle prefHandle = ((DbResultItem) pref.next()).getHandle();
	    ArrayList vArray = new ArrayList();
	    while (versions.hasNext()) {
		DbResultItem next = (DbResultItem) versions.next();
		if (next.getHandle().equals(prefHandle))
		    continue;
		vArray.add(next);
	    }
	    DbResultItem docProps = getObject(doc, new DSSelectSet("max_versions"));
	    int maxVersions = ((Integer) docProps.getProperties().get("max_versions")).intValue();
	    // Counts every version, including the preferred one that was skipped above, against
	    // max_versions. Example: 6 versions with max_versions 4 deletes 2, taken from the 5
	    // non-preferred ones, and the preferred version is never deleted.
	    int deleteThisMany = versions.size() - maxVersions;
	    while (deleteThisMany-- > 0) {
		DSHandle oldest = null;
		int oldest_i = -1;
		// Sentinel start value; a version number at or above it is never picked as the oldest.
		int oldestVersionNumber = 9999999;
		for (int i = 0; i < vArray.size(); i++) {
		    DbResultItem nextVersion = (DbResultItem) vArray.get(i);
		    int nextVersionNumber = ((Integer) nextVersion.getProperties().get("version_number")).intValue();
		    if (nextVersionNumber < oldestVersionNumber) {
			oldest = nextVersion.getHandle();
			oldestVersionNumber = nextVersionNumber;
			oldest_i = i;
		    }
		}
		// Deletion runs with admin membership, regardless of the caller's rights on the old
		// versions.
		expungeObjectInner(new DSHandle[] { oldest }, new DSSelectSet(), false, server.getMembership(DSUser.admin_handle));
		vArray.remove(oldest_i);
	    }
	} catch (DSException e) {
	    throw e;
	}
    }

}
