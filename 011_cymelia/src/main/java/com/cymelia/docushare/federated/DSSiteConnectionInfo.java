/*
 * Common view of a site's connection details: its site type and server ID string.
 */
package com.cymelia.docushare.federated;

public interface DSSiteConnectionInfo {

	public DSSiteType getSiteType();
	public String getServerIDString();
	public String toString();
	
}
