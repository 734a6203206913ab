/*
 * Wraps a weblog entry. Its comments, which are also returned as weblog entries, are its outgoing
 * "annotation" links, and its weblog is found through incoming links of the type its class names
 * as container destination. Reads go through the inherited link and property helpers. Approval
 * changes go straight to the backend session after a check that the session is not closed, and
 * RemoteException becomes NETWORK_COMMUNICATION_PROBLEM. The weblog-entry and comment methods come
 * in pairs that delegate to each other, so both names return the same links.
 */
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

public class DSWeblogEntryImpl extends DSObjectImpl implements DSWeblogEntry
{
    public DSWeblogEntryImpl(DSSessionImpl session, DSHandle handle)
        throws DSException
    {
        super(session, handle);
    }

    public DSWeblogEntryImpl(DSSessionImpl session, DbResultItem dbobj)
        throws DSException
    {
        super(session, dbobj);
    }

    public DSWeblog getWeblog(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        // The link type comes from this entry's class definition. Only the first source is looked
        // at, and it is returned only if its class name is exactly "Weblog"; otherwise the result
        // is null.
        DSObjectIterator iter =
            getSources(
                session.server.getDSClass(handle.getClassName()).getContainerDestinationFor(),
                true,
                selectList);
        DSWeblog blog = null;

        if (iter != null && iter.hasNext()) {
            DSObject item = (DSObject)iter.next();
            if (item.getHandle().getClassName().equals(
                    "Weblog"))
            {
                blog = (DSWeblog)item;
            }
        }

        return blog;
    }

    public int getWeblogEntryCount()
        throws DSException, DSAuthorizationException
    {
        // Counts direct "annotation" links at depth 1, the same number getCommentCount gives.
        return getCommentCount();
    }

    public int getCommentCount()
        throws DSException, DSAuthorizationException
    {
        return getDestinationCount("annotation", 1);
    }

    public DSObjectIterator getWeblogEntries(
        DSSelectSet selectList,
        int depth)
        throws DSException, DSAuthorizationException
    {
        return getComments(selectList, depth);
    }

    public DSObjectIterator getComments(
        DSSelectSet selectList,
        int depth)
        throws DSException, DSAuthorizationException
    {
        // The caller's depth goes straight to getDestinations; the index and date overloads all
        // arrive here with depth 1.
        String linkType = "annotation";
        return getDestinations(linkType, depth, selectList);
    }

    public DSObjectIterator getWeblogEntries(
        DSSelectSet selectList,
        int startIndex,
        int count)
        throws DSException, DSAuthorizationException
    {
        return getComments(selectList, startIndex, count);
    }

    public DSObjectIterator getComments(
        DSSelectSet selectList,
        int startIndex,
        int count)
        throws DSException, DSAuthorizationException
    {
        // Resolves through getWeblogEntries(selectList, 1) to getComments(selectList, 1), which
        // returns the direct annotation links.
        return getWeblogEntries(selectList, 1);
    }

    public DSObjectIterator getWeblogEntries(
        DSSelectSet selectList,
        Date fromThisDate,
        Date toThisDate)
        throws DSException, DSAuthorizationException
    {
        return getComments(selectList, fromThisDate, toThisDate);
    }

    public DSObjectIterator getComments(
        DSSelectSet selectList,
        Date fromThisDate,
        Date toThisDate)
        throws DSException, DSAuthorizationException
    {
        // Same path as the index-based overload, ending in getComments(selectList, 1).
        return getWeblogEntries(selectList, 1);
    }

    /**
     * Approves this entry on the server with the given ACL.
     *
     * @param acl 
     */
    public void approve(DSAclEntry[] acl)
        throws DSException
    {
        // A closed session is rejected with CANNOT_USE_A_CLOSED_DSSESSION before any backend call.
        if (session.isClosed()) {
            throw new DSException(
                DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                "Cannot use a closed DSSession");
        }
        try{
            // The entry handle and the ACL array go to the backend in one call.
            session.bsession.approveWeblogEntry(
                handle,
                acl
            );
        }catch(RemoteException e){
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    public String getXMLFields()
        throws DSException, DSAuthorizationException
    {
        // Read through the inherited get; the setter below writes the same "xmlFields" key.
        return (String)get("xmlFields");
    }

    public void setXMLFields(String xmlFields) 
        throws DSException, DSAuthorizationException
    {
        set("xmlFields", xmlFields);
    }

    /**
     * Sets the approval state of this entry on the server.
     */
    public void setApprovalState(String value) 
        throws DSException, DSAuthorizationException
    {
        // Same closed-session check as approve; the value is then sent to the backend as given.
        if (session.isClosed()) {
            throw new DSException(
                DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                "Cannot use a closed DSSession");
        }
        try{
            session.bsession.setApprovalState(handle, value);
        }catch(RemoteException e){
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }
    
    public String getApprovalState()
        throws DSException, DSAuthorizationException
    {
        // checkAuthIfNull runs on approval_state before the value is read and cast.
        checkAuthIfNull("approval_state");
        return (String)get("approval_state");
    }
}
