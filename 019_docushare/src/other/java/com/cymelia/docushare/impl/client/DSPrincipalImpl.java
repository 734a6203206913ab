/*
 * Gives principal objects their name and their group and subscription queries. The name is the
 * handle's external form. Membership checks and counts go through inherited link helpers with the
 * link name "membership", and subscription counts and listings use "subscriber". getGroups instead
 * asks the session's backend for an iterator and wraps it for the caller.
 */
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

public abstract class DSPrincipalImpl extends DSObjectImpl implements DSPrincipal
{
	protected DSPrincipalImpl(DSSessionImpl session, DSHandle handle)
		throws DSException
	{
		super(session, handle);
	}

	protected DSPrincipalImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException
	{
		super(session, dbobj);
	}

	public String getName()
	{
		return handle.toExternalForm();
	}

	public boolean isMemberOf(DSGroup group) throws DSException, DSAuthorizationException
	{
		return isDestinationFrom("membership",  group);
	}

	public int getGroupCount() throws DSException, DSAuthorizationException
	{
		return getSourceCount("membership", true);
	}

	public DSObjectIterator getGroups(DSSelectSet selectList) throws DSException, DSAuthorizationException
	{
		try
		{
			DbResultIterator iterator;
			iterator = session.getbsession().getGroups(handle, selectList);
			// A null result from the backend is passed on as null, not as an empty iterator.
			if (iterator == null)
				return null;

			return new DSObjectIteratorImpl(session, iterator);
		}
		catch (RemoteException e)
		{
			// Remote call failures reach callers as a DSException with code 28 that wraps the
			// cause.
			throw new DSException(28, e);
		}
	}
	
	public int getSubscriptionReceivedCount() throws DSException, DSAuthorizationException
	{
		return getSourceCount("subscriber", false);
	}
	
	public DSObjectIterator subscriptionsReceived(DSSelectSet selectList)
		throws DSException, DSAuthorizationException
	{
		return getSources("subscriber", false, selectList);
	}
}
