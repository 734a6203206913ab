/*
 * Creates DSServer client objects by looking up a BackendServer stub in an RMI registry and
 * wrapping it with DSServerImpl.getDSServer. The three createServer overloads differ only in how
 * they build the lookup name: taken as given, assembled from host and port, or derived from a
 * server ID. All of them go through lookupGivenRMIName and turn any failure into a DSException
 * with UNSPECIFIED_DSSERVER_PROBLEM. Each overload is synchronized on the factory instance.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.client.DSServerImpl;

import java.rmi.Naming;

public class DSFactorySpiImpl implements DSFactory.DSFactorySpi
{
	public DSFactorySpiImpl()
	{
	}

	public synchronized DSServer createServer(String rmiLookupName) throws DSException, DSInvalidLicenseException
	{
		try
		{
			return lookupGivenRMIName(rmiLookupName);
		}
		catch (Exception e)
		{
			// Every lookup or cast failure becomes UNSPECIFIED_DSSERVER_PROBLEM, with the cause kept.
			throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e.getMessage(), e);
		}
	}

	public synchronized DSServer createServer(String rmiHostForServer, int rmiRegistryPort) throws DSException,
			DSInvalidLicenseException
	{
		// This check sits outside the try block, so a null host surfaces as a NullPointerException
		// rather than being wrapped in a DSException.
		if (rmiHostForServer == null)
		{
			throw new NullPointerException();
		}
		try
		{
			// For host "docs" and port 1099, the name becomes "//docs:1099/DocuShare." followed by
			// the first entry of ServiceLocator.TYPES.
			String rmiName = "//" + rmiHostForServer + ":" + Integer.toString(rmiRegistryPort) + "/" + "DocuShare." + ServiceLocator.TYPES[0];
			return lookupGivenRMIName(rmiName);
		}
		catch (Exception e)
		{
			throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e.getMessage(), e);
		}
	}

	public synchronized DSServer createServer(DSServerID serverIDForBackend) throws DSException,
			DSInvalidLicenseException
	{
		if (serverIDForBackend == null)
		{
			throw new NullPointerException();
		}
		try
		{
			// server IDs have the form hostname:portNumber
			String id = serverIDForBackend.toString();
			// An ID without a colon, such as "docs", becomes "docs:1099" before the name is built.
			if (id.indexOf(":") == -1)
			{
				id += ":1099"; //append the default value for the RMI registry port, if necessary
			}
			String rmiName = "//" + id + "/" + "DocuShare." + ServiceLocator.TYPES[0];
			return lookupGivenRMIName(rmiName);
		}
		catch (Exception e)
		{
			throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e.getMessage(), e);
		}
	}

	private DSServer lookupGivenRMIName(String rmiName) throws Exception
	{
		// If the bound object is not a BackendServer, the cast throws ClassCastException, which
		// the callers wrap like any other lookup failure.
		BackendServer bserver = (BackendServer) Naming.lookup(rmiName);
		return DSServerImpl.getDSServer(bserver);
	}
}
