package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Starts a routing workflow in the web UI's process over RMI (exported there as "AmberUtilAPI").
 */
public interface RemoteDSRouting extends Remote {

    /**
     * Starts the routing workflow of that id; false when it could not be started.
     */
    public boolean startJobServer(int workflowID) throws RemoteException, DSException;
}
