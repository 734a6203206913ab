/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The exported engine and its exported managers.
 */
class RemoteEngineImpl extends UnicastRemoteObject implements RemoteEngine {

    private static final long serialVersionUID = 1L;

    static final class ResourceManagerImpl extends UnicastRemoteObject implements RemoteResourceManager {
        private static final long serialVersionUID = 1L;

        ResourceManagerImpl() throws RemoteException {
            super();
        }
    }

    static final class WorkflowManagerImpl extends UnicastRemoteObject implements RemoteWorkflowManager {
        private static final long serialVersionUID = 1L;

        WorkflowManagerImpl() throws RemoteException {
            super();
        }
    }

    private final RemoteResourceManager resourceManager = new ResourceManagerImpl();
    private final RemoteWorkflowManager workflowManager = new WorkflowManagerImpl();

    RemoteEngineImpl() throws RemoteException {
        super();
    }

    public RemoteResourceManager getResourceManager() {
        return resourceManager;
    }

    public RemoteWorkflowManager getWorkflowManager() {
        return workflowManager;
    }
}
