/*
 * Stand-in for com.zalbetra.workflow.RemoteWorkflowListenerProxy, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Lets the engine call a listener that lives in another process. The proxy is serializable and
 * holds an exported remote reference to the listener.
 */
public class RemoteWorkflowListenerProxy implements WorkflowListener, Serializable {

    private static final long serialVersionUID = 1L;

    /** The remote side of a listener. */
    public interface RemoteListener extends Remote {
        void inform(WorkflowEvent event) throws RemoteException;
    }

    private static final class Exported extends UnicastRemoteObject implements RemoteListener {
        private static final long serialVersionUID = 1L;
        private final transient WorkflowListener listener;

        Exported(WorkflowListener listener) throws RemoteException {
            super();
            this.listener = listener;
        }

        public void inform(WorkflowEvent event) {
            listener.inform(event);
        }
    }

    private final RemoteListener remote;

    private RemoteWorkflowListenerProxy(RemoteListener remote) {
        this.remote = remote;
    }

    public static WorkflowListener getProxy(WorkflowListener listener) throws RemoteException {
        return new RemoteWorkflowListenerProxy(new Exported(listener));
    }

    public void inform(WorkflowEvent event) {
        try {
            remote.inform(event);
        } catch (RemoteException ex) {
            throw new WorkflowRuntimeException("Listener unreachable", ex);
        }
    }
}
