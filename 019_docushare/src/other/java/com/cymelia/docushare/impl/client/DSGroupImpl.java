/*
 * Gives a group principal its membership, associated collection and mail settings. Members and the
 * associated collection are links of type membership and associatedCollection in which the group
 * is the source, read and changed through the inherited link helpers. Each add or remove of such a
 * link is followed by clearCachedLinks. Most scalar settings are read with get and written with
 * set, but the domain is changed through a call on the back-end session.
 */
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
 * Default implementation of DSGroup.
 *
 */
public class DSGroupImpl extends DSPrincipalImpl implements DSGroup {



    public DSGroupImpl(
            DSSessionImpl session,
            DSHandle handle) throws DSException {
        super(session, handle);
    }

    public DSGroupImpl(
        DSSessionImpl session,
        DbResultItem dbobj
    ) throws DSException {
        super(session, dbobj);
    }


    public boolean containsMember(DSPrincipal principal)
        throws DSException,DSAuthorizationException {

    	// A principal is a member when this group is the source of a membership link to it.
    	return isSourceTo("membership",principal);
    }


    public int getMemberCount()
    throws DSException,DSAuthorizationException {
    	// The count is taken over membership links where the group is the source. The second
    	// argument matches the one getMembers passes.
    	return getDestinationCount("membership",1);
    }

    public DSObjectIterator getMembers(DSSelectSet selectList)
    throws DSException,DSAuthorizationException {

    	return getDestinations("membership",1,selectList);
    }

    public void addMember(DSPrincipal principal)
    throws DSException,DSAuthorizationException {
    	addDestination("membership",principal);
        // Called after the link is added; every link change in this class is followed by this
        // call.
        clearCachedLinks();
    }

    public void removeMember(DSPrincipal principal)
    throws DSException,DSAuthorizationException {
    	removeDestination("membership",principal);
        clearCachedLinks();
    }

    public DSCollection getAssociatedCollection(DSSelectSet selectList) 
    throws DSException,DSAuthorizationException {
		DSObjectIterator iter=getDestinations("associatedCollection",1,selectList);
		// An empty result gives null; otherwise only the first destination is returned, even if
		// more exist.
		if (iter.size()==0) return null;
		return (DSCollection)(iter.nextObject());
    }

    public void addAssociatedCollection(DSCollection home) 
    throws DSException,DSAuthorizationException {
		addDestination("associatedCollection",home);
        clearCachedLinks();
    }

    public void removeAssociatedCollection()
    throws DSException,DSAuthorizationException {
		// The collection is fetched with no properties because only the object itself is passed on
		// to removeDestination. With no associated collection, nothing changes and the cache is
		// not cleared.
		DSObjectIterator iter=getDestinations("associatedCollection",1,DSSelectSet.NO_PROPERTIES);
		if (iter.size()==0) return;
		removeDestination("associatedCollection",(DSCollection)(iter.nextObject()));
        clearCachedLinks();
    }

    public String getDomain()
    throws DSException,DSAuthorizationException {
    	return (String)get("domain");
    }

    public void setDomain(String domain)
    throws DSException,DSAuthorizationException {
    	try {
    		// The domain goes through the back-end session rather than set, and a RemoteException
    		// is rethrown wrapped in a DSException.
    		session.getbsession().changeGroupDomain(handle,domain);
    	} catch (RemoteException e) {
    		throw new DSException(28,e);
    	}
    }

    public String getRemoteDistinguishedName()
    throws DSException,DSAuthorizationException {
    	return (String)get("remote_DN");
    }

    public String getEmailAlias()
    throws DSException,DSAuthorizationException {
    	return (String)get("emailAlias");
    }

    public void setEmailAlias(String emailAlias)
    throws DSException,DSAuthorizationException {
    	set("emailAlias", emailAlias);
    }

    public boolean getReplyToGroup() 
    throws DSException,DSAuthorizationException {
    	checkAuthIfNull("replyToGroup");
    	// A missing replyToGroup value reads as false instead of being unboxed.
    	if (get("replyToGroup") == null)
    		return false;
    	return ((Boolean)get("replyToGroup")).booleanValue();
	}

    public void setReplyToGroup(boolean replyToGroup) 
    throws DSException,DSAuthorizationException {
    	set("replyToGroup", new Boolean(replyToGroup));
    }

    public boolean getConfirmEmailReceipt() 
    throws DSException,DSAuthorizationException {
    	checkAuthIfNull("confirmEmailReceipt");
    	// Same rule as getReplyToGroup: a missing value reads as false.
    	if (get("confirmEmailReceipt") == null)
    		return false;
    	return ((Boolean)get("confirmEmailReceipt")).booleanValue();
	}

    public void setConfirmEmailReceipt(boolean confirmEmailReceipt) 
    throws DSException,DSAuthorizationException {
    	set("confirmEmailReceipt", new Boolean(confirmEmailReceipt));
    }

    public String[] getExternalRecipients()
    throws DSException,DSAuthorizationException {
    	// The stored value is returned as the String array itself, with no copy made here.
    	return (String[])((String[])get("external_recipients"));
    }

    public void setExternalRecipients(String[] external_recipients)
    throws DSException,DSAuthorizationException {
    	set("external_recipients", external_recipients);
    }

    public String getSpamControl()
    throws DSException,DSAuthorizationException {
    	return (String)get("spamControl");    	
    }

    public void setSpamControl(String spamControl)
    throws DSException,DSAuthorizationException {
    	set("spamControl", spamControl);    	
    }
    
}
