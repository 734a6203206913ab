/*
 * An identity mapping between local and remote names: each method returns the name it was given,
 * unchanged, and the property lookups ignore the class name argument.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.federated.DSPropertyMappings;

import java.io.Serializable;

public class DSLocalPropertyMappingImpl implements DSPropertyMappings, Serializable {
	
	public DSLocalPropertyMappingImpl() {
	}

	public String getLocalClassName(String remoteSiteClassName) {
		return remoteSiteClassName;
	}

	public String getLocalPropertyName(String remoteSiteClassName,
			String remotePropertyName) {
		return remotePropertyName;
	}

	public String getRemoteClassName(String localSiteClassName) {
		return localSiteClassName;
	}

	public String getRemotePropertyName(String localSiteClassName,
			String localPropertyName) {
		return localPropertyName;
	}

}
