package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;

import java.util.Map;

/**
 * A view onto a federation of servers, from which searches may be run and sessions on member servers obtained.
 *
 * @see DSMAdminSession
 */
public interface DSMSession
{

	/**
	 * Get a session on a server of this federation.
	 **/
	public DSSession getSession(DSServerID targetServerID) throws DSException;

	/**
	 * Get a session on the local server associated with this MSession.
	 **/
	public DSSession getLocalSession() throws DSException;

	/**
	 * Get a server of this federation.
	 **/
	public DSServer getServer(DSServerID targetServerID) throws DSException;

	/* Member states for getFederationMembers. */
	public static final int ANY_STATE = 0;
	/**
	 * These values are passed as the state argument of getFederationMembers, alongside ANY_STATE
	 * (0).
	 */
	public static final int ACCESSIBLE = 1;
	public static final int MAPPED_ACCESS = 2;
	/**
	 * ANY_ACCESS is 3, which equals ACCESSIBLE | MAPPED_ACCESS, so the values can be read as bit
	 * flags; keep them powers of two if more are added.
	 */
	public static final int ANY_ACCESS = 3;

	/**
	 * Get the serverIDs of federation members in a specified state.
	 *
	 * @param state
	 *            One of ANY_STATE, ACCESSIBLE, MAPPED_ACCESS, ANY_ACCESS.
	 **/
	public DSServerID[] getFederationMembers(int state, boolean localMappedUserCount) throws DSException;

	/**
	 * Get the ID of the moderator of this federation.
	 **/
	public DSServerID getModeratorID() throws DSException;

	/**
	 * Returns true if serverID is the moderator of this federation.
	 **/
	public boolean isModerator(DSServerID serverID) throws DSException;

	/**
	 * Run a background search in the federation with the supplied query. The result iterators and status of the
	 * federated search are obtained from the returned monitor.
	 **/
	public DSMSearchMonitor searchBackground(DSQuery query) throws DSException;

	/**
	 * Count the hits of the supplied query on the servers of the federation.
	 **/
	public DSSearchHitCounts searchHitCounts(DSQuery query) throws DSException;

	/**
	 * Get the users mapped to from the given user.
	 **/
	public DSHandle[] getMappedHandles(DSHandle handle) throws DSException;

	/**
	 * Returns an administration session associated with this server.
	 **/
	public DSMAdminSession getAdminSession() throws DSException;

	/**
	 * Map the current user to a user with the given <code>username, password</code> and <code>domain</code> on the
	 * specified server.
	 **/
	public void mapTo(DSServerID serverID, String username, String password, String domainName) throws DSException;

	/**
	 * Remove an existing mapping of the current user.
	 **/
	public void unmapFrom(DSHandle targetUser) throws DSException;

	/**
	 * Get all users on a specified server that can be mapped to.
	 **/
	public DSUserIdentityIterator getMappableUsers(DSServerID serverID) throws DSException;

	/**
	 * Get the mappable users on the specified server, constrained by the given map.
	 **/
	public DSUserIdentityIterator getMappableUsers(DSServerID serverID, Map domainNameConstraint) throws DSException;

	/**
	 * Get the admin contact of the specified server.
	 **/
	public DSUserIdentityItem getAdminContact(DSServerID serverID) throws DSException;

	/**
	 * Close this session.
	 **/
	public void close() throws DSException;
}
