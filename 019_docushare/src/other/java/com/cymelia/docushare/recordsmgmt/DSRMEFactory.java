/*
 * Resolves the record-management server over RMI. A service locator built from empty Properties
 * supplies the address registered under DSServer at index 0, and Naming.lookup returns the remote
 * stub cast to DSRMEServer. Every lookup failure is logged and rethrown as a DSRMEException with
 * code 3703, so callers see one exception type whatever went wrong.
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

/***
 * Factory for creating objects related to the DSC.
 */
public final class DSRMEFactory
{
     /**************************************************************************
     ***************** DSRMEServer-class factory methods ***********************
     **************************************************************************/

    /**
     * Look up the Server-side of the Record Management Extension via RMI.
     */
    public static DSRMEServer createServer()
        throws DSRMEException
    {
        DSRMEServer rc = null;
        String svcName = "";
        try {
            ServiceLocator sl = ConfigLocatorFactory.createServiceLocator(new Properties());
            svcName = sl.getAddress("DSServer", 0);

            // If the bound object is not a DSRMEServer, the cast throws ClassCastException, which
            // falls into the general Exception branch below.
            rc = (DSRMEServer) Naming.lookup(svcName);
        } catch (RemoteException ex) {
            _dscLog.error("DSRMEFactory.createServer: RemoteException thrown while looking up DSRME Server OPS interface");
            throw new DSRMEException(3703, "RemoteException occurred while creating DSRME Server");
        } catch (NotBoundException ex) {
            _dscLog.error("DSRMEFactory.createServer: DSRME Server OPS interface is not bound in RMI");
            throw new DSRMEException(3703, "DSRME Server OPS interface is not bound in RMI");
        } catch (MalformedURLException ex) {
            _dscLog.error("DSRMEFactory.createServer: MalformedURLException thrown while looking up DSRME Server OPS interface");
            throw new DSRMEException(3703, "MalformedURLException occurred while creating DSRME Server");
        } catch (Exception ex) {
            _dscLog.error("DSRMEFactory.createServer: General Exception thrown while creating DSRME Server. Reason: "+ex.getMessage());
            throw new DSRMEException(3703, "Exception occurred while creating DSRME Server");
        }

        // Every failure path above throws, so this line is reached only after a successful lookup
        // and cast.
        return rc;
    }

    /***
     * our facility for logging
     */
    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.recordsmgmt");
}
