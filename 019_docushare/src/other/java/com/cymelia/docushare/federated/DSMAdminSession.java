package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * A DSMAdminSession can create, control, and dismantle a federation.
 *
 * <p>
 * A DSMAdminSession may be obtained by a call to
 * <code>DSMSession.getAdminSession</code>.
 *
 * @see DSMSession
 */
public interface DSMAdminSession extends DSMSession
{

	/**
	 * Create a federation managed by the local server.
	 **/
	public void createFederation() throws DSException, DSAdminPrivilegeException;

	/**
	 * Delete the federation of the local server.
	 **/
	public void deleteFederation() throws DSException, DSAdminPrivilegeException;

	/**
	 * Map a user on the local server to a user on a remote server.
	 *
	 * <p>
	 * <code>serverID</code> is the ID of the server on which <code>remoteUser</code> resides.
	 *
	 * @see #unmapUserFrom
	 **/
	public void mapUserTo(DSHandle localUser, DSHandle remoteUser, DSServerID serverID) throws DSException,
			DSAdminPrivilegeException;

	/**
	 * Remove a user mapping from the local user to a specified remote user.
	 *
	 * @see #mapUserTo
	 **/
	public void unmapUserFrom(DSHandle localUser, DSHandle remoteUser, DSServerID serverID) throws DSException,
			DSAdminPrivilegeException;

	/**
	 * Enable the specified server to join the local Federation.
	 **/
	public void enableJoinFederation(DSServerID serverID, String comments) throws DSException,
			DSAdminPrivilegeException;

	/**
	 * Get a list of all servers that have asked to join this federation.
	 **/
	public DSServerID[] getApplicants() throws DSException, DSAdminPrivilegeException;

	/**
	 * Remove a server that has requested to join this federation.
	 *
	 * @see #enableJoinFederation
	 **/
	public void removeApplicant(DSServerID serverID) throws DSException, DSAdminPrivilegeException;

	/**
	 * Join a remote federation by contacting its moderator on another server.
	 **/
	public void joinFederation(DSServerID serverID, String comments) throws DSException, DSAdminPrivilegeException;

	/**
	 * Leave the current federation.
	 *
	 * @see #joinFederation(DSServerID, String)
	 **/
	public void leaveFederation() throws DSException, DSAdminPrivilegeException;

	/**
	 * Remove a server from the federation.
	 **/
	public void removeFederationMember(DSServerID serverID) throws DSException, DSAdminPrivilegeException;
}
