package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSOrTask;

import java.rmi.RemoteException;

/**
 * Server side of an OR task, which the engine starts as soon as one of its predecessors has
 * passed the flow on to it.
 */
public class DralaOrTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSOrTask {

    /**
     * Adds nothing to DralaSynchronousTaskImpl; the OR start rule is in the engine task.
     */
    public DralaOrTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }
}
