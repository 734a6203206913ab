/*
 * Makes an IConfigurable reachable over RMI by exporting this wrapper when it is constructed, so
 * remote callers go through it. Each of the four config methods passes its arguments unchanged to
 * the wrapped instance and returns that instance's result or throws its exception.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ConfigurableWrapper implements IConfigurable
{
	private final IConfigurable wrappedConfigurable;

	/**
	 * Only callable from inside the class; it leaves the delegate null.
	 */
	private ConfigurableWrapper()
	{
		super();
		this.wrappedConfigurable = null;
	}
	
	public ConfigurableWrapper(IConfigurable wrappedConfigurable)
	{
		this.wrappedConfigurable = wrappedConfigurable;

		try
        {
            // The export uses an anonymous port and happens before the constructor returns, so a
            // constructed wrapper is already remotely callable.
            UnicastRemoteObject.exportObject(this);
        }
        catch (RemoteException re)
        {
            // The checked RemoteException is rethrown unchecked, so callers need no throws clause;
            // the message uses the wrapped object's toString.
            throw new RuntimeException("Could not wrap: " + wrappedConfigurable, re);
        }
	}

	public Object getConfig(Object credential) throws Exception
	{
		return wrappedConfigurable.getConfig(credential);
	}

	public void setConfig(Object configData, Object credential) throws Exception
	{
		wrappedConfigurable.setConfig(configData, credential);
	}

	public boolean testConfig(Object configData, Object credential)
			throws Exception
	{
		return wrappedConfigurable.testConfig(configData, credential);
	}

	public boolean canTestConfig(Object credential) throws Exception
	{
		return wrappedConfigurable.canTestConfig(credential);
	}
}
