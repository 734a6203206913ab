package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;

/**
 * The DSFactory Implementation for the in-process version of the service provider interface (SPI).
 * Uses the local backend server instance.
 * 
 * @see com.cymelia.docushare.DSFactory
 * @see com.cymelia.docushare.DSFactory.DSFactorySpi
 */
public class DSFactorySpiLocalImpl implements DSFactory.DSFactorySpi
{   
  /**
   * One backend instance fetched at construction and shared by every server this factory creates.
   */
  private BackendServer bserver = null;

  /**
   * Binds to the in-process backend immediately. A failure there surfaces as DSException from the
   * constructor, not from createServer.
   */
  public DSFactorySpiLocalImpl() throws DSException{ 
      // Taken from the singleton accessor, so every local factory uses the same backend.
      bserver = BackendServerImpl.getInstance();
  }

    /**
     * Creates a new Server object. The host is not used.
     *
     * @param host not used
     * @return A new DSServer object.
     * @exception com.cymelia.docushare.DSException if an exception ocurred while creating the Server object
     * @throws DSInvalidLicenseException declared by DSFactorySpi
     */
    public synchronized DSServer createServer(String host)
      throws DSException, DSInvalidLicenseException
	{
        // Host and port are ignored here. Delegating keeps both overloads returning the same kind
        // of result.
        return createServer(host, 0);
    }	

    /**
     * Creates a new Server object. The host and port are not used.
     *
     * @return A new DSServer object.
     * @exception com.cymelia.docushare.DSException if an exception ocurred while creating the Server object
     * @throws DSInvalidLicenseException declared by DSFactorySpi
    */
    public synchronized DSServer createServer(String host, int port)
      throws DSException, DSInvalidLicenseException
	{
	     // No lookup and no address. Every call wraps the same local backend.
	     return DSServerImpl.getDSServer(bserver);
	}	
}
