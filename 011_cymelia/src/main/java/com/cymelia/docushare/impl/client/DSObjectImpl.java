package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbLinkTypeAncestors;
import com.cymelia.docushare.db.DbLinkTypeDepth;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.query.DSSortSpec;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DSObjectImpl extends DSSessionObjectImpl implements DSObject {
	protected DSHandle handle;

	protected Map propertyMap;

	private Map changes = new HashMap();

	protected boolean dirty;

	// (private) indicates for us that the only thing that was actually changed
	// is the existence of classifications
	// so if this is true when we do a save in this object, then we only
	// classify everything
	// we do not actually update any metadata (like update date)
	private boolean classificationOnly = false;

	protected DbResultItem dbResultItem = null;

	ArrayList newbees = new ArrayList();

	ArrayList toBeRemoved = new ArrayList();

	protected boolean partial;

	protected DSClass _class;

	/* these link type types are never client handles, no matter what */
	private static HashSet<String> docModelLinkTypes = new HashSet<String>();
	static {
		docModelLinkTypes.add("version"); // if this->source thats true in
		// either direction
		docModelLinkTypes.add("rendition"); // if this->source thats true in
		// either direction
		docModelLinkTypes.add("preferredVersion"); // if this->source thats
		// true in either
		// direction
		docModelLinkTypes.add("preferredRendition"); // if this->source thats
		// true in either
		// direction
		docModelLinkTypes.add("originalRendition"); // if this->source thats
		// true in either
		// direction
	}

	/**
	 * Construct new DSObjectImpl for an object handle
	 * 
	 * @param session
	 *            the Docushare session that created the object
	 * @param handle
	 *            the object handle
	 * @exception DSException
	 *                if couldn't create a dsobj
	 */
	public DSObjectImpl(DSSessionImpl session, DSHandle handle)
			throws DSException {
		super(session);
		// The handle is the identity used by equals, hashCode and every server call, so it may not
		// be null. The property map starts empty and is filled lazily on the first get.
		if (handle == null) {
			throw new IllegalArgumentException("No handle");
		}
		this.handle = handle;
		propertyMap = null;
		partial = true;
		dirty = false;
	}

	public DSObjectImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException {
		super(session);
		// Builds the object from a query result. The properties and any cached links, ACLs and
		// counts of that result are reused to avoid server calls.
		if (dbobj != null && dbobj.getHandle() != null) {
			handle = dbobj.getHandle();
			propertyMap = dbobj.getProperties();
			partial = isPartial();
			dirty = false;
			dbResultItem = dbobj;
		} else {
			throw new IllegalArgumentException("Empty object");
		}
	}

	/**
	 * Reports whether any property described by this class, or by its original class when the two
	 * names differ, is missing from the loaded map. Any failure while finding the class is treated
	 * as partial, so the caller reloads later.
	 */
	private boolean isPartial() {
		try {
			Set keySet = propertyMap.keySet();

			DSClass myClass = getDSClass();
			DSPropDesc[] descs = myClass.getPropDescs();
			for (int i = 0; i < descs.length; i++) {
				if (!keySet.contains(descs[i].getName())) {
					return true;
				}
			}
			if (myClass.getOriginalClassName().equals(myClass.getName())) {
				return false;
			} else {
				descs = session.getDSClass(myClass.getOriginalClassName())
						.getPropDescs();
				for (int i = 0; i < descs.length; i++) {
					if (!keySet.contains(descs[i].getName())) {
						return true;
					}
				}
				return false;
			}
		} catch (DSException e) {
			return true;
		}
	}

	public String toString() {
		return handle.toString();
	}

	/**
	 * Two objects are equal only when they have the same handle on the same server. hashCode
	 * combines both, consistent with equals.
	 */
	public int hashCode() {
		return handle.hashCode() ^ session.server.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof DSObjectImpl) {
			DSObjectImpl dsobj = (DSObjectImpl) obj;
			return handle.equals(dsobj.handle)
					&& session.server.equals(dsobj.session.server);
		} else {
			return false;
		}
	}

	/**
	 * convert this in the case of rendition versions
	 * 
	 * @param theHandle the handle to convert
	 * @return the handle to be used in the case of rendition versions
	 * @throws DSException if realHandle could not be obtained
	 */
	protected DSHandle getRealHandle(DSHandle theHandle) throws DSException {
		return session.server.getSimpleDocClassHelper().getRealHandle(theHandle);
	}

	private String getRealClassName(String className) throws DSException {
		return session.server.getSimpleDocClassHelper().getRealClassName(className);
	}

	/**
	 * Is the given user an owner of this object?
	 * 
	 * @param principal
	 *            a Docushare user
	 * @return true if the user is an owner of this object
	 */
	public boolean isOwner(DSLoginPrincipal principal) throws DSException {
		if (principal == null)
			return false;
		else
			return principal.getHandle().equals(getOwnerHandle());
	}

	/**
	 * Is the login user an owner of this object?
	 * 
	 * @return true if the login user is an owner of this object
	 */
	public boolean isOwner() throws DSException {
		DSHandle owner = getOwnerHandle();
		return owner != null && owner.equals(session.loginPrincipalHandle);
	}

	/**
	 * Get the handle of the owner of this object; ignoring if the user can't
	 * see the owner or not
	 * 
	 * @return a the owner's handle, null if none is found
	 */
	private DSHandle getOwnerHandle() throws DSException {
		// Takes the first owner destination at depth 1 and loads no properties. It returns null
		// when there is none, so isOwner then compares against null.
		DSObjectIterator iter = getDestinations(
				new String[] { "owner" }, 1,
				DSSelectSet.NO_PROPERTIES);
		if (iter != null && iter.size() != 0) {
			return iter.nextObject().getHandle();
		} else {
			return null;
		}
	}

	/**
	 * Get the object's owner; ignoring if the user can't see the owner or not
	 * 
	 * @return a user who is an owner, null if none found, or if not allowed to
	 *         see one
	 */
	public DSLoginPrincipal getOwner() throws DSException {
		return getOwner(null);
	}

	/**
	 * Get the object's owner.
	 * 
	 * @param selectList
	 *            selectList to use for the User; cannot be DSSelectSet.ALL.
	 * @return a user who is an owner
	 * @throws DSAuthorizationException
	 *             if you do not have permission to see the owner
	 */
	public DSLoginPrincipal getOwner(DSSelectSet selectList)
			throws DSException, DSAuthorizationException {
		// As in getOwnerHandle, null is returned when there is no owner.
		DSObjectIterator iter = getDestinations(
				new String[] { "owner" }, 1,
				selectList);
		return (iter != null && iter.size() != 0) ? (DSLoginPrincipal) iter.nextObject() : null;
	}

	/**
	 * Change the owner of this object
	 * 
	 * @param owner
	 *            the new owner
	 * @exception DSException
	 *                if fails
	 */
	public void setOwner(DSLoginPrincipal owner) throws DSException,
			DSAuthorizationException {
		if (owner == null) {
			throw new IllegalArgumentException("Empty owner");
		}
		try {
			// The handle is versioned before the server call. For the immediate calls, the cached
			// destinations are reset only after the call succeeds.
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().replaceOwner(getRealHandle(this.handle),
					owner.getHandle(), null, false);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Change the owner of this object to specified user as a background job.
	 * 
	 * @param owner
	 *            the new owner
	 * @param description
	 *            job description for progress
	 * @return job ID for progress
	 * @exception DSException
	 *                if fails
	 */
	public DSBackgroundJobID setOwnerBackground(DSLoginPrincipal owner,
			String description) throws DSException, DSAuthorizationException {
		if (owner == null) {
			throw new IllegalArgumentException("Empty owner");
		}
		try {
			// For the background variants the cached destinations are reset before the job starts,
			// because the change happens later on the server.
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			return session.getbsession().replaceOwnerBackground(
					getRealHandle(this.handle), owner.getHandle(), null, false,
					description);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Change the owner of this object (and optionally the contained objects) to
	 * the specified user.
	 * 
	 * @param owner
	 *            the new owner
	 * @param cascadeLinkTypes
	 *            link types to use when setting ownership of all linked objects
	 * @param sameOwnerOnly
	 *            should ownership of linked objects only be changed if the
	 *            owners are the same
	 * @exception DSException
	 *                if fails
	 */
	public void setOwner(DSLoginPrincipal owner, String[] cascadeLinkTypes,
			boolean sameOwnerOnly) throws DSException, DSAuthorizationException {
		if (owner == null) {
			throw new IllegalArgumentException("Empty owner");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().replaceOwner(getRealHandle(this.handle),
					owner.getHandle(), cascadeLinkTypes, sameOwnerOnly);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Change the owner of this object (and optionally the contained objects) to
	 * the specified user as a background job.
	 * 
	 * @param owner
	 *            the new owner
	 * @param cascadeLinkTypes
	 *            link types to use when setting ownership of all linked objects
	 * @param sameOwnerOnly
	 *            should ownership of linked objects only be changed if the
	 *            owners are the same
	 * @param description
	 *            job description for progress
	 * @return job ID for progress
	 * @exception DSException
	 *                if fails
	 */
	public DSBackgroundJobID setOwnerBackground(DSLoginPrincipal owner,
			String[] cascadeLinkTypes, boolean sameOwnerOnly, String description)
			throws DSException, DSAuthorizationException {
		if (owner == null) {
			throw new IllegalArgumentException("Empty owner");
		}
		try {
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			return session.getbsession().replaceOwnerBackground(
					getRealHandle(this.handle), owner.getHandle(),
					cascadeLinkTypes, sameOwnerOnly, description);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Change the owner of this object (and optionally the contained objects)
	 * to the specified user.
	 * 
	 * @param owner
	 *            the new owner
	 * @param cascadeLinkTypes
	 *            link types to use when setting ownership of all linked objects
	 * @param sameOwnerOnly
	 *            should ownership of linked objects only be changed if the
	 *            owners are the same
	 * @exception DSException
	 *                if fails
	 */
	public void setOwnerJob(DSLoginPrincipal owner, String[] cascadeLinkTypes,
			boolean sameOwnerOnly, DSChangeOwnerJobState initialState)
			throws DSException, DSAuthorizationException {
		if (owner == null) {
			throw new IllegalArgumentException("Empty owner");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().replaceOwnerJob(getRealHandle(this.handle),
					owner.getHandle(), cascadeLinkTypes, sameOwnerOnly,
					initialState);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Get a list of permissions granted on this object.
	 * 
	 * @return an array of ACL entries (exposing the user, permission, and the
	 *         type of permission)
	 */
	public DSAclEntry[] getAclEntries() throws DSException,
			DSAuthorizationException {
		// The ACL entries are cached on the query result after the first fetch. The modify,
		// replace and remove ACL methods reset that cache.
		if (dbResultItem != null && dbResultItem.getAclEntries() != null) {
			return dbResultItem.getAclEntries();
		} else {
			try {
				DSAclEntry[] entries = session.getbsession().getAclEntries(
						getRealHandle(this.handle));
				if (dbResultItem != null) {
					dbResultItem.setAclEntries(entries);
				}
				return entries;
			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}
	}

	/**
	 * Add these ACLs/remove existing ACLs for this object. This is a generalized
	 * method for changing ACL entries, allowing both adding and removing ACL
	 * entries in one transaction.
	 * 
	 * @param entriesToAdd
	 *            the ACL entries to add; null means no entries to add;
	 * @param entriesToRemove
	 *            the ACL entries to remove; null means no entries to remove;
	 * @param principalsToRemove
	 *            the group or user Handles to remove with their permissions,
	 *            null means no principals to remove;
	 * @param cascade
	 *            whether the removing and adding should take effect on the linked
	 *            objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 */
	public void modifyAclEntries(DSAclEntry[] entriesToAdd,
			DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove,
			boolean cascade, boolean strictHierarchy) throws DSException,
			DSAuthorizationException {
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().modifyAclEntries(getRealHandle(this.handle),
					entriesToAdd, entriesToRemove, principalsToRemove, cascade,
					strictHierarchy);
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add these ACLs/remove existing ACLs for this object. This is a generalized
	 * method for changing ACL entries, allowing both adding and removing ACL
	 * entries in one transaction.
	 * 
	 * @param entriesToAdd
	 *            the ACL entries to add; null means no entries to add;
	 * @param entriesToRemove
	 *            the ACL entries to remove; null means no entries to remove;
	 * @param cascade
	 *            whether the removing and adding should take effect on the linked
	 *            objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 */
	public void modifyAclEntries(DSAclEntry[] entriesToAdd,
			DSAclEntry[] entriesToRemove, boolean cascade,
			boolean strictHierarchy) throws DSException,
			DSAuthorizationException {
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().modifyAclEntries(getRealHandle(this.handle),
					entriesToAdd, entriesToRemove, null, cascade, strictHierarchy);
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add these ACLs/remove existing ACLs for this object as a background job.
	 * This is a generalized method for changing ACL entries, allowing both
	 * adding and removing ACL entries in one transaction.
	 * 
	 * @param entriesToAdd
	 *            the ACL entries to add; null means no entries to add;
	 * @param entriesToRemove
	 *            the ACL entries to remove; null means no entries to remove;
	 * @param principalsToRemove
	 *            the group or user Handles to remove with their permissions,
	 *            null means no principals to remove;
	 * @param cascade
	 *            whether the removing and adding should take effect on the linked
	 *            objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 * @param description
	 *            job description for progress
	 * @return job ID for progress
	 * @exception DSException
	 *                if fails
	 */
	public DSBackgroundJobID modifyAclEntriesBackground(
			DSAclEntry[] entriesToAdd, DSAclEntry[] entriesToRemove,
			DSHandle[] principalsToRemove, boolean cascade,
			boolean strictHierarchy, String description) throws DSException,
			DSAuthorizationException {
		// The cached ACL is reset before the background job is queued, because the job completes
		// after this method returns.
		try {
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			return session.getbsession().modifyAclEntriesBackground(
					getRealHandle(this.handle), entriesToAdd, entriesToRemove,
					principalsToRemove, cascade, strictHierarchy, description);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Set these ACLs for this object.
	 * 
	 * @param entries
	 *            list of ACL entries
	 * @param cascade
	 *            whether the replacing should take effects on the linked objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 */
	public void replaceAclEntries(DSAclEntry[] entries, boolean cascade,
			boolean strictHierarchy) throws DSException,
			DSAuthorizationException {
		if (entries == null) {
			throw new IllegalArgumentException("Empty entries");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().replaceAclEntries(getRealHandle(this.handle),
					entries, cascade, strictHierarchy);
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Set these ACLs for this object as a background job.
	 * 
	 * @param entries
	 *            list of ACL entries
	 * @param cascade
	 *            whether the replacing should take effects on the linked objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 * @param description
	 *            job description for progress
	 * @return job ID for progress
	 */
	public DSBackgroundJobID replaceAclEntriesBackground(
			DSAclEntry[] entries, boolean cascade, boolean strictHierarchy,
			String description) throws DSException, DSAuthorizationException {
		if (entries == null) {
			throw new IllegalArgumentException("Empty entries");
		}
		try {
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			return session.getbsession().replaceAclEntriesBackground(
					getRealHandle(this.handle), entries, cascade, strictHierarchy,
					description);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove ACL entries on this object for specified principals.
	 * 
	 * @param principals
	 *            list of the principals (users or groups) to remove ACLs for
	 * @param cascade
	 *            whether the replacing should take effects on the linked objects
	 * @param strictHierarchy
	 *            ACL hierarchy
	 */
	public void removeAclEntries(DSHandle[] principals, boolean cascade,
				 boolean strictHierarchy) throws DSException,
			DSAuthorizationException {
		if (principals == null) {
			throw new IllegalArgumentException("Empty entries");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeAclEntries(getRealHandle(this.handle),
					principals, cascade, strictHierarchy);
			if (dbResultItem != null) {
				dbResultItem.resetACL();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Check whether the supplied Principal has the given permissions.
	 * 
	 * @param principal
	 *            the user -- should be Docushare LoginPrincipal from the current
	 *            session,
	 *            otherwise might not know about some system
	 *            administrators and can tell you false when it's true
	 * @param permissions
	 *            the permissions to test (is an 'OR' of various
	 *            ACL style permissions. For example, to check for manage 'OR'
	 *            canwrite, send 3.
	 * @return true if the user has these permissions
	 */
	public boolean checkPermissions(DSPrincipal principal, int permissions)
			throws DSException, DSAuthorizationException {
		// A null principal is reported as having no permissions rather than causing an error.
		if (principal == null) {
			return false;
		}
		try {
			return session.getbsession().checkPermissions(
					getRealHandle(this.handle), principal.getHandle(),
					permissions);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Check whether the current login user has the given permission.
	 * 
	 * @param permissions
	 *            the permission to test
	 * @return true if the user has this permission
	 */
	public boolean checkPermissions(int permissions) throws DSException {
		try {
			return (session.getbsession().checkPermissions(
							getRealHandle(this.handle), session.getLoginPrincipalHandle(),
							permissions));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Can the current login user change this object or send delete through the
	 * trash can?
	 * 
	 * @return true for manage permission on this object
	 */
	public boolean canManage() throws DSException, DSAuthorizationException {
		// The argument is one permission bit. The bits can be OR-ed; for example, 3 asks for
		// manage or write.
		return checkPermissions(1);
	}

	/**
	 * Can the current login user write to this object or delete it directly?
	 * 
	 * @return true for write permission on this object
	 */
	public boolean canWriteObject() throws DSException,
			DSAuthorizationException {
		return checkPermissions(2);
	}

	/**
	 * Can the current login user write to this object's destinations?
	 * 
	 * @return true for write permission on linked objects
	 */
	public boolean canWriteLinked() throws DSException,
			DSAuthorizationException {
		return checkPermissions(16);
	}

	/**
	 * Can the current login user read this object?
	 * 
	 * @return true for read permission on this object
	 */
	public boolean canReadObject() throws DSException,
			DSAuthorizationException {
		return checkPermissions(4);
	}

	/**
	 * Can the current login user read this object's destinations?
	 * 
	 * @return true for read permission on linked objects
	 */
	public boolean canReadLinked() throws DSException,
			DSAuthorizationException {
		return checkPermissions(32);
	}

	/**
	 * Can the current login user read this object's history?
	 * 
	 * @return true for read permission on this object's history
	 */
	public boolean canReadHistory() throws DSException,
			DSAuthorizationException {
		return checkPermissions(64);
	}

	/**
	 * Can the current login user search for this object?
	 * 
	 * @return true for search permission on this object
	 */
	public boolean canSearch() throws DSException, DSAuthorizationException {
		return checkPermissions(8);
	}

	/**
	 * With regard to this object, what can the supplied principal do?
	 * 
	 * @param principal
	 * @return int representing the permissions that the given principal has on
	 *         this object
	 */
	public int getPermissions(DSPrincipal principal) throws DSException {
		try {
			return (session.getbsession().getPermissions(
							getRealHandle(this.handle), principal.getHandle()));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Gets net permissions on the object for the principal with the supplied
	 * handle.
	 * 
	 * @param principalHandle
	 * @return the net permissions for the principal : 0 = no permissions
	 */
	public int getPermissions(DSHandle principalHandle) throws DSException {
		try {
			return (session.getbsession().getPermissions(
							getRealHandle(this.handle), principalHandle));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * With regard to this object, what can the login user do?
	 * 
	 * @return int representing the permissions that the login user has on
	 *         this object
	 */
	public int getPermissions() throws DSException {
		try {
			return (session.getbsession().getPermissions(
							getRealHandle(this.handle), session.getLoginPrincipalHandle()));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Get the handle of this object, the ID of the object
	 * 
	 * @return the object handle for this object
	 */
	public DSHandle getHandle() {
		return handle;
	}

	/**
	 * The class of this object
	 * 
	 * @return the class to which this object belongs
	 */
	public DSClass getDSClass() throws DSException {
		// The class is resolved once through the real class name and then kept. A missing class
		// raises an error instead of returning null.
		if (_class == null) {
			_class = session.server.getDSClass(getRealClassName(handle.getClassName()));
			if (_class == null) {
				throw new DSException(DSException.NO_SUCH_CLASS, "Not happen");
			}
		}
		return _class;
	}

	/**
	 * Is this object an instance of (exactly this class, not a subclass)?
	 * 
	 * @param dsclass
	 *            the class to check
	 * @return true if the object is an instance of the supplied class
	 */
	public boolean isInstanceOf(DSClass dsclass) throws DSException {
		if (dsclass == null) {
			return false;
		}
		return isInstanceOf(dsclass.getName());
	}

	/**
	 * Is this object an instance of (exactly this class, not a subclass)?
	 * 
	 * @param classname
	 *            the String name of the class to check
	 * @return true if the object is an instance of the supplied class
	 */
	public boolean isInstanceOf(String classname) throws DSException {
		if (classname == null) {
			return false;
		}
		// Compares exact class names after mapping both sides through the real class name, so
		// subclasses do not match.
		return getRealClassName(handle.getClassName()).equals(getRealClassName(classname));
	}

	/**
	 * Is this object some kind (subclass type) of the given class?
	 * 
	 * @param dsclass
	 *            the class to check
	 * @return true if the object is a subclass of the supplied class
	 */
	public boolean isTypeOf(DSClass dsclass) throws DSException {
		if (dsclass == null) {
			return false;
		}
		return isTypeOf(dsclass.getName());
	}

	/**
	 *  Is this object some kind (subclass type) of the given class?
	 * 
	 * @param classname
	 *            the String name of the class to check
	 * @return true if the object is some kind of the supplied class
	 */
	public boolean isTypeOf(String classname) throws DSException {
		if (classname == null) {
			return false;
		}
		// Matches either the class's own name or its original class name. Only one level is
		// checked, not the whole class chain.
		classname = getRealClassName(classname);
		return getDSClass().getOriginalClassName().equals(classname)
				|| getDSClass().getName().equals(classname);
	}

	/**
	 * Get a property from this object.
	 * 
	 * @param propName
	 *            name of property
	 * @return the value of the property
	 */
	public synchronized Object get(String propName) throws DSException,
			DSAuthorizationException {

		// With no properties loaded yet, the first get triggers a full load. Instance properties
		// are also requested when the name is not one of the class's own properties.
		if (propertyMap == null) {
			if(System.getProperty("selectSetLogging") != null
					&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
				String evilMsg = "Pending evil for 'get' on this handle: " + 
					getRealHandle(handle) +
					": have no props, caller is asking for property '" + 
					propName + "'";
				if(System.getProperty("selectSetLogging").equalsIgnoreCase("notrace")) {
					System.out.println(evilMsg);
				} else if(System.getProperty("selectSetLogging").equalsIgnoreCase("trace")) {
					Throwable t = new Throwable(evilMsg);
					t.printStackTrace(System.out);
				}
			}
			fullLoad(! isBuiltinProperty(propName));
		}

		// The short name is the map key, so a long name in the form "Class.prop" and its short
		// form read the same entry.
		propName = DSPropDesc.getShortName(propName);

		Object val = propertyMap.get(propName);

		// A null value counts as a miss only when the object is partial or the name is an instance
		// property. In that case one reload is tried if the key is absent. A key that is present
		// with a null value is returned as null without a server call.
		if (val == null && (partial || !isBuiltinProperty(propName))) {
			if (!propertyMap.containsKey(propName)) {
				if(System.getProperty("selectSetLogging") != null
						&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
					String evilMsg = "Pending 2 evil for 'get' on this handle: " + 
						getRealHandle(handle) +
						": have no props, caller is asking for property '" + 
						propName + "'";
					if(System.getProperty("selectSetLogging").equalsIgnoreCase("notrace")) {
						System.out.println(evilMsg);
					} else if(System.getProperty("selectSetLogging").equalsIgnoreCase("trace")) {
						Throwable t = new Throwable(evilMsg);
						t.printStackTrace(System.out);
					}
				}
				fullLoad(! isBuiltinProperty(propName));
				return propertyMap.get(propName);
			} else {
				return null;
			}
		} else {
			return val;
		}
	}

	private DSPropDesc[] instancePropDescs = null;

	/**
	 * Set a property on this object. Only works on an object that has been checked out or the subscription
	 * 
	 * @param propName
	 *            name of property
	 * @param value
	 *            the value of property
	 * @return the old value
	 */
	public synchronized Object set(String propName, Object value)
			throws DSException, DSAuthorizationException {
		propName = DSPropDesc.getShortName(propName);

		if (propertyMap == null) {
			fullLoad(false);
		}
		// A handle whose real handle differs is replaced by its versioned form before any write.
		// Every mutating method in this class does the same, so the server always receives the
		// real handle of the current version.
		if (!getRealHandle(this.handle).equals(this.handle)) {
			this.handle = session.versionify(this.handle);
		}
		DSClass dsclass = getDSClass();
		DSPropDesc propDesc = dsclass.getPropDesc(propName);
		// When the class does not describe the name, the lookup falls back first to instance
		// properties queued on this object and then to the server's instance properties. That list
		// is fetched once and kept in instancePropDescs until a save. An unknown name makes set
		// return null without storing anything.
		if (propDesc == null) {

			for (int i = 0; i < newbees.size(); i += 1) {
				DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees
						.get(i);
				if (nextInfo.getPropDesc().getName().equals(propName)) {
					propDesc = nextInfo.getPropDesc();
					break;
				}
			}

			if (propDesc == null) {
				if (instancePropDescs == null) {
					try {
						instancePropDescs = session.getbsession()
								.getInstancePropDescs(getRealHandle(this.handle),
										session.getLoginPrincipalHandle());
					} catch (RemoteException e) {
						throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
					}
				}
				for (int i = 0; i < instancePropDescs.length; i++) {
					if (instancePropDescs[i].getName().equals(propName)) {
						propDesc = instancePropDescs[i];
						break;
					}
				}
			}
			if (propDesc == null) {
				return null;
			}
		}

		if (propDesc.isReadOnly()) {
			throw new IllegalArgumentException("property \"" + propName
					+ "\" is read only.");
		}
		if (!propDesc.isValidValue(value)) {
			throw new IllegalArgumentException("value [" + value
					+ "] is invalid " + "as \"" + propName + "\".");
		}
		// This check comes after the read-only and value checks, so an invalid value for "space"
		// still reports as invalid rather than as unsettable.
		if (propName.equals("space")) {
			// the space property cannot be set through this method
			throw new IllegalArgumentException("property \"" + propName
					+ "\" cannot be set with set method.");
		}
		dirty = true; // Needs a save
		// The new value goes both into the change set for save and into the local map, so a later
		// get sees it before saving. The value returned is the earlier unsaved change if there was
		// one; otherwise it is the previous map value.
		Object changesOld = changes.put(propName, value);
		Object propertyMapOld = propertyMap.put(propName, value);

		if (changesOld != null) {
			return changesOld;
		} else {
			return propertyMapOld;
		}
	}

	/**
	 * Add property to an object, specifying its name, display labels and help
	 * for all locales. All other attributes of the property are defaulted. This
	 * is designed for use with string type attributes only.
	 * 
	 * @param name
	 *            the property name
	 * @param theDSPropTypesType
	 *            the property type
	 * @param value
	 *            default value of the property
	 * @param labelMap
	 *            map of locales and labels
	 * @param helpTextMap
	 *            map of locales and help texts
	 */
	public void addInstanceProperty(String name, int theDSPropTypesType,
			Object value, Map labelMap, Map helpTextMap) throws DSException {
		addInstanceProperty(name, theDSPropTypesType, value, false, labelMap,
				helpTextMap);
	}

	/**
	 * Add a private property.
	 * 
	 * @param name
	 *            the property name
	 * @param theDSPropTypesType
	 *            the property type
	 * @param value
	 *            default value of the property
	 */
	public void addInstancePropertyPrivate(String name,
			int theDSPropTypesType, Object value) throws DSException {
		addInstanceProperty(name, theDSPropTypesType, value, true, null,
				null);

	}

	/**
	 * Add a property on this object.
	 * 
	 * @param name
	 *            the property name
	 * @param theDSPropTypesType
	 *            the property type
	 * @param value
	 *            the value of property
	 * @param isPrivate
	 *            should the new property be private
	 * @param labelMap
	 *            map of locales and labels
	 * @param helpTextMap
	 *            map of locales and help texts
	 */
	private void addInstanceProperty(String name, int theDSPropTypesType,
			Object value, boolean isPrivate, Map labelMap, Map helpTextMap)
			throws DSException {

		// Instance properties may not shadow a class property, and one name may be queued only
		// once per save.
		if (getDSClass().getPropDesc(name) != null) {
			throw new DSException(DSException.CANT_HAVE_BUILTIN_AND_INSTANCE_PROP, name);
		}

		for (int i = 0; i < newbees.size(); i += 1) {
			DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees
					.get(i);
			if (nextInfo.getPropDesc().getName().equals(name)) {
				throw new DSException(
						DSException.DUPLICATE_INSTANCE_PROPERTY,
						"You already added this one: " + name);
			}
		}

		if (!DSPropTypes.isValidType(theDSPropTypesType)) {
			throw new IllegalArgumentException("Illegal property type: "
					+ Integer.toString(theDSPropTypesType));
		}
		DSPropertyFactory factory = new DSPropertyFactory(name, getDSClass()
				.getName(), theDSPropTypesType);

		factory.setIsInstanceProperty(true);
		factory.setIsPrivate(isPrivate);
		// A property is multi-valued exactly when the default value is an array of String, int,
		// float, boolean or Date.
		boolean isMultiValued = value instanceof String[]
				|| value instanceof int[] || value instanceof float[]
				|| value instanceof boolean[] || value instanceof Date[];

		factory.setIsMultiValued(isMultiValued);
		// These types get a fixed string size of 4000.
		if (theDSPropTypesType == 10
				|| theDSPropTypesType == 12
				|| theDSPropTypesType == 13
				|| theDSPropTypesType == 14
				|| theDSPropTypesType == 15
				|| theDSPropTypesType == 16
				|| theDSPropTypesType == 20) {

			factory.setStringSize(4000);
		}
		// For type 20 the default value, or each element of a String array, becomes a possible value.
		if (theDSPropTypesType == 20) {
			factory.setPossibleValues(value instanceof String[] ? (String[]) value
					: new String[] { (String) value });
		}

		if (labelMap != null) {
			Iterator iter = labelMap.keySet().iterator();
			while (iter.hasNext()) {
				Locale nextLocale = (Locale) iter.next();
				String label = (String) labelMap.get(nextLocale);
				factory.setPropLabel(label, nextLocale);
			}
		}

		if (helpTextMap != null) {
			Iterator iter = helpTextMap.keySet().iterator();
			while (iter.hasNext()) {
				Locale nextLocale = (Locale) iter.next();
				String helpText = (String) helpTextMap.get(nextLocale);
				factory.setPropHelpText(helpText, nextLocale);
			}
		}

		DSPropDesc propDesc = factory.getPropDesc();
		if (!propDesc.isValidValue(value)) {
			throw new IllegalArgumentException("value [" + value
					+ "] is invalid as \"" + name + "\".");
		}

		// The property is queued before set is called, so that set can find its description among
		// the queued properties.
		newbees.add(new DbInstancePropertyInfo(propDesc, isPrivate, session
				.getLoginPrincipalHandle()));

		set(name, value);

	}

	/**
	 * Add instance property to this object.
	 * 
	 * @param propDesc
	 *            property description for the new property
	 */
	public void addInstanceProperty(DSPropDesc propDesc, Object value,
			boolean isPrivate) throws DSException {
		// Unlike the other overload, this one requires a description already marked as an instance
		// property.
		if (getDSClass().getPropDesc(propDesc.getName()) != null) {
			throw new DSException(DSException.CANT_HAVE_BUILTIN_AND_INSTANCE_PROP, propDesc.getName());
		}

		if (!propDesc.isInstanceProperty()) {
			throw new DSException(
					DSException.DESC_MUST_BE_INSTANCE_PROPERTY,
					"This property description must describe an instance property: (isInstanceProperty() returns true) "
							+ propDesc.getName());
		}

		for (int i = 0; i < newbees.size(); i += 1) {
			DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees
					.get(i);
			if (nextInfo.getPropDesc().getName().equals(propDesc.getName())) {
				throw new DSException(
						DSException.DUPLICATE_INSTANCE_PROPERTY,
						"You already added this one: " + propDesc.getName());
			}
		}
		newbees.add(new DbInstancePropertyInfo(propDesc, isPrivate, session
				.getLoginPrincipalHandle()));
		set(propDesc.getName(), value);
	}

	/**
	 * Remove a property on this object. Only works on an object that has been
	 * checked out
	 * 
	 * @param name
	 *            name of the property
	 */
	public void removeInstanceProperty(String name) throws DSException {
		DSPropDesc[] instancePropDescs = null;
		try {
			instancePropDescs = session.getbsession().getInstancePropDescs(
					getRealHandle(this.handle), session.getLoginPrincipalHandle());
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		// Only names the server already holds are queued for deletion. A name that was only queued
		// locally is simply dropped from newbees and changes.
		for (int i = 0; i < instancePropDescs.length; i++) {
			if (instancePropDescs[i].getName().equals(name)) {
				toBeRemoved.add(name);
				break;
			}
		}
		for (int j = 0; j < newbees.size(); j++) {
			DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees
					.get(j);
			if (nextInfo.getPropDesc().getName().equals(name)) {
				newbees.remove(j);
				changes.remove(name);
				break;
			}

		}

		// The property map may not have been loaded yet, in which case there is nothing to drop.
		if (propertyMap != null) propertyMap.remove(name);
		dirty = true;

		if (dbResultItem != null) {
			dbResultItem.resetProperties();
		}
	}

	/**
	 * Copy the class properties of this object into a DSProperties
	 * 
	 * @return the properties of this object
	 */

	public DSProperties toProperties() throws DSException,
			DSAuthorizationException {
		DSProperties properties = new DSProperties(getDSClass());
		// Make sure all values are set.
		if (propertyMap == null || partial) {
			fullLoad(false); // Load all builtin properties.
		}
		// Add all values into the DSProperties.
		Iterator it = propertyMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
			if (propDesc == null) {
				continue; // Not a real property name for this class
			}
			// Type 20 values that are null, empty strings, or arrays that are empty or whose first
			// element is empty are left out of the result.
			if (propDesc.getType() == DSPropTypes.MENU) {
				if (e.getValue() == null) {
					continue;
				} else if (propDesc.isMultiValued()) {
					String[] val = (String[]) e.getValue();
					if (val.length == 0 || val[0].equals("")) {
						continue;
					}
				} else if (((String) e.getValue()).equals("")) {
					continue;
				}
			}
			properties.setPropValue((String) e.getKey(), e.getValue());
		}

		return properties;
	}

	public DSProperties toProperties(boolean excludeCreateUnsettable)
			throws DSException, DSAuthorizationException {
		DSProperties properties = new DSProperties(getDSClass(),
				excludeCreateUnsettable);
		// Make sure all values are set.
		if (propertyMap == null || partial) {
			fullLoad(false); // Load all builtin properties.
		}
		// Add all values into the DSProperties.
		Iterator it = propertyMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
			if (propDesc == null) {
				continue; // Not a real property name for this class
			}
			if (propDesc.getType() == DSPropTypes.MENU) {
				if (e.getValue() == null) {
					continue;
				} else if (propDesc.isMultiValued()) {
					String[] val = (String[]) e.getValue();
					if (val.length == 0 || val[0].equals("")) {
						continue;
					}
				} else if (((String) e.getValue()).equals("")) {
					continue;
				}
			}
			properties.setPropValue((String) e.getKey(), e.getValue());
		}

		return properties;
	}

	/**
	 * Get the DSPropDesc associated with propertyName for this object, taking
	 * into account: 1. This object may have properties associated with it that
	 * were added to it after the creation of this object's class. 2. The
	 * session.getServer()/user combination will have their own view of which
	 * properties are hidden and which are visible.
	 * 
	 * @param propertyName
	 *            the name of the property we need a description for
	 * @return the PropDesc or null
	 */
	public DSPropDesc getPropDesc(String propertyName) throws DSException {
		DSPropDesc[] propDescs = getPropDescs();
		for (DSPropDesc nextPropDesc : propDescs) {
			if (nextPropDesc.getName().equals(propertyName)) {
				return nextPropDesc;
			}
		}

		return null;
	}

	/**
	 * Get the DSPropDesc's associated with this object, taking into account: 1.
	 * This object may have properties associated with it that were added to it
	 * after the creation of this object's class. 2. The
	 * session.getServer()/user combination will have their own view of which
	 * properties are hidden and which are visible.
	 * 
	 * @return an array of <code>DSPropDesc</code> objects from which you can
	 *         find a particular property description
	 */

	public DSPropDesc[] getPropDescs() throws DSException {
		DSPropDesc[] builtinPropDescs = getDSClass().getPropDescs();
		try {
			// here we need to be real careful.
			// if this is a simple document class, we need to make sure that we actually
			// get the definition for 'version' or 'rendition', depending.
			// after that, the code is the same
			DSPropDesc[] instancePropDescs = null;
			// Instance property descriptions come from the server, or from the query result cache,
			// which is filled on first use. The result lists class properties first, then instance
			// properties.
			if (dbResultItem == null) {
				instancePropDescs = session.getbsession()
						.getInstancePropDescs(getRealHandle(this.handle), session.getLoginPrincipalHandle());
			} else {
				if ((instancePropDescs = dbResultItem.getInstancePropDescs()) == null) {
					if(System.getProperty("selectSetLogging") != null
							&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
						String evilMsg = "Minor evil on this handle: " + 
							getRealHandle(handle) +
							" getting instance property property descriptions ";
						if(System.getProperty("selectSetLogging").equalsIgnoreCase("notrace")) {
							System.out.println(evilMsg);
						} else if(System.getProperty("selectSetLogging").equalsIgnoreCase("trace")) {
							Throwable t = new Throwable(evilMsg);
							t.printStackTrace(System.out);
						}
					}
					instancePropDescs = session.getbsession().getInstancePropDescs(getRealHandle(this.handle),
							session.getLoginPrincipalHandle());
					dbResultItem.setInstancePropDescs(instancePropDescs);
				} else {
					instancePropDescs = dbResultItem.getInstancePropDescs();
				}
			}
			// //////////////////////////////////////////////////////////////
			DSPropDesc[] returnThese = new DSPropDesc[builtinPropDescs.length
					+ instancePropDescs.length];
			int next = 0;

			for (int i = 0; i < builtinPropDescs.length; i++) {
				returnThese[next++] = builtinPropDescs[i];
			}
			for (int i = 0; i < instancePropDescs.length; i++) {
				returnThese[next++] = instancePropDescs[i];
			}
			return returnThese;
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Whether the Docushare object has any modified properties in the propertyMap
	 * 
	 * @return true means the propertyMap has been modified because we've done a
	 *         'set' on a property, forcing the propertyMap to become dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * reload all the property in propertyMap.
	 * 
	 * @param wantAllInstanceProperties
	 *            also load all instance properties of this object
	 */
	protected void fullLoad(boolean wantAllInstanceProperties) throws DSException,
			DSAuthorizationException {
		if(System.getProperty("selectSetLogging") != null
				&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
			System.out.println("E                  E");
			System.out.println("  V                  V");
			System.out.println("    I                   I");
			System.out.println("       L                   L");
			System.out.println("            !                   !");
			System.out.println("                !                   !");
		}

		// By default the load covers all class properties. With wantAllInstanceProperties, the
		// select set lists every class and instance property by name.
		DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
		if (wantAllInstanceProperties) {
			selectSet = new DSSelectSet();
			DSPropDesc[] allProperties = getPropDescs();
			for (int i = 0; i < allProperties.length; i++) {
				selectSet.add(allProperties[i].getName());
			}
		}

		Map loadedMap;
		try {
			loadedMap = session.getbsession().loadProperties(
					getRealHandle(this.handle), selectSet);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		// The first load adopts the server map as is. Later loads only fill keys that are missing
		// or null, so values already set locally and not yet saved are not overwritten.
		if (propertyMap == null) {
			propertyMap = loadedMap;
			dirty = false;
		} else {
			Iterator it = loadedMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				if (propertyMap.containsKey(e.getKey())
						&& propertyMap.get(e.getKey()) != null) {
					continue;
				}
				propertyMap.put(e.getKey(), e.getValue());
			}
		}

		// After a full load the object counts as complete, even when the map was merged rather
		// than replaced.
		partial = false;
	}

	/**
	 * reload all the property in propertyMap.
	 */
	public void load() throws DSException, DSAuthorizationException {
		load(null);
	}

	/**
	 * reload the property in propertyMap.
	 * 
	 * @param selectList
	 *            use this selectset to load map.
	 */
	public synchronized void load(DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		Map loadedMap;
		boolean full;
		try {
			loadedMap = session.getbsession().loadProperties(
					getRealHandle(this.handle), selectList);
			// A null select list means a full reload, which discards the local map and all unsaved
			// changes. A non-null list only merges and forgets changes for the names it reloaded.
			full = (selectList == null);
		} catch (DSAuthorizationException e) {
			propertyMap = null;
			dirty = false;
			partial = false;
			throw e;
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		if (full) // Load full map
		{

			propertyMap = loadedMap;
			changes.clear();
			dirty = false;
			partial = false;
		} else {
			if (propertyMap == null) {
				propertyMap = loadedMap;
				dirty = false;
				// Partial is estimated by count only: fewer entries than the class has property
				// descriptions. For example, 5 loaded values against 8 descriptions gives partial
				// = true.
				partial = propertyMap.size() < getDSClass().getPropDescs().length;
			} else {
				int oldSize = propertyMap.size();
				propertyMap.putAll(loadedMap);
				// Merging keeps the object dirty, and also marks it dirty when the map grew,
				// meaning the load brought in keys that were not there before.
				dirty = dirty || propertyMap.size() > oldSize;
				partial = propertyMap.size() < getDSClass().getPropDescs().length;
			}

			if (selectList != null) {
				Iterator iter = selectList.iterator();
				while (iter.hasNext()) {
					changes.remove((String) iter.next());
				}
			}
		}
	}

	/**
	 * Save the changes to server.
	 */
	public synchronized void save() throws DSException,
			DSAuthorizationException {
		save(null);
	}

	/**
	 * Save the changes to server.
	 * 
	 * @param modifiedDate the modifiedDate of the object, which is the creation/update date
	 * of the object 
	 */
	public synchronized void save(Date modifiedDate) throws DSException, DSAuthorizationException {
		// && binds tighter than ||, so this returns early when nothing was set, or when there are
		// no changes, no added instance properties and no removals. A clean object therefore never
		// makes a server call.
		if (!dirty || changes.size() == 0 && newbees.size() == 0 && toBeRemoved.size() == 0) {
			return;
		} else {
			try {
			    // Before saving, every property queued by addInstanceProperty is checked against
			    // the instance properties the server already holds for this object. All clashing
			    // names are collected into one comma-separated message, such as "a, b", and the
			    // save is refused with no change on the server.
			    if (newbees.size() > 0) {
			        String baddies = "";
				int baddyCount = 0;
				DSPropDesc[] instancePropDescs = session.getbsession().getInstancePropDescs(
						getRealHandle(this.handle), session.getLoginPrincipalHandle());
				for (int i = 0; i < instancePropDescs.length; i++) {
					for (int j = 0; j < newbees.size(); j++) {
						String newbeePropertyName = ((DbInstancePropertyInfo)newbees.get(j)).getPropDesc().getName();
						if (instancePropDescs[i].getName().equals(newbeePropertyName)) {
							if (baddyCount > 0) {
								baddies = baddies + ", ";
							}
							baddies = baddies + newbeePropertyName;
							baddyCount++;
						}
					}
				}
				if (baddyCount > 0) {
					throw new DSException(DSException.DUPLICATE_INSTANCE_PROPERTY, baddies);
				}
			    }

				// Removals win over pending values. A property that was both set and removed is
				// dropped from the local map and from the change set, so it is not written back in
				// the same save that deletes it.
				if (propertyMap != null) {
					for (int i = 0; i < toBeRemoved.size(); i++) {
						propertyMap.remove(toBeRemoved.get(i));
					}
				}
				if (changes.size() > 0) {
					for (int i = 0; i < toBeRemoved.size(); i++) {
						changes.remove(toBeRemoved.get(i));
					}
				}
				// When classificationOnly() has been called, the classification save path is used
				// and no modified date is passed. Otherwise a null modifiedDate is sent as 0.
				if (classificationOnly) {
					session.getbsession().saveClassificationProperties(getRealHandle(this.handle),
							changes, (DbInstancePropertyInfo[]) newbees
									.toArray(new DbInstancePropertyInfo[newbees
											.size()]), (String[]) toBeRemoved
									.toArray(new String[toBeRemoved.size()]));
				} else {
					session.getbsession().saveProperties(getRealHandle(this.handle),
							changes,(DbInstancePropertyInfo[]) newbees
								.toArray(new DbInstancePropertyInfo[newbees
										.size()]), (String[]) toBeRemoved
								.toArray(new String[toBeRemoved.size()]), modifiedDate != null?modifiedDate.getTime():0);
				}
				// Adding or removing instance properties makes the cached instance property
				// descriptions stale. They are cleared so that the next getPropDescs call fetches
				// them again.
				if (dbResultItem != null && ((newbees != null  &&  newbees.size() > 0) ||
				    (toBeRemoved != null  &&  toBeRemoved.size() > 0))) {
				    dbResultItem.setInstancePropDescs(null);
				}
				// Pending state is reset only after the server call returns. If a RemoteException
				// occurs, changes, newbees and toBeRemoved all survive, so save can be tried
				// again. The classificationOnly flag is never reset here.
				changes.clear();
				newbees = new ArrayList();
				toBeRemoved = new ArrayList();
				dirty = false;
				this.instancePropDescs = null;
				if (dbResultItem != null) {
					dbResultItem.resetProperties();
				}

			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}
	}

	/**
	 * Get history of put metadata for this object
	 * 
	 * @return an iterator of <code>DSAccess</code> objects
	 */
	public DSAccessIterator getMetadataHistory() throws DSException {
		return session.getAccessData(new DSHandle[] { getRealHandle(this.handle) }, null,
				new int[] { 1 });
	}

	/**
	 * Get history of put metadata for this object.
	 * 
	 * @param userHandles
	 *            list of user handles to look up the history of
	 * @param afterThisDate
	 *            return information later than this date
	 * @param beforeThisDate
	 *            return information earlier than this date
	 * @return an iterator of <code>DSAccess</code> objects
	 */
	public DSAccessIterator getMetadataHistoryWithin(DSHandle[] userHandles,
			Date afterThisDate, Date beforeThisDate) throws DSException {
		return session.getAccessDataWithin(new DSHandle[] { getRealHandle(this.handle) },
				userHandles, new int[] { 1 },
				afterThisDate, beforeThisDate);
	}

	/**
	 * Get history of put metadata for this object.
	 * 
	 * @param userHandles
	 *            list of user handles to look up the history of
	 * @param afterThisDate
	 *            return information later than this date
	 * @param beforeThisDate
	 *            return information earlier than this date
	 * @param cutoff
	 *            limit the number of records return
	 * @return an iterator of <code>DSAccess</code> objects
	 */
	public DSAccessIterator getMetadataHistoryWithin(DSHandle[] userHandles,
			Date afterThisDate, Date beforeThisDate, int cutoff)
			throws DSException {
		return session.getAccessDataWithin(new DSHandle[] { getRealHandle(this.handle) },
				userHandles, new int[] { 1 },
				afterThisDate, beforeThisDate, cutoff);
	}

	// indicates that the only thing that was actually changed
	// is the existence of classifications
	// so if this is set when we do a save in this object, then we only
	// classify everything
	// we do not actually update any metadata (like update date)
	public void classificationOnly() {
		// This is never cleared, so every later save of this object takes the classification path.
		classificationOnly = true;
	}

	/**
	 * if the get(String) returns null, go though a small DMA. This exists because
	 * if this object is a search result, the user may only have 'searcher'
	 * access, in which case only the 'basic' properties are accessible.
	 * Otherwise, we skip the DMA because the user has read access and the fact
	 * that the get method failed means the property did not exist, or was unset
	 */
	protected void checkAuthIfNull(String propName) throws DSException,
			DSAuthorizationException {
		// A null value leads to a permission check. If read is denied, the null is reported as an
		// authorization failure instead of an unset property.
		if (get(propName) == null) {
			if (!this.canReadObject()) {
				throw new DSAuthorizationException(
						5,
						"Do not have read access to this object.  If it was found in a search, then you probably only have 'Searcher' access, and cannot access any properties except 'basic' properties: "
								+ getHandle());
			}
		}
	}

	/**
	 * Get the title of this object
	 * 
	 * @return the title of this object
	 */
	public String getTitle() throws DSException, DSAuthorizationException {
		return (String) get("title");
	}

	/**
	 * Get the summary of this object
	 * 
	 * @return the summary of this object
	 */
	public String getSummary() throws DSException, DSAuthorizationException {
		return (String) get("summary");
	}

	/**
	 * Get the description of this object
	 * 
	 * @return the description of this object
	 */
	public String getDescription() throws DSException, DSAuthorizationException {
		return (String) get("description");
	}

	/**
	 * Get the keywords of this object
	 * 
	 * @return the keywords of this object
	 */
	public String getKeywords() throws DSException, DSAuthorizationException {
		return (String) get("keywords");
	}

	/**
	 * Get the create date of this object
	 * 
	 * @return the create date of this object
	 */
	public Date getCreateDate() throws DSException, DSAuthorizationException {
		return (Date) get("create_date");
	}

	/**
	 * Get the modified date of this object
	 * 
	 * @return the modified date of this object
	 */
	public Date getModifiedDate() throws DSException, DSAuthorizationException {
		return (Date) get("modified_date");
	}

	/**
	 * Is this object a root level object? (i.e. a directly editable container
	 * that allows depositObject)
	 * 
	 * @return true for a root level object
	 */
	public boolean getIsRoot() throws DSException, DSAuthorizationException {
		Object rootValue = get("isRoot");
		if (rootValue == null) {
			return false;
		} else {
			return ((Boolean) rootValue).booleanValue();
		}
	}

	/**
	 * Is this object a record?
	 * 
	 * @return true for a record
	 */
	public boolean getIsRecord() throws DSException, DSAuthorizationException {
		// Classes that cannot be records always answer false, without loading isRecord.
		if (!session.server.getDSClass(handle.getClassName())
				.canBeRecord()) {
			return false;
		}
		Object isRec = get("isRecord");
		if (isRec == null) {
			return false; // not a record
		} else {
			return ((Boolean) isRec).booleanValue();
		}
	}

	/**
	 * Is this record ready for declaration?
	 * 
	 * @return true if the record is ready for declaration
	 */
	public boolean getReadyForDeclare() throws DSException,
			DSAuthorizationException {
		Object ready = get("readyForDeclare");
		if (ready == null) {
			return false;
		} else {
			return ((Boolean) ready).booleanValue();
		}
	}

	/**
	 * Get the Records Management property indicating where this record lives
	 * 
	 * @return the map handle (internal record id) for this record in the
	 *         Records Management subsystem
	 */
	public String[] getRMInstanceHandle() throws DSException,
			DSAuthorizationException {
		return (String[]) get("rm_instance_handle");
	}

	/**
	 * Get the language locale of this object (e.g. en_US, for English, US)
	 * 
	 * @return the locale of this object
	 */

	public String getObjectLocale() throws DSException,
			DSAuthorizationException {
		return (String) get("locale");
	}

	/**
	 * Get the expiration date of this object
	 * 
	 * @return the expiration date of this object
	 */

	public Date getExpirationDate() throws DSException,
			DSAuthorizationException {
		return (Date) get("expiration_date");
	}

	/**
	 * Get the copiedFrom property of this object
	 * 
	 * @return the copiedFrom i.e. the handle and server id of the parent object
	 */

	public String getCopiedFrom() throws DSException, DSAuthorizationException {
		return (String) get("copiedFrom");
	}

	/**
	 * get the last modified date synchronized with RMS synchronization service
	 * 
	 * @return the last synchronized date with RMS
	 */
	public Date getLastSynchronized() throws DSException,
			DSAuthorizationException {
		return (Date) get("lastSynchronized");
	}

	/**
	 * Getting the partition
	 * 
	 * @return the partition of this object
	 */
	public String getSpace() throws DSException, DSAuthorizationException {
		String spaceValue = (String) get("space");
		// A blank space value, either "" or a single space, is reported as null.
		if (spaceValue == null || spaceValue.equals(" ") || spaceValue.equals("")) {
			return null;
		}
		return spaceValue;
	}

	/**
	 * Set the title of this object
	 * 
	 * @param title
	 *            of the object
	 */
	public void setTitle(String title) throws DSException,
			DSAuthorizationException {
		set("title", title);
	}

	/**
	 * Set the summary of this object
	 * 
	 * @param summary
	 *            of the object
	 */
	public void setSummary(String summary) throws DSException,
			DSAuthorizationException {
		set("summary", summary);
	}

	/**
	 * Set the description of this object
	 * 
	 * @param desc
	 *            description of the object
	 */
	public void setDescription(String desc) throws DSException,
			DSAuthorizationException {
		set("description", desc);
	}

	/**
	 * Set the keywords of this object
	 * 
	 * @param keywords
	 *            of the object
	 */
	public void setKeywords(String keywords) throws DSException,
			DSAuthorizationException {
		set("keywords", keywords);
	}

	/**
	 * Set the expiration date of this object
	 * 
	 * @param dateValue
	 *            expiration date of the object
	 */
	public void setExpirationDate(Date dateValue) throws DSException,
			DSAuthorizationException {
		set("expiration_date", dateValue);
	}

	// //////////////////////////////////////////////////////
	// LINK METHODS
	// //////////////////////////////////////////////////////
	/**
	 * Check if this object (supposed to be source) is linked to a destination via
	 * a particular type of link.
	 * 
	 * @param linkType
	 *            the type of link
	 * @return true if this object is a source to this particular destination
	 *         through the specified linkType
	 */
	public boolean isSourceTo(String linkType, DSObject destination) throws DSException, DSAuthorizationException {
		// An object is always treated as its own source for any link type, even a null one, before
		// the arguments are validated.
		if (destination != null && getHandle().equals(destination.getHandle()))
		{
			return true;
		}

		if (linkType == null || linkType.length() == 0 || destination == null) {
			return false;

		}
		try {
			return session.getbsession().isSourceTo(linkType, getRealHandle(this.handle),
					destination.getHandle());
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Check if this object (supposed to be destination) is linked from a source
	 * via a particular type of link.
	 * 
	 * @param linkType
	 *            the type of link
	 * @return true if the supplied object is a source to this particular
	 *         destination through the specified linkType
	 */
	public boolean isDestinationFrom(String linkType, DSObject source) throws DSException, DSAuthorizationException {
		// Unlike isSourceTo, the self-match applies only to the document model link types listed
		// in docModelLinkTypes.
		if (source != null && getHandle().equals(source.getHandle()) && docModelLinkTypes.contains(linkType))
		{
			return true;
		}

		if (linkType == null || linkType.length() == 0 || source == null) {
			return false;
		}
		try {
			return session.getbsession().isDestinationFrom(linkType,
					source.getHandle(), getRealHandle(this.handle));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * See how many sources are attached to this with a specific type of link
	 * (like "classification") (for performance)
	 * 
	 * @param linkType
	 *            the type of link
	 * @param allAncestors
	 *            return also source of subclass of linkType
	 * @return number of sources connected to this object with the specified link
	 *         type
	 */
	public int getSourceCount(String linkType, boolean allAncestors)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}

		// A link type that this class does not accept as a destination link type gives 0 without
		// contacting the server.
		String[] mySourceTypes = getDSClass().getDestinationLinkTypes();
		boolean isLegal = false;
		for (String nextLinkType : mySourceTypes) {
			if (nextLinkType.equals(linkType)) {
				isLegal = true;
			}
		}

		if (!isLegal) {
			return 0;
		}

		int sourceCount = 0;
		// A cached count is used only for the direct (non-ancestor) case and only when the query
		// result carried one for this link type.
		if (allAncestors == false && dbResultItem != null
				&& dbResultItem.getSourceCount(linkType) != null) {
			sourceCount = dbResultItem.getSourceCount(linkType);
		} else {
			try {
				sourceCount = session.getbsession().getSourceCount(linkType,
						getRealHandle(this.handle), allAncestors);
			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}

		return sourceCount;
	}

	/**
	 * See how many destinations are linked with a particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            the type of link
	 * @param depth
	 *            depth of search
	 * @return number of destinations linked to this object with the specified
	 *         link type
	 */
	public int getDestinationCount(String linkType, int depth) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}

		int destCount = 0;

		/*
		 * this must work with the versions and renditions of simple docs, such as
		 * when the argument to this method is 'version'
		 */
		if (depth == 1 && dbResultItem != null
				&& dbResultItem.getDestinationCount(linkType) != null) {
			destCount = dbResultItem.getDestinationCount(linkType);
		} else {
			try {
				destCount = session.getbsession().getDestinationCount(linkType,
						getRealHandle(this.handle), depth);
			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}

		return destCount;
	}

	/**
	 * Return the number of objects linked to from this object with the
	 * classnames
	 * 
	 * @param linkTypes
	 *            array of link types to check
	 * @param onlyCountTheseClasses
	 *            array of classes to count
	 * @return the number of objects linked to from this object with the
	 *         classnames
	 */
	public int getDestinationCount(String[] linkTypes,
			String[] onlyCountTheseClasses) throws DSException,
			DSAuthorizationException {
		if (linkTypes == null || linkTypes.length == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}

		int destCount = 0;
		try {
			destCount = session.getbsession().getDestinationCount(linkTypes,
					getRealHandle(this.handle), onlyCountTheseClasses);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		return destCount;
	}

	/**
	 * Walk the cache backing up the sources.
	 * 
	 * @param linkTypes
	 *            the list of link types
	 * @param allAncestors
	 *            true if we look for the subclasses of the linkTypes
	 * @return filled dbresult iterator if we have found all the sources cached,
	 *         null if not
	 */
	private DbResultIterator holdingAllSources(String[] linkTypes,
			boolean allAncestors) throws DSException, DSAuthorizationException {
		// here we build up the dbResultIterator ourselves from the cache
		// return a dbResultIterator, or null value
		DbResultIterator newIter = new DbResultIterator();
		// Returns null as soon as one link type has no cache marker at all. A marker whose list is
		// null is skipped, so its link type contributes no entries.
		for (int i = 0; i < linkTypes.length; i++) {
			DbLinkTypeAncestors key = new DbLinkTypeAncestors(linkTypes[i],
					allAncestors);
			if (dbResultItem.getSourcesLinkedTo().get(key) != null) {
				fillIteratorFromCacheSources(newIter, dbResultItem, key);
			} else if (!dbResultItem.getSourcesLinkedTo().keySet().contains(
					key)) {
				return null;
			}
		}

		return newIter;
	}

	/**
	 * See if we have markers for all the sources we need
	 * 
	 * @param linkTypes
	 *            list of link types
	 * @param allAncestors
	 *            if true we want to include the subclasses of those link types
	 * @return true if we hold onto (the dbResultitem) the sources for all the
	 *         link types
	 */
	private boolean holdingMarkersForAllSources(String[] linkTypes,
			boolean allAncestors) {
		for (int i = 0; i < linkTypes.length; i++) {
			DbLinkTypeAncestors key = new DbLinkTypeAncestors(linkTypes[i],
					allAncestors);
			// A marker with a null list still counts as held.
			if (!dbResultItem.getSourcesLinkedTo().keySet().contains(key)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get sources linked with a particular type of link (like "contents")
	 * 
	 * @param linkType
	 *            the type of link
	 * @param allAncestors
	 *            return subclasses of linkType too
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of sources connected to this object with the specified
	 *         link type
	 */
	public DSObjectIterator getSources(String linkType, boolean allAncestors,
			DSSelectSet selectList) throws DSException, DSAuthorizationException {
		return getSources(new String[] { linkType }, allAncestors, selectList);
	}

	/**
	 * Get sources linked with a particular types of link (like "contents")
	 * 
	 * @param linkTypes
	 *            the types of link
	 * @param allAncestors
	 *            return subclasses of linkTypes too
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of sources connected to this object with the specified
	 *         link type
	 */
	public DSObjectIterator getSources(String[] linkTypes,
			boolean allAncestors, DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		if (linkTypes == null || linkTypes.length == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		DSObjectIterator iter = null;
		// There are three outcomes. Everything is cached and the cache answers; markers are held
		// but the cache answer is incomplete, and the server is asked without logging; or nothing
		// usable is cached, the lookup is logged when selectSetLogging is on, and the server is
		// asked.
		if (dbResultItem != null && dbResultItem.getSourcesLinkedTo() != null) {
			DbResultIterator newIter = this.holdingAllSources(linkTypes,
					allAncestors);
			if (newIter != null) {
				iter = new DSObjectIteratorImpl(session, newIter);
			} else {
				if (this.holdingMarkersForAllSources(linkTypes, allAncestors)) {
					iter = null;
				} else {
					if(System.getProperty("selectSetLogging") != null
							&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
						String evilMsg = "Minor evil on this handle: " + 
							getRealHandle(handle) +
							": getSources on linkType " + linkTypes[0];
						if(System.getProperty("selectSetLogging").equalsIgnoreCase("notrace")) {
							System.out.println(evilMsg);
						} else if(System.getProperty("selectSetLogging").equalsIgnoreCase("trace")) {
							Throwable t = new Throwable(evilMsg);
							t.printStackTrace(System.out);
						}
					}
				}
			}
		}

		if (iter == null) {
			try {
				DbResultIterator bi = session.getbsession().getSources(linkTypes,
						getRealHandle(this.handle), allAncestors, selectList);
				// The server may return no iterator, and then this method returns null instead of
				// an empty iterator.
				if (bi == null) {
					return null;
				}

				iter = new DSObjectIteratorImpl(session, bi);
			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}

		return iter;
	}

	/**
	 * Get sources linked with a particular type of link (like "contents") at
	 * particular classes
	 * 
	 * @param linkType
	 *            the type of link
	 * @param allAncestors
	 *            return subclasses of linkType too
	 * @param targetClasses
	 *            only return source object
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of source connected to this object with the specified
	 *         link type
	 */
	public DSLinkIterator getSourcesLinkPairs(String linkType,
			boolean allAncestors, String[] targetClasses,
			DSSelectSet selectList) throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		DSLinkIterator linkIter = null;
		try {
			DbResultIterator bi = session.getbsession()
					.getSourcesLinkPairs(
							new DSHandle[] { getRealHandle(this.handle) },
							new String[] { linkType }, allAncestors,
							targetClasses, selectList);
			if (bi == null) {
				linkIter = null;
			} else {
				linkIter = new DSLinkIteratorImpl(session, bi);
			}
			return linkIter;
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Get sources linked with a particualr type of link (like "contents")
	 * recursively. (ignoring ALl subclasses of the link)
	 * 
	 * @param linkType
	 *            the type of link
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of source connected to this object with the specified
	 *         link type
	 */
	public DSObjectIterator getAncestorSources(String linkType,
			DSSelectSet selectList) throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		try {
			DbResultIterator bi = session.getbsession().getAncestorSources(
					getRealHandle(this.handle), linkType, selectList);
			if (bi == null) {
				return null;
			} else {
				return new DSObjectIteratorImpl(session, bi);
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Walk the cache, starting backwards
	 * 
	 * @param linkTypes
	 *            the list of link types
	 * @param depth
	 *            the depth
	 * @return filled dbresult iterator if we have found all the destinations
	 *         cached, null if not
	 */
	private DbResultIterator holdingAllDestinations(String[] linkTypes,
			int depth) throws DSException, DSAuthorizationException {
		// here we build up the dbResultIterator ourselves from the cache
		// return a dbResultIterator, or null value
		DbResultIterator newIter = new DbResultIterator();
		for (int i = 0; i < linkTypes.length; i++) {
			DbLinkTypeDepth key = new DbLinkTypeDepth(linkTypes[i], depth);
			if (dbResultItem.getDestsLinkedFrom().get(key) != null) {
				fillIteratorFromCacheDests(newIter, dbResultItem, key);
			} else if (!dbResultItem.getDestsLinkedFrom().keySet()
					.contains(key)) {
				return null;
			}
		}

		return newIter;
	}

	/**
	 * See if we have markers for all the destinations we need
	 * 
	 * @param linkTypes
	 *            list of link types
	 * @param depth
	 *            depth of link graph
	 * @return true if we hold onto (the dbResultitem) the destinations for all
	 *         the link types
	 */
	private boolean holdingMarkersForAllDestinations(String[] linkTypes,
			int depth) {
		for (int i = 0; i < linkTypes.length; i++) {
			DbLinkTypeDepth key = new DbLinkTypeDepth(linkTypes[i], depth);
			if (!dbResultItem.getDestsLinkedFrom().keySet().contains(key)) {
				return false;
			}
		}

		return true;
	}

	private static HashSet<String> simpleDocVersionLinks;

	static {
		simpleDocVersionLinks = new HashSet<String>();
		simpleDocVersionLinks.add("version");
		simpleDocVersionLinks.add("preferredVersion");
	}

	private static HashSet<String> simpleDocRenditionLinks;
	static {
		simpleDocRenditionLinks = new HashSet<String>();
		simpleDocRenditionLinks.add("rendition");
		simpleDocRenditionLinks.add("preferredRendition");
		simpleDocRenditionLinks.add("originalRendition");
	}

	private boolean allSimpleDocVersionLinks(String[] linkTypes) {
		boolean allAreDocVirtual = true;
		for (String linkType : linkTypes) {
			if (!simpleDocVersionLinks.contains(linkType)) {
				allAreDocVirtual = false;
				break;
			}
		}

		return allAreDocVirtual;
	}

	private boolean allSimpleDocRenditionLinks(String[] linkTypes) {
		boolean allAreDocVirtual = true;
		for (String linkType : linkTypes) {
			if (!simpleDocRenditionLinks.contains(linkType)) {
				allAreDocVirtual = false;
				break;
			}
		}

		return allAreDocVirtual;
	}

	/**
	 * Get destinations linked with a particular type of link (like "contents")
	 * 
	 * @param linkType
	 *            the type of link
	 * @param depth
	 *            depth specifies how many levels of destinations to return: less
	 *            than 0 means returns infinite levels of destinations; 0 means
	 *            returns destinations at level 0 (this object itself); 1 means
	 *            returns destinations at level 0 (this object itself) and level
	 *            1 (directly connected destinations); 2 means returns
	 *            destinations at level 0, level1 and level2....
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of destinations connected to this object with the
	 *         specified link type
	 */
	public DSObjectIterator getDestinations(String linkType, int depth,
			DSSelectSet selectList) throws DSException,
			DSAuthorizationException { return getDestinations(new String[] {
			linkType }, depth, selectList); }

	/**
	 * Returns an iterator over all objects linked from this one with the
	 * specified link types.
	 * 
	 * @param linkTypes
	 *            link types to filter destinations on
	 * @param depth
	 *            depth to return destinations at, 0 (this object) is the first
	 *            depth
	 * @param selectList
	 *            list of properties to select on the returned destinations
	 * @return DSObjectIterator over the destination objects
	 */

	public DSObjectIterator getDestinations(String[] linkTypes, int depth,
			DSSelectSet selectList) throws DSException, DSAuthorizationException {
		if (linkTypes == null || linkTypes.length == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}

		/*
		 * This is how we use renditions.
		 */
		if (!getRealHandle(this.handle).equals(this.handle) && allSimpleDocRenditionLinks(linkTypes) && this.isTypeOf("Version") && this.canReadLinked())
		{
			return new DSRenditionIteratorImpl(session, new DSRenditionImpl(session, 
					((DSVersionImpl)this).mySimpleDoc()));
		}

		DSObjectIterator iter = null;
		if (dbResultItem != null && dbResultItem.getDestsLinkedFrom() != null) {
			DbResultIterator newIter = holdingAllDestinations(linkTypes, depth);
			if (newIter != null) {
				// An empty cached answer for version links on a Document, given read-linked
				// access, yields the document's single implicit version instead of an empty
				// result.
				if (newIter.size() == 0) {
					if (this.allSimpleDocVersionLinks(linkTypes)
				                   && this.isTypeOf("Document")
					           && this.canReadLinked()) {
						return new DSVersionIteratorImpl(session, new DSVersionImpl(session, (DSDocumentImpl)this));
					} else {
						return new DSObjectIteratorImpl(session, new DbResultIterator());
					}
				}

				iter = new DSObjectIteratorImpl(session, newIter);
			} else {
				if (holdingMarkersForAllDestinations(linkTypes, depth)) {
					iter = null;
				} else {
					if(System.getProperty("selectSetLogging") != null
							&& ! System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
						String evilMsg = "Minor evil on this handle: " + 
							getRealHandle(handle) + 
							": getDestinations on linkType " + linkTypes[0];
						if(System.getProperty("selectSetLogging").equalsIgnoreCase("notrace")) {
							System.out.println(evilMsg);
						} else if(System.getProperty("selectSetLogging").equalsIgnoreCase("trace")) {
							Throwable t = new Throwable(evilMsg);
							t.printStackTrace(System.out);
						}
					}
				}
			}
		}

		if (iter == null) {
			try {
				DbResultIterator bi = session.getbsession().getDestinations(
						linkTypes, getRealHandle(this.handle), depth, selectList);
				if (bi == null) {
					return null;
				}

				iter = new DSObjectIteratorImpl(session, bi);
			} catch (RemoteException e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
			}
		}

		return iter;
	}

	// Needs to be recursive
	private void fillIteratorFromCacheDests(DbResultIterator newIter,
			DbResultItem resultItem, DbLinkTypeDepth key) throws DSException {
		ArrayList linkedItems = (ArrayList) resultItem.getDestsLinkedFrom()
				.get(key);
		for (int i = 0; i < linkedItems.size(); i++) {
			DbResultItem nextLinkedItem = (DbResultItem) linkedItems.get(i);
			newIter.add(nextLinkedItem);

			if (nextLinkedItem.getDestsLinkedFrom().get(key) != null) {
				fillIteratorFromCacheDests(newIter, nextLinkedItem, key);
			}
		}
	}

	// Needs to be recursive
	private void fillIteratorFromCacheSources(DbResultIterator newIter,
			DbResultItem resultItem, DbLinkTypeAncestors key)
			throws DSException {
		ArrayList linkedItems = (ArrayList) resultItem.getSourcesLinkedTo()
				.get(key);
		for (int i = 0; i < linkedItems.size(); i++) {
			DbResultItem nextLinkedItem = (DbResultItem) linkedItems.get(i);
			newIter.add(nextLinkedItem);
			if (nextLinkedItem.getSourcesLinkedTo().get(key) != null) {
				fillIteratorFromCacheSources(newIter, nextLinkedItem, key);
			}
		}
	}

	/**
	 * Drops all cached link lists and markers, so that the next link query goes to the server.
	 */
	protected void clearCachedLinks() {
		if (dbResultItem != null) {
			dbResultItem.getDestsLinkedFrom().clear();
			dbResultItem.getSourcesLinkedTo().clear();
		}
	}

	protected void clearCachedACL() {
		if (dbResultItem != null) {
			dbResultItem.setAclEntries(null);
		}
	}

	/**
	 * Get a list of the destinations that are connected from this object and
	 * selected by the date and search. Works for just one link type at a
	 * time. Also worls for 'Favorite' link type, which does not need the
	 * latter two arguments.
	 * 
	 * @param linkTypes
	 *            must be one link type
	 * @param fromThisDate
	 *            only return objects modified onOrAfter this
	 * @param toThisDate
	 *            only return objects modified onOrBefore this
	 * @param filterPropName
	 *            the property to search over (e.g. "subject")
	 * @param filterPropValue
	 *            search string (e.g. "flowers")
	 * @param startIndex
	 *            index of the first record to return
	 * @param count
	 *            the maximum number of records to return
	 * @param sortedBy
	 *            sort specifications for the returned items
	 * @param selectList
	 *            Defines what properties (attributes) will be loaded into
	 *            DSProperties object.        
	 * @return iterator over the destinations linked from this object that meet
	 *         the date and search criteria
	 * @exception DSException
	 *                if this operation fails
	 */
	public DSObjectIterator getDestinationsSorted(String[] linkTypes, Date fromThisDate,
			Date toThisDate, String filterPropName, String filterPropValue,
			int startIndex, int count, DSSortSpec[] sortedBy, DSSelectSet selectList)
			throws DSException, DSAuthorizationException {
		// Paged and sorted queries check for a closed session before doing any work.
		if (session.isClosed()) {
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
					"Cannot use a closed DSSession");
		}
		try {
			DbResultIterator db = session.getbsession().getDestinationsSorted(
					getRealHandle(this.handle), linkTypes, fromThisDate, toThisDate, filterPropName,
					filterPropValue, startIndex, count, sortedBy, selectList);
			return new DSObjectIteratorImpl(session, db);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	public DSObjectIterator getDestinationsPaged(String[] linkTypes, int offset,
			int size, DSSortSpec[] sortSpec, String[] restrictToTheseClasses,
			DSCompoundSelectSet ss) throws DSException, DSAuthorizationException {
		if (session.isClosed()) {
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
					"Cannot use a closed DSSession");
		}

		/*
		 * Sort properties other than the special ones must be given in
		 * long form (class name and property name), because the same short
		 * name may exist in several classes with different types.
		 */
		boolean wierdOneFound = false;
		// Sort properties other than owner, modifiedBy, lockedBy, Document.size and classname must
		// name a real property of a real class. Properties of type 11 or 21 are refused.
		if (sortSpec != null && sortSpec.length > 0) {
			for (int i = 0; i < sortSpec.length; i++) {
				String property = sortSpec[i].getProperty();
				if (property.equals("owner") || property.equals("modifiedBy")
						|| property.equals("lockedBy")
						|| property.equals("Document.size")) {
					wierdOneFound = true;
				} else if (!property.equals("classname")) {
					String className = DSPropDesc.getClassNameFromPropName(property);
					String shortPropertyName = DSPropDesc.getShortName(property);

					if (session.getDSClass(className) == null ||
							session.getDSClass(className).getPropDesc(
									shortPropertyName) == null) {
						/*
						 * Just by forcing the client to send the
						 * property in Long form, we MUST have a
						 * valid className. We need to force this
						 * because it really matters. If the
						 * sort property were 'foo' we might be
						 * sorting on the wrong thing.
						 */
						throw new DSException(
								DSException.LONG_PROPERTY_NAME_REQUIRED,
								"Long property name required: " + property);
					}
					int type = session.getDSClass(className).getPropDesc(
							shortPropertyName).getType();
					if (type == 11
							|| type == 21) {
						throw new DSException(
								DSException.CANNOT_SORT_ON_TEXT_PROPERTY,
								property);
					}

					// Once one of the special sort keys has been seen, each later property in the
					// list must be of one of the listed types. Properties before the special key
					// are not checked by this rule.
					if (wierdOneFound && 
							type != 10 && 
							type != 12 && 
							type != 13 &&
							type != 14 && 
							type != 10 && 
							type != 15 &&
							type != 16 && 
							type != 20) {
						throw new DSException(
								DSException.MUST_SORT_ON_STRING_PROPERTY,
								property);
					}
				}
			}
		}

		try {
			DbResultIterator db = session.getbsession().getDestinationsPaged(getRealHandle(this.handle),
					linkTypes, offset, size, sortSpec, restrictToTheseClasses, ss);
			return new DSObjectIteratorImpl(session, db);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Check the existence of part, linked to this object with the type of link,
	 * and the value of the property is equal to input. (Use of this API is DMA
	 * in geting property values.)
	 * 
	 * @param linkTypes the link types
	 * @param propName the property name should be value of basic property ("title",
	 *           "description", "keywords"). get a set of objects linked from
	 *           this object using linkType filtered by basic property value.
	 * 
	 * @param propValue property values to filter general citeria
	 * 
	 * @return the DSExistence of objects that its property values matched the
	 *         input propValue
	 */
	public DSExistence getDestinationExistence(String[] linkTypes, String propName,
			Object[] propValue) throws DSException {
		if (linkTypes == null || linkTypes.length == 0) {
			throw new IllegalArgumentException("null or empty linkTypes.");
		}
		if (propValue == null || propValue.length == 0) {
			// An empty value list gives an empty existence result without contacting the server.
			return new DSExistenceImpl(new HashSet());
		}
		try {
			return new DSExistenceImpl(session.getbsession()
					.getDestinationExistence(getRealHandle(this.handle), linkTypes, propName, propValue));
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Get destinations linked with a particular type of link(like "contents") at
	 * particular classes
	 * 
	 * @param linkType
	 *            the type of link
	 * @param depth
	 *            depth specifies how many levels of destinations to return: -1
	 *            means returns infinite levels of destinations; 0 means returns
	 *            destinations at level 0 (this object itself); 1 means returns
	 *            destinations at level 0 (this object itself) and level 1
	 *            (directly connected destinations); 2 means returns
	 *            destinations at level 0, level1 and level2....
	 * @param targetClasses
	 *            only return destinations object, which matching those classes
	 * @param selectList
	 *            DSSelectSet of properties to be loaded in the returned objects
	 * @return iterator of destinations connected to this object with the
	 *         specified link type
	 */
	public DSLinkIterator getDestinationsLinkPairs(String linkType, int depth,
			String[] targetClasses, DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}

		DSLinkIterator linkIter = null;
		try {
			DbResultIterator bi = session.getbsession().getDestinationsLinkPairs(
					new DSHandle[] { getRealHandle(this.handle) },
					new String[] { linkType }, depth, targetClasses, selectList);
			if (bi == null) {
				linkIter = null;
			} else {
				linkIter = new DSLinkIteratorImpl(session, bi);
			}
			return linkIter;
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add a new source to this object with the particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param source
	 *            source object to add
	 */
	public void addSource(String linkType, DSObject source) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || source == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addLink(linkType, source.getHandle(),
					getRealHandle(this.handle));
			// Adding a source changes what this object is linked from, so only the cached sources
			// are reset.
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add a new source to this document, specified by its handle
	 * 
	 * @param linkType
	 *            type of link, must be container link type
	 * @param sourceHandle
	 *            handle of the source object
	 */
	public void addSource(String linkType, DSHandle sourceHandle)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || sourceHandle == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addLink(linkType, sourceHandle,
					getRealHandle(this.handle));
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add new sources to this object with the particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param sources
	 *            array of sources to add
	 */
	public void addSources(String linkType, DSObject[] sources)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || sources == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			DSHandle[] sourceHandles = new DSHandle[sources.length];
			for (int i = 0; i < sources.length; i += 1) {
				sourceHandles[i] = sources[i].getHandle();
			}
			session.getbsession().addSources(getRealHandle(this.handle), linkType, sourceHandles);
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add new sources to this document, specified by their object handles.
	 * 
	 * @param linkType
	 *            type of link, must be container link type
	 * @param sourceHandles
	 *            handle of the source objects
	 */
	public void addSources(String linkType, DSHandle[] sourceHandles)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| sourceHandles == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addSources(getRealHandle(this.handle), linkType,
					sourceHandles);
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add a destination to this object with the particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param destination
	 *            object to add
	 */
	public void addDestination(String linkType, DSObject destination)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || destination == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addLink(linkType, getRealHandle(this.handle),
					destination.getHandle());
			// Adding a destination changes this object's outgoing links, so only the cached
			// destinations are reset.
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add a destination to this document, specified by its handle
	 * 
	 * @param linkType
	 *            type of link, must be container link type
	 * @param destinationHandle
	 *            handle of the destination object
	 */
	public void addDestination(String linkType, DSHandle destinationHandle)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| destinationHandle == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addLink(linkType, getRealHandle(this.handle),
					destinationHandle);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add new destinations to this object with the particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param destinations
	 *            array of destinations to add
	 */
	public void addDestinations(String linkType, DSObject[] destinations)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || destinations == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			DSHandle[] destHandles = new DSHandle[destinations.length];
			for (int i = 0; i < destinations.length; i += 1) {
				destHandles[i] = destinations[i].getHandle();
			}
			session.getbsession().addDestinations(getRealHandle(this.handle), linkType,
					destHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Add new destinations to this document, specified by their object handles.
	 * 
	 * @param linkType
	 *            type of link
	 * @param destinationHandles
	 *            handle of the destination objects
	 */
	public void addDestinations(String linkType,
			DSHandle[] destinationHandles) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| destinationHandles == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().addDestinations(getRealHandle(this.handle), linkType,
					destinationHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove a source from this object with the particular type of link (like
	 * "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param source
	 *            the source object to remove
	 */
	public void removeSource(String linkType, DSObject source)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || source == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeLink(linkType, source.getHandle(),
					getRealHandle(this.handle));
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove a source from this document, specified by its handle
	 * 
	 * @param linkType
	 *            type of link
	 * @param sourceHandle
	 *            handle of the source to remove
	 */
	public void removeSource(String linkType, DSHandle sourceHandle)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || sourceHandle == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeLink(linkType, sourceHandle,
					getRealHandle(this.handle));
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove sources from this object with the particular type of link (like
	 * "subscription")
	 * 
	 * @param linkType
	 *            type of link
	 * @param sources
	 *            array of sources to remove
	 */
	public void removeSources(String linkType, DSObject[] sources)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		// Unlike removeDestinations, an empty or null source list is refused here.
		if (sources == null || sources.length == 0) {
			throw new IllegalArgumentException("null or empty source list");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			DSHandle[] sourceHandles = null;
			sourceHandles = new DSHandle[sources.length];
			for (int i = 0; i < sources.length; i += 1) {
				sourceHandles[i] = sources[i].getHandle();
			}

			session.getbsession().removeSources(getRealHandle(this.handle), linkType,
					sourceHandles);
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove sources from this document, specified by their object handles.
	 * 
	 * @param linkType
	 *            type of link
	 * @param sourceHandles
	 *            handle of the source objects to remove
	 */
	public void removeSources(String linkType, DSHandle[] sourceHandles)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		if (sourceHandles == null || sourceHandles.length == 0) {
			throw new IllegalArgumentException("null or empty source list");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeSources(getRealHandle(this.handle), linkType,
					sourceHandles);
			if (dbResultItem != null) {
				dbResultItem.resetSources();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove a destination from this object with the particular type of link
	 * (like "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param destination
	 *            the destination object to remove
	 */
	public void removeDestination(String linkType, DSObject destination)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0 || destination == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeLink(linkType, getRealHandle(this.handle),
					destination.getHandle());
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove a destination from this document, specified by its handle
	 * 
	 * @param linkType
	 *            type of link
	 * @param destinationHandle
	 *            handle of the destination to remove
	 */
	public void removeDestination(String linkType, DSHandle destinationHandle)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| destinationHandle == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeLink(linkType, getRealHandle(this.handle),
					destinationHandle);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove destinations from this object with the particular type of link
	 * (like "contents")
	 * 
	 * @param linkType
	 *            type of link
	 * @param destinations
	 *            array of destinations to remove; null means removing all
	 *            destinations.
	 */
	public void removeDestinations(String linkType, DSObject[] destinations)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			DSHandle[] destHandles = null;
			// A null destination list is passed through as null, which the javadoc describes as
			// removing all destinations.
			if (destinations != null) {
				destHandles = new DSHandle[destinations.length];
				for (int i = 0; i < destinations.length; i += 1) {
					destHandles[i] = destinations[i].getHandle();
				}
			}

			session.getbsession().removeDestinations(getRealHandle(this.handle),
					linkType, destHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Remove destinations from this document, specified by their object handles.
	 * 
	 * @param linkType
	 *            type of link
	 * @param destinationHandles
	 *            handle of the destination objects to remove
	 */
	public void removeDestinations(String linkType,
			DSHandle[] destinationHandles) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0) {
			throw new IllegalArgumentException("null or empty linkType.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().removeDestinations(getRealHandle(this.handle),
					linkType, destinationHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Replace destinations with new destinations on a particular type of link
	 * (like "contents"). Old destinations will be removed, and new destinations
	 * will be added.
	 * 
	 * @param linkType
	 *            type of link
	 * @param newDestinations
	 *            new destinations to add
	 */
	public void replaceDestinations(String linkType, DSObject[] newDestinations)
			throws DSException, DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| newDestinations == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			DSHandle[] destHandles = new DSHandle[newDestinations.length];
			for (int i = 0; i < newDestinations.length; i += 1) {
				destHandles[i] = newDestinations[i].getHandle();
			}
			session.getbsession().replaceDestinations(getRealHandle(this.handle),
					linkType, destHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * Replace destinations with new destinations, specified by their object
	 * handles, on a particular type of link (like "contents"). Old destinations
	 * will be removed, and new destinations will be added.
	 * 
	 * @param linkType
	 *            type of link
	 * @param newDestinationHandles
	 *            handle of the new destination objects to add
	 */
	public void replaceDestinations(String linkType,
			DSHandle[] newDestinationHandles) throws DSException,
			DSAuthorizationException {
		if (linkType == null || linkType.length() == 0
				|| newDestinationHandles == null) {
			throw new IllegalArgumentException("null or empty parameter.");
		}
		try {
			if (!getRealHandle(this.handle).equals(this.handle)) {
				this.handle = session.versionify(this.handle);
			}
			session.getbsession().replaceDestinations(getRealHandle(this.handle),
					linkType, newDestinationHandles);
			if (dbResultItem != null) {
				dbResultItem.resetDestinations();
			}
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	// //////////////////////////////////////////////////////
	// SPECIAL LINK TYPE METHODS
	// //////////////////////////////////////////////////////
	/**
	 * Get the user who last modified this object.
	 * 
	 * @return the user linked as modifier of this object, null if none found
	 */
	public DSLoginPrincipal getModifiedBy(DSSelectSet selectList) throws DSException, DSAuthorizationException {
		DSObjectIterator iter = getDestinations(new String[] { "modifiedBy" }, 1, selectList);
		if (iter == null || iter.size() == 0) {
			return null;
		}
		return (DSLoginPrincipal) iter.nextObject();
	}

	/**
	 * How many parents are this object in? (for performance)
	 * 
	 * @return how many parents are this object in
	 */
	public int getParentCount() throws DSException, DSAuthorizationException {
		// The parent link types come from the real handle's class. With one type the cheaper
		// source count is used; with several, the sources are fetched and counted.
		String[] destTypes = session.server.getDSClass(getRealHandle(this.handle).getClassName())
				.getContainerDestinationFor();
		if (destTypes == null || destTypes.length == 0) {
			return 0;
		}
		if (destTypes.length == 1) {
			return getSourceCount(destTypes[0], false);
		} else {
			DSObjectIterator sources = getSources(destTypes, false, DSSelectSet.NO_PROPERTIES);
			return sources == null ? 0 : sources.size();
		}
	}

	/**
	 * Gets parents. Ordering is not guaranteed.
	 * 
	 * @return an iterator over this objects parents
	 * @param selectList
	 *            List of properties to select on the parents
	 */
	public DSObjectIterator getParents(DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		String[] destTypes = session.server.getDSClass(getRealHandle(this.handle).getClassName())
				.getContainerDestinationFor();
		// With no container link types this returns an empty iterator rather than null.
		if (destTypes == null || destTypes.length == 0) {
			return new DSObjectIteratorImpl(session, new DbResultIterator());
		} else {
			return getSources(destTypes, false, selectList);
		}
	}

	/**
	 * How many subscriptions are on this object? (for performance)
	 * 
	 * @return how many subscriptions are on this object
	 */
	public int getSubscriptionCount() throws DSException,
			DSAuthorizationException {
		return getDestinationCount("subscription", 1);
	}

	/**
	 * Gets a list of all subscriptions on this specific object.
	 * 
	 * @param selectList
	 *            List of properties to select on the subscriptions
	 * @return a list of all subscriptions on this specific object in an iterable
	 *         collection
	 */
	public DSObjectIterator getSubscriptions(DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		return getDestinations("subscription", 1, selectList);
	}

	/**
	 * Get the annotations linked to this object
	 * 
	 * @param selectList
	 *            List of properties to select on the annotations
	 * @return iterator over annotations
	 */
	public DSObjectIterator getAnnotations(DSSelectSet selectList)
			throws DSException, DSAuthorizationException {
		return getDestinations("annotation", 1, selectList);
	}

	/**
	 * add annotation to this object
	 * 
	 * @param annotationHandle
	 *            handle of the annotation to add
	 */
	public void addAnnotation(DSHandle annotationHandle) throws DSException,
			DSAuthorizationException {
		addDestinations("annotation",
				new DSHandle[] { annotationHandle });
	}

	/**
	 * add annotation to this object
	 * 
	 * @param annotation
	 *            annotation to add
	 */
	public void addAnnotation(DSObject annotation) throws DSException,
			DSAuthorizationException {
		addDestinations("annotation",
				new DSObject[] { annotation });
	}

	/**
	 * gets shortcuts on this object
	 * 
	 * @param selectList
	 *            List of properties to select on the shortcuts
	 * @return iterator over shortcuts
	 */
	public DSObjectIterator getShortcut(DSSelectSet selectList) throws DSException,
			DSAuthorizationException {
		return getDestinations("favorite", 1, selectList);
	}

	/**
	 * adds a shortcut to this object
	 * 
	 * @param shortcut
	 *            shortcut to add
	 */
	public void addShortcut(DSObject shortcut) throws DSException,
			DSAuthorizationException {
		addDestinations("favorite", new DSObject[] { shortcut });
	}

	/**
	 * add shortcut to this object
	 * 
	 * @param shortcutHandle
	 *            handle of the shortcut to add
	 */
	public void addShortcut(DSHandle shortcutHandle) throws DSException,
			DSAuthorizationException {
		addDestinations("favorite",
				new DSHandle[] { shortcutHandle });
	}

	private boolean isBuiltinProperty(String propName) throws DSException {
		return (getDSClass().getPropDesc(propName) != null);
	}

}
