package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSAsynchronousTask;

import java.rmi.RemoteException;

/**
 * Server side of an asynchronous task, one that stays active until it is set done.
 */
public class DralaAsynchronousTaskImpl extends DralaTaskImpl implements RemoteDSAsynchronousTask {

    /**
     * Adds nothing to DralaTaskImpl beyond implementing RemoteDSAsynchronousTask.
     */
    public DralaAsynchronousTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }
}
