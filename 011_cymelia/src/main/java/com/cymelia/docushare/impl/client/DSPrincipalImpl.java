package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSGroup;

import java.rmi.RemoteException;

/**
 * This is the client side implementation of the DSPrincipal interface.
 */
public abstract class DSPrincipalImpl extends DSObjectImpl
    implements DSPrincipal {
 
	protected DSPrincipalImpl(DSSessionImpl session, DSHandle handle) 
		throws DSException {
		super(session, handle);
	}


    /**
     * Constructs an instance.
     *
     * @param session the session
     * @param dbobj the result item
     * @exception DSException a system-level error occurred.
     */
    protected DSPrincipalImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException {
		super(session, dbobj);
	}

	/**
	 * Convenience method for handle.toExternalForm().
	 */
	public String getName() {
		// The principal's name is the external form of its handle.
		return handle.toExternalForm();
	}

	/**
	 * Returns true if this principal is a member of the group.
	 * 
     * @throws DSAuthorizationException the session's user does not have read privilege on the group.
     * @throws DSException a system-level error occurred.
     */
	public boolean isMemberOf(DSGroup group) throws DSException, DSAuthorizationException {
		// Membership is a link from the group to this principal, so the check asks whether this
		// principal is a destination of the group.
		return isDestinationFrom("membership", group);
	}

	/**
	 * Returns the number of groups to which this principal belongs.
     *
     * @throws DSAuthorizationException the session's user does not have read privilege on this principal.
     * @throws DSException a system-level error occurred.
     */
	public int getGroupCount() throws DSException, DSAuthorizationException {
		// true selects the membership-source lookup used for counting the groups that link to this
		// principal.
		return getSourceCount("membership", true);
	}

	/**
	 * Returns an iterator over the groups to which this principal belongs,
	 * or null if the server returns no result.
	 *
	 * @param selectList a DSSelectSet to prefetch properties from Group.
     * @throws DSAuthorizationException the session's user does not have read privilege on this principal.    
     * @throws DSException a system-level error occurred.
     */
    public DSObjectIterator getGroups(DSSelectSet selectList)
		throws DSException, DSAuthorizationException {
		try {
			// The server does this query directly instead of going through the generic link
			// traversal. A null result is passed on as null, not as an empty iterator.
			DbResultIterator iterator = session.getbsession().getGroups(handle, selectList);
			if (iterator == null)
				return null;
			return new DSObjectIteratorImpl(session, iterator);
		} catch (RemoteException e) {
			// Remote failures are wrapped in a DSException with code 28 so callers see only the
			// API's exception types.
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

	// Subscription-related methods
	// ----------------------------

	/**
	 * Returns the number of subscriber links with this principal as the destination.
	 *
     * @throws DSAuthorizationException the session's user does not have read privilege on the principal.
     * @throws DSException a system-level error occurred.
     */ 
	public int getSubscriptionReceivedCount()
		throws DSException, DSAuthorizationException {
		// Subscriptions link to a principal through "subscriber", so received subscriptions are
		// the sources of that link.
		return getSourceCount("subscriber", false);
	}

	/**
	 * Returns an iterator over all subscriptions received by this principal.
	 * 
	 * @param selectList a DSSelectSet to prefetch properties from Subscription.
     * @throws DSAuthorizationException the session's user does not have read privilege on the principal.
     * @throws DSException a system-level error occurred.
     *
     */
	public DSObjectIterator subscriptionsReceived(DSSelectSet selectList)
		throws DSException, DSAuthorizationException {
		return getSources("subscriber", false, selectList);
	}

}
