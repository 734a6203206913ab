package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;

import java.util.List;
import java.util.Map;

/**
 * This interface describes a DSM Session.
 *
 */
public interface DSMSession {

    // remote access states
    public static final int ANY_STATE = 0;
    /**
     * Access states passed as accessibilityLevel to getFederationMembers; ANY_STATE is zero and
     * ANY_ACCESS is three, so ANY_ACCESS equals ACCESSIBLE and MAPPED_ACCESS combined bit-wise.
     */
    public static final int ACCESSIBLE = 1;
    public static final int MAPPED_ACCESS = 2;
    public static final int ANY_ACCESS = 3;

    // get DSSession for serverID
    public DSSession getSession(DSServerID serverID) throws DSException;

    // get local DSSession
    public DSSession getLocalSession() throws DSException;

    // get DSServer for serverID
    public DSServer getServer(DSServerID serverID) throws DSException;

    // copy hierarchy from one federation member's repository to another (including property bundles)
    // sourceHandle is object on remote server
    // targetHandle is object/folder on local server
    public DSHandle copyTree(DSHandle sourceHandle, DSHandle targetHandle) throws DSException;

    // return serverIDs for all federation members including local
    public DSServerID[] getFederationMembers(int accessibilityLevel, boolean includeForeignResources) throws DSException;
    
    /**
     * Returns the federation servers as plain strings rather than DSServerID values.
     */
    public List<String> getFederationServers() throws DSException;

    // return serverID for moderator
    public DSServerID getModeratorID() throws DSException;

    // return true if this serverID is the Moderator of this DSM's federation
    public boolean isModerator(DSServerID serverID) throws DSException;

    // search all federation members for objects matching query parms
    public DSMSearchMonitor searchBackground(DSQuery query) throws DSException;

    // returns an object containing an int[] of hit counts for each federation member specified in query
    public DSSearchHitCounts searchHitCounts(DSQuery query) throws DSException;

    // return array of all mapped handles to this handle regardless of accessibility
    public DSHandle[] getMappedHandles(DSHandle handle) throws DSException;
    
    // get a DSMAdminSession
    public DSMAdminSession getAdminSession() throws DSException;

    // call on source server (DS1) to map originalUserID (on DS1) to another user on another server (specified as parameter)
    // user on other server will be searched for using property values
    public void mapTo(DSServerID targetServerID, String className, String propertyName, String propertyValue) throws DSException;

    // callable only by non-admin users.  Invokes unmapFrom on remote handle associated with local handle
    public void unmapFrom(DSHandle handle) throws DSException;
    
    // return an iterator on all users in the specified server that can be mapped to
    public DSUserIdentityIterator getMappableUsers(DSServerID serverID) throws DSException;
    
    // return an iterator on all users in the specified server that can be mapped to
    public DSUserIdentityIterator getMappableUsers(DSServerID serverID, Map identityInfo) throws DSException;
    
    // return the contact information of the admin on the server
    public DSUserIdentityItem getAdminContact(DSServerID serverID) throws DSException;
    
    // returns an object containing all of the ClassName and PropName translations 
    // associated with a ClientID (federation member)
    // The invoking server constructs a DSMapping from a local ClassName and Property
    // and gets a non-null value back, or, from a remote ClassName and Property
    // and getting a non-null value back, from which the local ClassName and Property
    // can be built - these members form an accessible mapping pair
    public DSPropertyMappings getPropertyMappings(String forClientID) throws DSException; 
    
    // pares down a common set of these properties to the central list
    public DSPropDesc[] getCommonMappedProperties(String[] clientIDs) throws DSException;
    
    // returns an array of all classes this session is capable of supplying mappings for all its
    // locally administered sites 
    public DSSiteType[] getSiteTypes();
    
    // gets all members supplied by this site
    public DSSiteInfo[] getAllFederationMembers() throws DSException;
    
    /**
     * Looks up one site by its server ID string, the same form returned by
     * DSSiteInfo.getServerIDString.
     */
    public DSSiteInfo getSiteInfo(String serverId) throws DSException;
    
    // MUST be called by a using client to release the session
    public void close() throws DSException;
}
