package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSRoutingTask;

import java.rmi.RemoteException;

/**
 * A routing task: one recipient's review, approval, acknowledgement or information task of a
 * document routing. It is an asynchronous task whose callback does the routing work; it ends when
 * the recipient answers (or enough others have).
 */
public class DSRoutingTaskImpl extends DefaultDSAsynchronousTaskImpl implements DSRoutingTask {

    private static final long serialVersionUID = 1L;

    /**
     * Set by setRemoteDSTask, which has to run before any other method here.
     */
    private RemoteDSRoutingTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is a routing task. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The superclass casts the same object to RemoteDefaultDSAsynchronousTask, so the remote
        // task has to be both kinds, or setting it throws ClassCastException.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSRoutingTask) remoteTask;
    }

    public void setType(String type) throws DSException {
        try {
            tTask.setType(type);
        } catch (RemoteException ex) {
            // A failed remote call becomes NETWORK_COMMUNICATION_PROBLEM with the RemoteException
            // as cause; every method below does the same.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getType() throws DSException {
        try {
            return tTask.getType();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setCondition(boolean condition) throws DSException {
        try {
            tTask.setCondition(condition);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public boolean getCondition() throws DSException {
        try {
            return tTask.getCondition();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setRecipient(DSHandle recipient) throws DSException {
        try {
            tTask.setRecipient(recipient);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public DSHandle getRecipient() throws DSException {
        try {
            return tTask.getRecipient();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
}
