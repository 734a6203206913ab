package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;

import java.rmi.RemoteException;

/**
 * The DSGroupImpl class will serve as an implementation to the DSGroup Class
 * and will provide as interface for representing the rights associated to a
 * group.
 * 
 */
public class DSGroupImpl extends DSPrincipalImpl implements DSGroup {

	/**
	 *@param session
	 *            This parameter contains the Session object for this
	 *            connection.
	 *@param handle
	 *            This parameter contains the handle for the specified object.
	 */
	public DSGroupImpl(DSSessionImpl session, DSHandle handle) throws DSException {
		super(session, handle);
	}

	/**
	 *@param session
	 *            This parameter contains the Session object for this
	 *            connection.
	 *@param dbobj
	 *            This parameter contains the schema/value pairs for the object.
	 */
	public DSGroupImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

	/**
	 * This method indicates whether the specified principal is a member of this
	 * group.
	 *
	 * @param principal
	 *            This parameter contains the principal of interest.
	 * @return boolean
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID_HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#containsMember(DSPrincipal)
	 */
	@Override
	public boolean containsMember(DSPrincipal principal) throws DSException, DSAuthorizationException {
		return (this.isSourceTo("membership", principal));
	}

	/**
	 * This method indicates the number of members in this group.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID_HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return int
	 * @see com.cymelia.docushare.object.DSGroup#getMemberCount()
	 */
	@Override
	public int getMemberCount() throws DSException, DSAuthorizationException {
		// Built-in groups are counted from User instances rather than membership links.
		if (getHandle().equals(session.server.all_users_handle())) {
			return session.getInstanceCount("User");
		} else if (getHandle().equals(session.server.all_but_readonly_users_handle())) {
			int all_users_count = session.getInstanceCount("User");
			// NO_PROPERTIES is enough here because only the iterator's size is used.
			DSSelectSet fake_select_set = DSSelectSet.NO_PROPERTIES;
			DSObjectIterator iter = session.instances("User", fake_select_set, "userLevel", "minimum");
			int readOnly_users_count = iter.size();
			// Example: 50 users with 10 at "minimum" level gives 50 - 10 - 1 = 39.
			return all_users_count - readOnly_users_count - 1; // minus
																// Administrator
																// also.
		} else if (getHandle().equals(session.server.registered_users_handle())) {
			int all_users_count = session.getInstanceCount("User");
			// Example: 50 users gives 49.
			return all_users_count - 1; // minus Administrator.
		} else {
			return getDestinationCount("membership", 1);
		}
	}

	/**
	 * This method gets the users that belong to this group.
	 *
	 * @param selectList
	 *            This parameter contains the User properties to get during the
	 *            call. The property "name" is required.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return DSObjectIterator
	 * @see com.cymelia.docushare.object.DSGroup#getMembers(DSSelectSet)
	 */
	@Override
	public DSObjectIterator getMembers(DSSelectSet selectList) throws DSException, DSAuthorizationException {
		DSObjectIterator iter = null;
		// Built-in groups list users by userLevel. Any other group lists its membership links.
		if (DSGroup.all_users_handle.shortEquals(getHandle())) {
			return session.instances("User", selectList);
		} else if (DSGroup.registered_users_handle.shortEquals(getHandle())) {
			// The list repeats "imageManager". It is passed as written.
			String[] levels = new String[] { "cpx", "dsFull", "dsLimited", "imageManager", "imageManager", "minimum" };
			return session.instances("User", selectList, "userLevel", levels);
		} else if (DSGroup.minimum_users_handle.shortEquals(getHandle())) {
			return session.instances("User", selectList, "userLevel", "minimum");
		} else if (DSGroup.all_but_readonly_users_handle.shortEquals(getHandle())) {
			// Same levels as the registered-users list, without "minimum".
			String[] levels = new String[] { "cpx", "dsFull", "dsLimited", "imageManager", "imageManager" };
			return session.instances("User", selectList, "userLevel", levels);
		} else {
			iter = getDestinations("membership", 1, selectList);
		}

		return iter;
	}

