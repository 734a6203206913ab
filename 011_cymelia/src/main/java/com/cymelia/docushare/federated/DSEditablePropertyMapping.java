package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;

/**
 * 
 * This object lets the client change the configured property mappings.
 *
 */
public interface DSEditablePropertyMapping extends DSPropertyMappings {

	/**
	 * What is this local classname known as on the remote side?
	 */
	public String getRemoteClassName(String localClass);
	/**
	 * What is this classname known as on the local side?
	 */
	public String getLocalClassName(String remoteClass);
	/**
	 * Given this remote  class and property name, 
	 * what is its local name we are mapped to?
	 */
	public String getLocalPropertyName(String remoteClass,String remotePropertyName);
	/**
	 * Given this local class and property name, 
	 * what is its remote name we are mapped to?
	 */
	public String getRemotePropertyName(String remoteClass,String localPropertyName);
	/**
	 * remove this mapping between this local property and its remote counter part
	 */
	public void removePropertyMapping(String localClass,String localPropertyName);
	/**
	 * add this mapping between this local property and its remote counter part.
	 */
	public void addMapping(String localClass,String localPropertyName,String remoteClass,String remotePropertyName) throws DSException;
	 

}
