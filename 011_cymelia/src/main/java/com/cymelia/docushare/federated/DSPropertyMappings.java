package com.cymelia.docushare.federated;

/**
 * This interface lets the client discover what local properties on the local server map to remote properties
 * on a remote specified by an original remote or local class and property name. 
 *
 */
public interface DSPropertyMappings {

	/**
	 * What is this local classname known as on the remote side?
	 */
	public String getRemoteClassName(String localClass);
	/**
	 * What is this remote classname known as on the local side?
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

}
