/*
 * Looks up the remote DSRMEServer over RMI. An empty Properties builds a service locator, the
 * locator supplies the address registered for "DSServer", and Naming.lookup resolves that address
 * to the stub, which is cast to DSRMEServer. Each failure is logged and rethrown as a
 * DSRMEException with the same code 3703, so callers only ever catch one exception type and the
 * specific cause is only visible in the log text.
 */
package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSLogger;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The DSRMEFactory class is used to create a DocuShare Records Management
 * Extension (DSRME) server.
 *
 */

public final class DSRMEFactory
{
  /**
   * Shared static logger named after the package; each failure branch writes its message here
   * before throwing.
   */
  private static DSLogger _dscLog = (DSLogger)
    DSLogger.getInstance("com.cymelia.docushare.recordsmgmt");

  /**
   * Creates a DSRMEServer instance.
   *
   * @return Server instance
   * @throws DSRMEException
   */
  public static DSRMEServer createServer() throws DSRMEException
  {
    DSRMEServer svc = null;

    try {
      // Get the RMI name of the DSRMEServer.

      ServiceLocator sl = ConfigLocatorFactory.createServiceLocator(
        new Properties());
      // Index 0 asks for the first address registered under "DSServer"; that string is passed
      // unchanged to Naming.lookup as the RMI name.
      String svcName = sl.getAddress("DSServer", 0);

      //make a connection to the remote service

      svc = (DSRMEServer) Naming.lookup(svcName);
    }
    catch(RemoteException e)
    {
      _dscLog.error("DSRMEFactory.createServer: RemoteException thrown while "
        + "looking up DSRME Server OPS interface");
      throw new DSRMEException(3703, "RemoteException " +
                                 "occurred while creating DSRME Server");
    }
    catch(NotBoundException e)
    {
      _dscLog.error("DSRMEFactory.createServer: DSRME Server OPS interface is " +
        "not bound in RMI");
      throw new DSRMEException(3703, "DSRME Server OPS " +
                                 "interface is not bound in RMI");
    }
    catch(MalformedURLException e)
    {
      _dscLog.error("DSRMEFactory.createServer: MalformedURLException thrown " +
        "while looking up DSRME Server OPS interface");
      throw new DSRMEException(3703, "MalformedURLException " +
                                 "occurred while creating DSRME Server");
    }
    catch(java.lang.Exception e)
    {
      // Catches everything the earlier handlers do not, including a ClassCastException if the
      // bound object is not a DSRMEServer, and reports it with the same code 3703.
      _dscLog.error("DSRMEFactory.createServer: General Exception thrown " +
        "while creating DSRME Server. Reason: " + e.getMessage());
      throw new DSRMEException(3703, "Exception "+
        "occurred while creating DSRME Server");
    }

    return svc;
  }
}
