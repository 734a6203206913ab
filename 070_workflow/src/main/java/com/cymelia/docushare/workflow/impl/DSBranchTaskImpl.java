package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSBranchCallback;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * A branch task: performing it asks the DSBranchCallback named by setDSBranchCallback to evaluate
 * the task and keeps the answer as its condition variable; the flow then goes on to the true
 * target when it holds, else to the false target.
 */
public class DSBranchTaskImpl extends DSSynchronousTaskImpl implements DSBranchTask {

    private static final long serialVersionUID = 1L;

    /**
     * Set by setRemoteDSTask, which has to run before any other method here.
     */
    private RemoteDSBranchTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is a branch task. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The superclass gets the remote task first, so it keeps it even when the cast below
        // fails.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSBranchTask) remoteTask;
    }

    public boolean getConditionVariable() throws DSException {
        try {
            return tTask.getConditionVariable();
        } catch (RemoteException ex) {
            // A failed remote call becomes NETWORK_COMMUNICATION_PROBLEM with the RemoteException
            // as cause; every method below does the same.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setConditionVariable(boolean b) throws DSException {
        try {
            tTask.setConditionVariable(b);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getDSBranchCallback() throws DSException {
        try {
            return tTask.getDSBranchCallback();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setDSBranchCallback(String callback) throws DSException {
        try {
            tTask.setDSBranchCallback(callback);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public DSTaskID getTrueTargetId() throws DSException {
        try {
            return tTask.getTrueTargetId();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setTrueTargetId(DSTaskID id) throws DSException {
        try {
            tTask.setTrueTargetId(id);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public DSTaskID getFalseTargetId() throws DSException {
        try {
            return tTask.getFalseTargetId();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setFalseTargetId(DSTaskID id) throws DSException {
        try {
            tTask.setFalseTargetId(id);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Evaluates the branch callback, when one is named, and keeps its answer as the condition
     * variable; without a callback the condition variable stays as it was set.
     */
    public void perform() throws DSException {
        String className = getDSBranchCallback();
        // A null or blank name keeps the condition variable as it was set before, and the flow
        // follows that value.
        if (className == null || className.trim().length() == 0) {
            return;
        }
        DSBranchCallback callback;
        try {
            // The name is trimmed first; a new instance is made on every perform and needs a
            // public no-argument constructor. Failing to load, construct or cast becomes a
            // DSException.
            callback = (DSBranchCallback) Class.forName(className.trim()).newInstance();
        } catch (Exception ex) {
            throw new DSException("Cannot create branch callback " + className, ex);
        }
        // Writing the answer back is a remote call of its own; if it fails, the callback has
        // already run but the condition variable is unchanged.
        setConditionVariable(callback.evaluate(this));
    }
}
