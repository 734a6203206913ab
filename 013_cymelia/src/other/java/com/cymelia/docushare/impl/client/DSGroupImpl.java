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
 * Group principal; membership and the associated collection are stored as outgoing links from the
 * group.
 */
public class DSGroupImpl
	extends DSPrincipalImpl
	implements DSGroup
{
	public DSGroupImpl(DSSessionImpl session, DSHandle handle)
		throws DSException
	{
		super(session, handle);
	}

	public DSGroupImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException
	{
		super(session, dbobj);
	}

    /**
     * Returns true if the group contains the given member.
     * 
     * @param	principal		The DSPrincipal to search for.
     *
     * @exception DSException to catch failed server calls.
     * @exception DSAuthorizationException if not authorized to use this method.
     */
    public boolean containsMember(DSPrincipal principal)
    	throws DSException, DSAuthorizationException
    {
	    // True when this group has a "membership" link to the principal; nested groups are not
	    // searched.
	    return isSourceTo("membership", principal);
    }

    /**
     * Returns the number of members in this group.
     * 
     * @return					Number of members.

	 * @exception	DSException		to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public int getMemberCount()
    	throws DSException, DSAuthorizationException
    {
	    return getDestinationCount("membership", 1);
    }

    /**
     * Returns the members of this group.
     * 
     * @param	selectList		Determines what properties to include on the 
     *     resulting objects.
     * @return					Found members of this group.
     *
     * @exception	DSException to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public DSObjectIterator getMembers(DSSelectSet selectList)
    	throws DSException, DSAuthorizationException
    {
	    return getDestinations("membership", 1, selectList);
    }

    /**
     * Adds principal to this group.
     *
     * @param	principal		The DSPrincipal to add as a member.
     *
     * @exception	DSException			to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public void addMember(DSPrincipal principal)
    	throws DSException, DSAuthorizationException
    {
	    addDestination("membership", principal);
    }
    
    /**
     * Remove the principal from this group.
     * 
     * @param	principal			The DSPrincipal to remove.
     *
     * @exception	DSException			to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public void removeMember(DSPrincipal principal)
    	throws DSException, DSAuthorizationException
    {
	    removeDestination("membership", principal);
    }
    
    /**
     * Returns the group's associated collection.
     * 
     * @return The found collection or <code>null</code> if not found.
     *
     * @exception	DSException			to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public DSCollection getAssociatedCollection(DSSelectSet selectList)
    	throws DSException, DSAuthorizationException
    {
		DSObjectIterator iter = getDestinations(
			"associatedCollection", 1,
			selectList);
		// Only the first linked collection is returned, even if more than one exists.
		if (iter.size() == 0) {
			return null;
		} else {
			return (DSCollection)iter.nextObject();
		}
    }
    
    /**
     * Adds a collection to some group as the group's associated collection.
     * 
     * @param	collection				The DSCollection to add as the group's
     *			associated collection.
     *
     * @exception	DSException			to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public void addAssociatedCollection(DSCollection collection)
    	throws DSException, DSAuthorizationException
    {
		addDestination("associatedCollection", collection);
    }
    
    /**
     * Delete associated collection from this group.
     *
     * @exception	DSException			to catch failed server calls.
     * @exception	DSAuthorizationException if not authorized to use this method.
     */
    public void removeAssociatedCollection()
    	throws DSException, DSAuthorizationException
    {
		DSObjectIterator iter = getDestinations(
			"associatedCollection", 1,
			DSSelectSet.NO_PROPERTIES);
		// No associated collection means nothing to remove; the call returns quietly.
		if (iter.size() == 0) return;
		// Removes only the first linked collection, matching what getAssociatedCollection returns.
		removeDestination("associatedCollection",
			(DSCollection)iter.nextObject());
    }

	public String getDomain()
		throws DSException, DSAuthorizationException
	{
		return (String)get("domain");
	}
	
	public void setDomain(String domain)
		throws DSException, DSAuthorizationException
	{
		try {
			// The domain goes through a dedicated server call rather than set(), unlike the other
			// properties here.
			session.getbsession().changeGroupDomain(handle, domain);
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}
	
	public String getRemoteDistinguishedName()
		throws DSException, DSAuthorizationException
	{
		return (String)get("remote_DN");
	}
	
	public String getEmailAlias()
		throws DSException, DSAuthorizationException
	{
		return (String)get("emailAlias");
	}
	public void setEmailAlias(String emailAlias)
		throws DSException, DSAuthorizationException
	{
		set("emailAlias", emailAlias);
	}
	
	public boolean getReplyToGroup()
		throws DSException, DSAuthorizationException
	{
		// Guard before unboxing; a null Boolean would throw on booleanValue().
		checkAuthIfNull("replyToGroup");
		return ((Boolean)get("replyToGroup")).booleanValue();
	}
	public void setReplyToGroup(boolean replyToGroup)
		throws DSException, DSAuthorizationException
	{
		set("replyToGroup", new Boolean(replyToGroup));
	}
	
	public boolean getConfirmEmailReceipt()
		throws DSException, DSAuthorizationException
	{
		checkAuthIfNull("confirmEmailReceipt");
		return ((Boolean)get("confirmEmailReceipt")).booleanValue();
	}
	public void setConfirmEmailReceipt(boolean confirmEmailReceipt)
		throws DSException, DSAuthorizationException
	{
		set("confirmEmailReceipt", new Boolean(confirmEmailReceipt));
	}
}
