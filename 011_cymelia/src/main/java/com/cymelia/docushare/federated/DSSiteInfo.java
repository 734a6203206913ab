/*
 * Value object that bundles a site's type, display name, server ID string and connection details;
 * it has no setters. It is the form in which federation members are added with
 * addForeignMemberSite and listed by getAllFederationMembers.
 */
package com.cymelia.docushare.federated;

import java.io.Serializable;

public final class DSSiteInfo implements Serializable {

	private DSSiteType siteType;
	private String friendlyName;
	private String serverIDString;
	private DSSiteConnectionInfo connectionInfo;

	/**
	 * Stores the arguments as given, without checking them against connectionInfo's own type or
	 * ID.
	 */
	public DSSiteInfo( DSSiteType siteType, String friendlyName, String serverIDString, DSSiteConnectionInfo connectionInfo ) {

		this.siteType = siteType;
		this.friendlyName = friendlyName; 
		this.serverIDString = serverIDString; 
		this.connectionInfo = connectionInfo;
	}
	
	public DSSiteType getSiteType() {
		return siteType;
	}
	
	public String getFriendlyName() {
		return friendlyName;
	}
	
	public String getServerIDString() {
		return serverIDString;
	}
	
	public DSSiteConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	
}
