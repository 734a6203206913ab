package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSSynchronousTask;

import java.rmi.RemoteException;

/**
 * Server side of a synchronous task, one the engine ends as soon as it has been performed.
 */
public class DralaSynchronousTaskImpl extends DralaTaskImpl implements RemoteDSSynchronousTask {

    /**
     * Public (int, int) constructor is required, as RemoteUtility uses this class as the fallback
     * server for synchronous tasks.
     */
    public DralaSynchronousTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }
}
