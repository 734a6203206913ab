package com.cymelia.docushare;

import com.cymelia.docushare.object.DSGroup;

/**
 * A user or a group: an object that can be granted permissions, belong to
 * groups and receive subscriptions.
 */
public interface DSPrincipal extends DSObject {

    public String getName();

    public boolean isMemberOf(DSGroup group)
        throws DSException, DSAuthorizationException;

    /**
     * Gives the count without fetching the groups.
     */
    public int getGroupCount()
        throws DSException, DSAuthorizationException;

    /**
     * Only the properties in selectList are filled in on each group.
     */
    public DSObjectIterator getGroups(DSSelectSet selectList)
        throws DSException, DSAuthorizationException;

    public int getSubscriptionReceivedCount()
        throws DSException, DSAuthorizationException;

    /**
     * Only the properties in selectList are filled in on each subscription.
     */
    public DSObjectIterator subscriptionsReceived(DSSelectSet selectList)
        throws DSException, DSAuthorizationException;
}
