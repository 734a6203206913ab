/*
 * Serializable snapshot of one service's name and its service and system states, fixed at
 * construction since it has no setters.
 */
package com.cymelia.docushare.monitor;

import java.io.Serializable;

public class ServiceStatus implements Serializable
{
	private String _sServiceName = null;
	private String _sServiceClass = null;
	/**
	 * These "Unknown" defaults are always overwritten by the constructor, even when it is given
	 * null.
	 */
	private String _sServiceState = "Unknown";
	private String _sServiceSystemState = "Unknown";

	public ServiceStatus (String sServiceName, String sServiceState, String sServiceSystemState)
	{
		_sServiceName = sServiceName;
		_sServiceState = sServiceState;
		_sServiceSystemState = sServiceSystemState;
	}

	public String getServiceName ()
	{
		return _sServiceName;
	}

	public String getServiceState ()
	{
		return _sServiceState;
	}

	public String getServiceSystemState ()
	{
		return _sServiceSystemState;
	}

}
