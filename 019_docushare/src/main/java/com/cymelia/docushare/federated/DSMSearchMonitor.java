package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServerID;

/**
 * Monitors a federated query while it is running.
 * <p>
 * The query status and results are retrieved from the monitor, either globally or from individual servers.
 * <p>
 * To cancel a search, use the <code>cancel()</code> methods defined in <code>DSBackgroundMonitor</code>.
 *
 * @see DSMSession#searchBackground
 */
public interface DSMSearchMonitor extends DSBackgroundMonitor
{

	/**
	 * Get a DSResultIterator for only those results returned by a particular server.
	 **/
	public DSResultIterator searchIterator(DSServerID serverID) throws DSException;
}
