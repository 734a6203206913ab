package com.zalbetra.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): the
 * engine as published in an RMI registry, with its resource and workflow managers.
 */
public interface RemoteEngine extends Remote {

    RemoteResourceManager getResourceManager() throws RemoteException;

    RemoteWorkflowManager getWorkflowManager() throws RemoteException;
}
