package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Client-side weblog entry. Comments on an entry are its "annotation" link destinations, so every
 * comment accessor funnels through getDestinations or getDestinationCount with that link type.
 */
public class DSWeblogEntryImpl extends DSObjectImpl implements DSWeblogEntry
{
	public DSWeblogEntryImpl(DSSessionImpl session, DSHandle handle) throws DSException
	{
		super(session, handle);
	}

	public DSWeblogEntryImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

    /**
     * Get the parent Weblog of this entry.
     * @param selectList The select set.
     * @return The parent Weblog, or null if the first source is not a Weblog.
     * @see com.cymelia.docushare.DSSelectSet
     * @see com.cymelia.docushare.object.DSWeblogEntry
     * @exception com.cymelia.docushare.DSException
     * @exception com.cymelia.docushare.DSAuthorizationException
     */
    public DSWeblog getWeblog(DSSelectSet selectList) throws DSException, DSAuthorizationException
    {
        // The link types come from the class definition, not a constant, so a class whose
        // container links are renamed still resolves. Passing true here, unlike
        // DSWikiPageImpl.getWiki which passes false, changes how getSources walks the links.
        DSObjectIterator iter = getSources(session.server.getDSClass(handle.getClassName()).getContainerDestinationFor(),
                true, selectList) ;
		DSWeblog blog = null ;
		// Only the first source is checked. If several containers point at this entry and the
		// first is not a Weblog, null is returned even when a later source is a Weblog.
		if (iter != null && iter.hasNext()) {
			DSObject item = (DSObject) iter.next() ;
			// The class name is compared exactly. A subclass of Weblog with a different class name
			// yields null rather than a failed cast.
			if (item.getHandle().getClassName().equals("Weblog")) {
				blog = (DSWeblog) item;
			}
		}
		return blog ;
    }

    /**
     * Get the number of weblog entries on this entry.  This is the same as getCommentCount().
     * @return The number of weblog entries on this entry.
     * @exception com.cymelia.docushare.DSException
     * @exception com.cymelia.docushare.DSAuthorizationException
     */
    public int getWeblogEntryCount() throws DSException, DSAuthorizationException
    {
    	return getCommentCount() ;
    }

    /**
     * Get the number of comments on this entry.  This method is equivalent to
     * getWeblogEntryCount().
     * @return The number of weblog comments on this entry.
     * @exception com.cymelia.docushare.DSException
     * @exception com.cymelia.docushare.DSAuthorizationException
     */
    public int getCommentCount() throws DSException, DSAuthorizationException
    {
		// A depth of 1 counts direct comments only, so replies to comments are not included in the
		// count.
		return getDestinationCount("annotation", 1);
    }

	/**
	 * Get all weblog entries for a entry with specified depth.  This is the same as
	 * getComments(props, levels).
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       levels the depth of the view
	 * @return the iterator with the weblog entries of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, int levels) throws DSException, DSAuthorizationException
	{
		return getComments(props, levels) ;
	}

	/**
	 * Get all weblog comments for a entry with specified depth.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       levels the depth of the view
	 * @return the iterator with the weblog comments of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getComments(DSSelectSet props, int levels) throws DSException, DSAuthorizationException
	{
		String linkType = "annotation";
		// The depth is passed through unchanged, so a levels value greater than 1 also returns
		// comments on comments.
		return getDestinations(linkType, levels, props);
	}

	/**
	 * Get weblog entries for a entry.  This is the same as getComments(props, offset, count).
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param		offset item from the list to start returning the weblog entries
	 * @param		count number of weblog entries to return
	 * @return the iterator with the weblog entries of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, int offset, int count) throws DSException, DSAuthorizationException
	{
		return getComments(props, offset, count) ;
	}

	/**
	 * Get weblog comments for a entry.  Offset and count are currently ignored; the
	 * comments one level deep are returned.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param		offset item from the list to start returning the weblog comments
	 * @param		count number of weblog comments to return
	 * @return the iterator with the weblog comments of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getComments(DSSelectSet props, int offset, int count) throws DSException, DSAuthorizationException
	{
		/* Set levels to 1 for now - need to decide what level weblog comments-of-weblog-comments
		   should come back as.  */
		int levels = 1 ;
		// This calls back through getWeblogEntries(props, 1), which in turn calls
		// getComments(props, 1). The offset and count are dropped, so every direct comment comes
		// back.
		return getWeblogEntries(props, levels) ;
	}

	/**
	 * Get weblog entries for a entry.  This is the same as getComments(props, startDate, endDate).
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       startDate starting date
	 * @param       endDate ending date
	 * @return the iterator with the weblog entries of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, Date startDate, Date endDate) throws DSException, DSAuthorizationException
	{
		return getComments(props, startDate, endDate) ;
	}

	/**
	 * Get weblog comments for this weblog entry.  The dates are currently ignored; the
	 * comments one level deep are returned.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       startDate starting date
	 * @param       endDate ending date
	 * @return the iterator with the weblog comments of this entry
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getComments(DSSelectSet props, Date startDate, Date endDate) throws DSException, DSAuthorizationException
	{
		/* Set levels to 1 for now - need to decide what level weblog comments-of-weblog-comments
		   should come back as.  */
		int levels = 1 ;
		// The start and end dates are dropped in the same way, so the result is every direct
		// comment regardless of date.
		return getWeblogEntries(props, levels) ;
	}

    /**
	 * Approve this entry, if it is a draft entry.
 	 * @param	acl	access controls for this item; may be <code>null</code>
     * @see com.cymelia.docushare.object.DSWeblogEntry
	 * @exception com.cymelia.docushare.DSException
     */
	public void approve(DSAclEntry[] acl) throws DSException
	{
		// The closed session is checked before the remote call, so a closed session reports error
		// 1119 instead of a remote failure.
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession") ;
		}

        try {
			session.bsession.approveWeblogEntry(handle, acl) ;
		} catch (RemoteException e) {
			// Every RemoteException is wrapped as error 28. Callers therefore see only
			// DSException, with the remote cause attached.
			throw new DSException(28, e) ;
		}
	}

	/**
	 * Get the structured metadata fields.
	 * @return  The structured content in xml format.  The client can parse the xml to get the fields.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getXMLFields() throws DSException, DSAuthorizationException
	{
		return (String) get("xmlFields");
	}

	/**
	 * Set the structured content fields.
	 * @param xmlFields The structured content in xml format.  The client can parse the xml to set the fields.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setXMLFields(String xmlFields) throws DSException, DSAuthorizationException
	{
		set("xmlFields", xmlFields) ;
	}

	/**
	 * Set the approval state of the object.
	 * @param	value the approval state
	 * @exception	DSException
	 */
	public void setApprovalState(String value) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession") ;
		}
	    try {
			// The value is passed to the server unchecked. Any validation of approval states
			// happens on the server side.
			session.bsession.setApprovalState(handle, value);
		}
		catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

	/**
	 * Return the approvalState of this object.
	 * @return	the approvalState
	 * @exception	DSException
	 */
	public String getApprovalState() throws DSException, DSAuthorizationException
	{
		// If the property is absent locally, the authorization check is run first. This lets a
		// missing value caused by lack of access raise DSAuthorizationException instead of
		// returning null.
		checkAuthIfNull("approval_state");
		return (String) get("approval_state");
	}

}
