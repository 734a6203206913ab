package com.cymelia.docushare.config;

import java.rmi.Remote;

/**
 * Declares a remote interface to get, set and test configuration objects keyed by an id; each
 * method may throw any Exception.
 */
public interface IConfigurable extends Remote
{
	public Object getConfig(Object id) throws Exception;
	public void setConfig(Object id, Object config) throws Exception;
	public boolean testConfig(Object configData, Object credential) throws Exception;
	public boolean canTestConfig(Object credential) throws Exception;
}
