/*
 * Stand-in for com.zalbetra.workflow.RemoteEngine, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The engine as published in an RMI registry, with its resource and workflow managers.
 */
public interface RemoteEngine extends Remote {

    RemoteResourceManager getResourceManager() throws RemoteException;

    RemoteWorkflowManager getWorkflowManager() throws RemoteException;
}
