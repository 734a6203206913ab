package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;

/**
 * Superinterface for background tasks in a federation. The task status is retrieved from the monitor, either
 * globally or per server.
 *
 * <p>
 * Tasks may be cancelled for single servers or all servers, and their exceptions, if any, retrieved.
 *
 * @see DSMSession#searchBackground
 */
public interface DSBackgroundMonitor
{

	/**
	 * Get the serverIDs currently being tracked.
	 **/
	public DSServerID[] getServerIDs();

	/**
	 * Returns true while the background task is still in progress.
	 **/
	public boolean inProgress();

	/**
	 * Cancel the task on one server.
	 **/
	public void cancel(DSServerID serverID);

	/**
	 * Cancel the task on all servers.
	 **/
	public void cancel();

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
