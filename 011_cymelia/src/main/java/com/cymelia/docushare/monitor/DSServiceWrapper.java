/*
 * Every DSService call (starting, stopping, pausing, killing, status queries, state changes,
 * config updates, credential lookup, restart notices) is passed with its password and arguments,
 * unchanged, to one wrapped service. The wrapper keeps no state besides that single final
 * reference and adds no checks, so return values and exceptions, including MonitorException and
 * DSException, are exactly those of the wrapped service.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Wraps DSService implementors and forces an RMI export of the wrapper,
 * delegating every call to the wrapped service.
 */
public class DSServiceWrapper implements DSService
{
	/**
	 * Assigned once in the public constructor without a null check; a null here surfaces as a
	 * NullPointerException on the first delegated call.
	 */
	private final DSService wrappedService;

	/**
	 * Not reachable from outside the class and leaves the delegate null.
	 */
	private DSServiceWrapper()
	{
		super();
		this.wrappedService = null;
	}
	
	public DSServiceWrapper(DSService wrappedService)
	{
		this.wrappedService = wrappedService;
		
		try
		{
			// Exporting this object rather than the wrapped one makes the wrapper the remote
			// endpoint, on an anonymous port.
			UnicastRemoteObject.exportObject(this);
		}
		catch (RemoteException re)
		{
			// Export failure becomes an unchecked exception whose message includes the wrapped
			// service's toString, so construction never yields an unexported wrapper.
			throw new RuntimeException("Could not wrap: " + wrappedService, re);
		}
	}

	public boolean startService(String sPassword, ServiceStatus ssStartState)
			throws RemoteException, DSException, MonitorException
	{
		return wrappedService.startService(sPassword, ssStartState);
	}

	/**
	 * Same as the two-argument overload, but also forwards the caller's DSCredential.
	 */
	public boolean startService(String sPassword, ServiceStatus ssStartState,
			DSCredential dsCredential) throws RemoteException, DSException,
			MonitorException
	{
		return wrappedService.startService(sPassword, ssStartState, dsCredential);
	}

	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState,
			String sPreviousConfigDir) throws RemoteException, DSException,
			MonitorException
	{
		return wrappedService.updateConfig(sPassword, ssServiceState, sPreviousConfigDir);
	}

	public boolean stopService(String sPassword) throws RemoteException,
			DSException, MonitorException
	{
		return wrappedService.stopService(sPassword);
	}

	/**
	 * Unlike stopService, no success flag is returned; failure shows only as a thrown exception.
	 */
	public void killService(String sPassword) throws RemoteException,
			DSException, MonitorException
	{
		wrappedService.killService(sPassword);
	}

	public boolean pauseService(String sPassword) throws RemoteException,
			DSException, MonitorException
	{
		return wrappedService.pauseService(sPassword);
	}

	public ServiceStatus statusService(String sPassword)
			throws RemoteException, DSException, MonitorException
	{
		return wrappedService.statusService(sPassword);
	}

	public boolean canPause(String sPassword) throws RemoteException,
			DSException, MonitorException
	{
		return wrappedService.canPause(sPassword);
	}

	public boolean changeState(String sPassword, ServiceStatus ssNewState)
			throws RemoteException, DSException, MonitorException
	{
		return wrappedService.changeState(sPassword, ssNewState);
	}

	public DSCredential getCredential(String sPassword) throws RemoteException,
			DSException, MonitorException
	{
		return wrappedService.getCredential(sPassword);
	}

	public boolean serviceRestarted(String sPassword, String sServiceName)
			throws RemoteException, DSException, MonitorException
	{
		return wrappedService.serviceRestarted(sPassword, sServiceName);
	}
}
