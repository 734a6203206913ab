/*
 * RMI view of a workflow chain task, built on RemoteDSAsynchronousTask. It names a target
 * workflow, settable either as a DSWorkflow or by DSWorkflowID, and carries a blocking flag.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the workflow chain task (served by DralaWorkflowChainTaskImpl).
 */
public interface RemoteDSWorkflowChainTask
    extends RemoteDSAsynchronousTask {

    public DSWorkflow getTargetWorkflow()
        throws DSException, RemoteException;

    public DSWorkflowID getTargetWorkflowId()
        throws DSException, RemoteException;

    public boolean isBlocking()
        throws DSException, RemoteException;

    public void setBlocking(boolean blocking)
        throws DSException, RemoteException;

    /**
     * Two setters reach the same target, one with the workflow object and one with its ID. This
     * interface does not say which wins when both are called.
     */
    public void setTargetWorkflow(DSWorkflow workflow)
        throws DSException, RemoteException;

    public void setTargetWorkflowId(DSWorkflowID workflowId)
        throws DSException, RemoteException;
}