	/**
	 * This method adds a member in the group.
	 *
	 * @param principal
	 *            This parameter contains the principal of interest.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#addMember(DSPrincipal)
	 */
	@Override
	public void addMember(DSPrincipal principal) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		this.addDestination("membership", principal);
		// Cached links are cleared after the change so later reads do not use stale membership.
		clearCachedLinks();
	}

	/**
	 * This method remove a principal from the group's members
	 *
	 * @param principal
	 *            This parameter contains the principal of interest.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#removeMember(DSPrincipal)
	 */
	@Override
	public void removeMember(DSPrincipal principal) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		this.removeDestination("membership", principal);
		// Cached links are cleared after the change so later reads do not use stale membership.
		clearCachedLinks();
	}

	/**
	 * This method get the group's associated collection.
	 *
	 * @param selectList
	 *            This parameter contains the Collection properties to get. The
	 *            property "name" is required.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return DSCollection
	 * @see com.cymelia.docushare.object.DSGroup#getAssociatedCollection(DSSelectSet)
	 */
	@Override
	public DSCollection getAssociatedCollection(DSSelectSet selectList) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		// Several associated collections may exist. Only the first one the iterator returns is
		// used.
		DSObjectIterator iter = getDestinations(
				"associatedCollection", 1, selectList);
		if (iter.size() == 0) {
			return null;
		} else {
			// there should only be one, but there could be many,
			// so we will only return the first
			DSCollection html_collection = (DSCollection) iter.nextObject();
			return html_collection;
		}
	}

	/**
	 * This method add a collection you wanted link DSGroup
	 *
	 * @param home
	 *            the collection to associate with this group
	 */
	@Override
	public void addAssociatedCollection(DSCollection home)
			throws DSException, com.cymelia.docushare.DSAuthorizationException {
		this.addDestination("associatedCollection", home);
		// Clearing cached links keeps later link reads current.
		clearCachedLinks();
	}

	/**
	 * This method remove associated collection
	 */
	@Override
	public void removeAssociatedCollection() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		DSObjectIterator iter = getDestinations(
				"associatedCollection", 1, DSSelectSet.NO_PROPERTIES);
		if (iter.size() == 0) {
			// Returns early, so the cached links are left alone when nothing was removed.
			return;
		} else {
			DSCollection html_collection = (DSCollection) iter.nextObject();
			// there should only be one, but there could be many,
			// so only the first is removed
			removeDestination("associatedCollection",
					html_collection);
		}
		clearCachedLinks();
	}

	/**
	 * This method gets the Domain for this group.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return java.lang.String
	 * @see com.cymelia.docushare.object.DSGroup#getDomain()
	 */
	@Override
	public java.lang.String getDomain() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		return (String) get("domain");
	}

	/**
	 * This method set the Domain for this group.
	 *
	 * @param domain
	 *            This parameter contains the domain's value.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setDomain(java.lang.String)
	 */
	@Override
	public void setDomain(java.lang.String domain) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		try {
			// The domain goes through a dedicated back-end call rather than set().
			session.getbsession().changeGroupDomain(handle, domain);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	/**
	 * This method gets the remote distinguished name for this group object.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return java.lang.String
	 * @see com.cymelia.docushare.object.DSGroup#getRemoteDistinguishedName()
	 */
	@Override
	public java.lang.String getRemoteDistinguishedName() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		return (String) get("remote_DN");
	}

	/**
	 * This method gets the email Alias for this group
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return java.lang.String
	 * @see com.cymelia.docushare.object.DSGroup#getEmailAlias()
	 */
	@Override
	public java.lang.String getEmailAlias() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		return (String) get("emailAlias");
	}

	/**
	 * This method sets the email Alias for this group
	 *
	 * @param emailAlias
	 *            This parameter contains the email Alias.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setEmailAlias(java.lang.String)
	 */
	@Override
	public void setEmailAlias(java.lang.String emailAlias) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		this.set("emailAlias", emailAlias);
	}

	/**
	 * This method gets the flag which reply to the group or not.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return boolean
	 * @see com.cymelia.docushare.object.DSGroup#getReplyToGroup()
	 */
	@Override
	public boolean getReplyToGroup() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		// Auth is checked before a null value is read as false.
		checkAuthIfNull("replyToGroup");
		if (get("replyToGroup") == null) {
			return false;
		}
		// The property is fetched a second time here.
		return ((Boolean) get("replyToGroup")).booleanValue();
	}

	/**
	 * This method sets flag which email is replied to the group or not.
	 *
	 * @param replyToGroup
	 *            This parameter contains flag which reply to the group or not.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setReplyToGroup(boolean)
	 */
	@Override
	public void setReplyToGroup(boolean replyToGroup) throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		this.set("replyToGroup",
				new Boolean(replyToGroup));
	}

	/**
	 * This method gets the flag which posting is confirmed or not.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return boolean
	 * @see com.cymelia.docushare.object.DSGroup#getConfirmEmailReceipt()
	 */
	@Override
	public boolean getConfirmEmailReceipt() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		// Auth is checked before a null value is read as false.
		checkAuthIfNull("confirmEmailReceipt");
		if (get("confirmEmailReceipt") == null) {
			return false;
		} else {
			return ((Boolean) get("confirmEmailReceipt")).booleanValue();
		}
	}

	/**
	 * This method sets flag which posting is confirmed or not.
	 *
	 * @param confirmEmailReceipt
	 *            This parameter contains flag which confirm email is
	 *            transmitted or posted or not
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setConfirmEmailReceipt(boolean)
	 */
	@Override
	public void setConfirmEmailReceipt(boolean confirmEmailReceipt)
			throws DSException, com.cymelia.docushare.DSAuthorizationException {
		this.set("confirmEmailReceipt", new Boolean(
				confirmEmailReceipt));
	}

	/**
	 * This method gets the destination Email to be transmitted and posted
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return java.lang.String[]
	 * @see com.cymelia.docushare.object.DSGroup#getExternalRecipients()
	 */
	@Override
	public java.lang.String[] getExternalRecipients() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		return (String[]) get("external_recipients");
	}

	/**
	 * This method sets destination Email to be transmitted and posted.
	 *
	 * @param external_recipients
	 *            This parameter contains destination email addresses
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setExternalRecipients(java.lang.String[])
	 */
	@Override
	public void setExternalRecipients(java.lang.String[] external_recipients)
			throws DSException, com.cymelia.docushare.DSAuthorizationException {
		this.set("external_recipients", external_recipients);
	}

	/**
	 * This method gets the spamControl parameter of the DSGroup
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return java.lang.String
	 * @see com.cymelia.docushare.object.DSGroup#getSpamControl()
	 */
	@Override
	public java.lang.String getSpamControl() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		return (String) get("spamControl");
	}

	/**
	 * This method sets the spamControl parameter of the DSGroup
	 *
	 * @param spamControl
	 *            This parameter contains spamControl property.
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @see com.cymelia.docushare.object.DSGroup#setSpamControl(java.lang.String)
	 */
	@Override
	public void setSpamControl(java.lang.String spamControl)
			throws DSException, com.cymelia.docushare.DSAuthorizationException {
		this.set("spamControl", spamControl);
	}

	/**
	 * This method gets documentCountQuota associate to this group.
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return int
	 * @see com.cymelia.docushare.object.DSGroup#getDocCountQuota()
	 */
	@Override
	public int getDocCountQuota() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {

		// A null or missing value throws NullPointerException. There is no default like the
		// boolean getters have.
		return ((Integer) get("docCountQuota")).intValue();
	}

	/**
	 * This method gets the contentSizeMBQuota associate to this group
	 *
	 * @exception DSException.NETWORK_ERROR
	 *                If there is a network failure while calling this method.
	 * @exception DSException.INVALID HANDLE
	 *                If there is the handle is invalid
	 * @exception DSException.NOT_FOUND
	 *                If the object can not be found due to version mismatch,
	 *                incorrect class model, deleted handle, index handle, etc.
	 * @exception DSAuthorizationException
	 *                If the caller does not have the required access rights to
	 *                call this method.
	 * @return int
	 * @see com.cymelia.docushare.object.DSGroup#getContentSizeMBQuota()
	 */
	@Override
	public int getContentSizeMBQuota() throws DSException,
			com.cymelia.docushare.DSAuthorizationException {
		// A null or missing value throws NullPointerException. There is no default like the
		// boolean getters have.
		return ((Integer) get("contentSizeMBQuota")).intValue();
	}

}
