package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;

/**
 * Per-server hit counts for a federated query.
 *
 * @see DSMSession#searchHitCounts
 */
public interface DSSearchHitCounts
{

	/**
	 * Get total number of hits for entire federation.
	 **/
	public int getTotalHits();

	/**
	 * Get the serverIDs for all servers on which the federated searchHitCounts
	 * was done.
	 **/
	public DSServerID[] getServerIDs();

	/**
	 * Get hit count for a particular server in the federation.
	 **/
	public int getHitCount(DSServerID serverID);

	/**
	 * Get number of exceptions thus far.
	 **/
	public int getExceptionCount();

	/**
	 * Get exception for a server.
	 **/
	public DSException getException(DSServerID serverID);

	/**
	 * Get exceptions for all servers.
	 **/
	public DSException[] getExceptions();

}
