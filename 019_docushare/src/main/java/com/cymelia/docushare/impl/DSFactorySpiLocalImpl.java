/*
 * Serves every createServer request from a single in-process backend, which
 * BackendServerImpl.getInstance supplies when the factory is constructed. The host, port and
 * server ID arguments are ignored, so all three overloads wrap the same backend through
 * DSServerImpl.getDSServer.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;

public class DSFactorySpiLocalImpl implements DSFactory.DSFactorySpi
{
	private BackendServer bserver = null;

	public DSFactorySpiLocalImpl() throws DSException
	{
		bserver = BackendServerImpl.getInstance();
	}

	public synchronized DSServer createServer(String host) throws DSException, DSInvalidLicenseException
	{
		// Passes port 0, which the two-argument overload ignores in any case.
		return createServer(host, 0);
	}

	public synchronized DSServer createServer(String host, int port) throws DSException, DSInvalidLicenseException
	{
		// the local backend server is handed out regardless of host and port
		return DSServerImpl.getDSServer(bserver);
	}

	public synchronized DSServer createServer(DSServerID id) throws DSException, DSInvalidLicenseException
	{
		return DSServerImpl.getDSServer(bserver);
	}
}
