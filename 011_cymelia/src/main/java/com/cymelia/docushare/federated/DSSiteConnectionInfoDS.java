/*
 * Connection details for a site of the first DSSiteType, identified only by a DSServerID built
 * from the given string; getServerIDString and toString both return that ID's string form.
 */
package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSServerID;

import java.io.Serializable;

public class DSSiteConnectionInfoDS implements Serializable, DSSiteConnectionInfo {

	private DSServerID serverID;
	
	public DSSiteConnectionInfoDS(String serverID) {
		this.serverID = new DSServerID(serverID);
	}

	public String getServerIDString() {
		return serverID.toString();
	}
	
	public DSServerID getServerID() {
		return serverID;
	}
	
	public DSSiteType getSiteType() {
		return DSSiteType.DocuShare;
	}
	
	public String toString() {
		return serverID.toString();
	}
}
