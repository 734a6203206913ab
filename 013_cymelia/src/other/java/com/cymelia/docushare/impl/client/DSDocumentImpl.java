/*
 * Client-side view of a document that passes each request to the session's back-end connection
 * (getbsession) and turns a RemoteException into DSException code 28. Versions, draft versions,
 * the preferred version and the lock holder are read and written as named links from this object's
 * handle, and returned rows are turned into typed objects by the session's server. Plain
 * attributes go through the inherited get and set, keyed by property name. Several getters call
 * checkAuthIfNull before casting and unboxing the value.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;

public class DSDocumentImpl
	extends DSObjectImpl
	implements DSDocument
{
	public DSDocumentImpl(DSSessionImpl session, DSHandle handle)
		throws DSException
	{
		super(session, handle);
	}

	public DSDocumentImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException
	{
		super(session, dbobj);
	}

	public DSVersion getPreferredVersion(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		try {
			DbResultIterator iter;
			// Follows the "preferredVersion" link from this document, and selectList chooses which
			// properties come back on the result.
			iter = session.getbsession().getDestinations(
					new String[] {"preferredVersion"},
					handle, 1, selectList);
			// A null iterator gives null, but an empty one throws code 3. A document with no
			// preferred version is therefore an error here, while getLockedBy returns null when
			// its link is absent.
			if (iter == null) return null;
			if (iter.size() == 0) {
				throw new DSException(3,
					"(The preferred version of document "+handle+")");
			}
			DbResultItem dbobj = (DbResultItem)iter.next();
			if (dbobj == null) return null;
			// createJavaObject builds the typed object from the row, and the cast to DSVersion
			// assumes the link points at a version.
			return (DSVersion)session.server.createJavaObject(session, dbobj);
		} catch (RemoteException ex) {
			// Every remote call in this class maps a RemoteException the same way, to DSException
			// code 28 wrapping the cause.
			throw new DSException(28, ex);
		}
	}

	public void setPreferredVersion(DSVersion newPreferredVersion)
		throws DSException, DSAuthorizationException
	{
		// Rejects null before any remote call, because the handle of the new version is needed for
		// the link.
		if (newPreferredVersion == null) {
			throw new IllegalArgumentException("No version specified.");
		}
		try {
			// Replaces whatever preferredVersion links exist with exactly one, to the given
			// version's handle.
			session.getbsession().replaceDestinations(handle,
				"preferredVersion",
				new DSHandle[] {newPreferredVersion.getHandle()});
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public DSContentElement[] getContentElements()
		throws DSException
	{
		try {
			DSContentElement[] elements =
				session.getbsession().getContentElementsForDoc(handle);
			return elements;
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public int getVersionCount()
		throws DSException, DSAuthorizationException
	{
		// Versions and draft versions live under separate link types, so this count does not
		// include drafts (see getDraftVersionCount).
		return getDestinationCount("version", 1);
	}

	public int getDraftVersionCount()
		throws DSException, DSAuthorizationException
	{
		return getDestinationCount("draftVersion", 1);
	}

	public DSObjectIterator getVersions(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		return getDestinations("version", 1, selectList);
	}

	public DSObjectIterator getDraftVersions(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		return getDestinations("draftVersion", 1, selectList);
	}

	public boolean isDraft()
		throws DSException, DSAuthorizationException
	{
		// Looks at incoming links rather than outgoing ones. If one or more objects link to this
		// document through "draftContainment", for example a count of 1, the document is a draft.
		return getSourceCount("draftContainment", false) > 0;
	}

	public boolean isLocked()
		throws DSException, DSAuthorizationException
	{
		try {
			// Asks the back end directly for the number of "lockedBy" links, and any count above 0
			// means locked.
			int count = session.getbsession().getDestinationCount(
				"lockedBy", handle, 1);
			return count > 0;
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}
	
	public void lock()
		throws DSException, DSAuthorizationException
	{
		try {
			// Records the session's own login principal as the holder of the lock.
			session.getbsession().lock(
				handle, session.getLoginPrincipalHandle());
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}
	
	public boolean unlock()
		throws DSException, DSAuthorizationException
	{
		try {
			// Returns the back end's answer unchanged.
			return session.getbsession().unlock(handle);
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public DSLoginPrincipal getLockedBy(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		try {
			DbResultIterator iter;
			iter = session.getbsession().getDestinations(
					new String[] {"lockedBy"},
					handle, 1, selectList);
			if (iter == null) return null;
			// No "lockedBy" link means the document is unlocked, so null is returned rather than
			// an exception.
			if (! iter.hasNext()) return null;
			DbResultItem dbobj = (DbResultItem)iter.next();
			if (dbobj == null) return null;
			return (DSLoginPrincipal)
				session.server.createJavaObject(session, dbobj);
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public DSHandle addVersion(
			DSProperties versionPrototype, DSProperties renditionPrototype,
			DSContentElement[] contentElements)
		throws DSException, DSAuthorizationException, DSLockException,
			DSInvalidLicenseException
	{
		// All three arguments are required. Only addDraftVersion passes ACL entries, which may be
		// null.
		if (versionPrototype == null || renditionPrototype == null ||
			contentElements == null)
		{
			throw new IllegalArgumentException("Missing prototype or content.");
		}

		try {
			// Each prototype is converted to DbProperties built from its class name and property
			// map. The new version is attached under the "version" link with this document as
			// parent and no ACL entries.
			DSHandle newHandle = session.getbsession().createVersion(
				new DbProperties(versionPrototype.getDSClassName(),
									versionPrototype.toMap()),
				new DbProperties(renditionPrototype.getDSClassName(),
									renditionPrototype.toMap()),
				contentElements, "version", handle, null);
			// A null handle from the back end is reported as code 1108, so callers never receive
			// null.
			if (newHandle == null) {
				throw new DSException(1108, "Creation failed");
			}
			return newHandle;
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public DSHandle addDraftVersion(
			DSProperties versionPrototype, DSProperties renditionPrototype,
			DSContentElement[] contentElements, DSAclEntry[] newAclEntries)
		throws DSException, DSAuthorizationException, DSLockException,
			DSInvalidLicenseException
	{
		if (versionPrototype == null || renditionPrototype == null ||
			contentElements == null)
		{
			throw new IllegalArgumentException("Missing prototype or content.");
		}

		try {
			// Same as addVersion except that the link type is "draftVersion" and the caller's ACL
			// entries are forwarded.
			DSHandle newHandle = session.getbsession().createVersion(
				new DbProperties(versionPrototype.getDSClassName(),
									versionPrototype.toMap()),
				new DbProperties(renditionPrototype.getDSClassName(),
									renditionPrototype.toMap()),
				contentElements, "draftVersion",
					handle, newAclEntries);
			if (newHandle == null) {
				throw new DSException(1108, "Creation failed");
			}
			return newHandle;
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}

	public void publish(DSVersion[] promotedVersions,
		DSAclEntry[] qualifiedAnnotations)
		throws DSException, DSAuthorizationException
	{
		// A null array fails before any work is done, and a null element fails at getHandle.
		// Handles keep the array's order, and an empty array sends an empty handle list.
		if (promotedVersions == null) throw new NullPointerException();
		DSHandle[] vHandles = new DSHandle[promotedVersions.length];
		for (int i=0; i<promotedVersions.length; i++) {
			vHandles[i] = promotedVersions[i].getHandle();
		}
		try {
			session.getbsession().publish(vHandles, qualifiedAnnotations, handle);
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}
	
	public String getContentType()
		throws DSException, DSAuthorizationException
	{
		return (String)get("content_type");
	}
	
	public String getAuthor()
		throws DSException, DSAuthorizationException
	{
		return (String)get("author");
	}
	
	public void setAuthor(String author)
		throws DSException, DSAuthorizationException
	{
		set("author", author);
	}
	
	public int getSize()
		throws DSException, DSAuthorizationException
	{
		// Unlike getMaxVersions, this getter has no checkAuthIfNull call before unboxing the
		// value.
		return ((Integer)get("size")).intValue();
	}
	
	public int getMaxVersions()
		throws DSException, DSAuthorizationException
	{
		// checkAuthIfNull is given the property name before the value is cast and unboxed. The
		// other boolean and int getters below follow the same order.
		checkAuthIfNull("max_versions");
		return ((Integer)get("max_versions")).intValue();
	}
			
	public void setMaxVersions(int max_versions)
		throws DSException, DSAuthorizationException
	{
		set("max_versions", new Integer(max_versions));
	}
	
	public String getAbstract()
		throws DSException, DSAuthorizationException
	{
		return (String)get("abstract");
	}
	
	public String getOriginalFileName()
		throws DSException, DSAuthorizationException
	{
		return (String)get("original_file_name");
	}

	public boolean getAddAsDraft()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("add_as_draft");
		return ((Boolean)get("add_as_draft")).booleanValue();
	}
			
	public void setAddAsDraft(boolean add_as_draft)
		throws DSException, DSAuthorizationException
	{
		set("add_as_draft", new Boolean(add_as_draft));
	}
	
	public boolean getCanAddVersions()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("canAddVersions");
		return ((Boolean)get("canAddVersions")).booleanValue();
	}
			
	public void setCanAddVersions(boolean canAddVersions)
		throws DSException, DSAuthorizationException
	{
		set("canAddVersions", new Boolean(canAddVersions));
	}

	public boolean getIsInteract()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("isInteract");
		return ((Boolean)get("isInteract")).booleanValue();
	}
	public void setIsInteract(boolean isInteract)
		throws DSException, DSAuthorizationException
	{
		set("isInteract", new Boolean(isInteract));
	}
	
	public boolean getAutoMovePreferredVersion()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("autoMovePreferredVersion");
		return ((Boolean)get("autoMovePreferredVersion")).booleanValue();
	}
	
	public void setAutoMovePreferredVersion(boolean autoMovePreferredVersion)
		throws DSException, DSAuthorizationException
	{
		set("autoMovePreferredVersion",
					new Boolean(autoMovePreferredVersion));
	}
}
