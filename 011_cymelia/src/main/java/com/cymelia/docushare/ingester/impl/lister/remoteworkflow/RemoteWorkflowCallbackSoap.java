package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The SOAP port of the remote workflow callback service.
 */
public interface RemoteWorkflowCallbackSoap extends Remote {

    /** Reports the status of an activity; returns whether the service accepted it. */
    public boolean reportStatus(RemoteWorkflowResponseType response) throws RemoteException;
}
