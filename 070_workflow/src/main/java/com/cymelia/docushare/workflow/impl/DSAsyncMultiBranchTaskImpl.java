/*
 * Client-side wrapper of an asynchronous multi-branch workflow task that forwards every branch
 * call to its remote task. setRemoteDSTask must run first: it stores the remote task in the base
 * class and, cast to the multi-branch type, in tTask, which the other methods use. Each forwarding
 * method turns a RemoteException into a DSException with NETWORK_COMMUNICATION_PROBLEM, so callers
 * handle one exception type. perform builds the named callback and hands it this wrapper.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSMultiBranchCallback;
import com.cymelia.docushare.workflow.DSAsyncMultiBranchTask;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * An asynchronous multi-branch task: performing it asks the DSMultiBranchCallback named by
 * setDSMultiBranchCallback to evaluate the task, which selects one of the branch options; the flow
 * then goes on to the selected option only.
 * The task stays active until it is set done (the callback may do so).
 */
public class DSAsyncMultiBranchTaskImpl extends DSAsynchronousTaskImpl implements DSAsyncMultiBranchTask {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setRemoteDSTask runs; any branch method called before then fails with
     * NullPointerException rather than DSException.
     */
    private RemoteDSAsyncMultiBranchTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is a multi-branch one. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The base class gets the remote task first, so the generic task calls reach the same
        // object as the branch calls made through tTask.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSAsyncMultiBranchTask) remoteTask;
    }

    public void setDSMultiBranchCallback(String callbackClass) throws DSException {
        try {
            // The class name is only stored on the remote side here; it is not loaded or checked
            // until perform runs.
            tTask.setDSMultiBranchCallback(callbackClass);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getDSMultiBranchCallback() throws DSException {
        try {
            return tTask.getDSMultiBranchCallback();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void addBranchOption(DSTaskID taskId) throws DSException {
        try {
            tTask.addBranchOption(taskId);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void insertBranchOption(DSTaskID taskId, int index) throws DSException {
        try {
            tTask.insertBranchOption(taskId, index);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void removeBranchOption(DSTaskID taskId) throws DSException {
        try {
            tTask.removeBranchOption(taskId);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void removeBranchOptionAt(int index) throws DSException {
        try {
            tTask.removeBranchOptionAt(index);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public int getBranchCount() throws DSException {
        try {
            return tTask.getBranchCount();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public int getBranchNumber(DSTaskID taskId) throws DSException {
        try {
            return tTask.getBranchNumber(taskId);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public DSTaskID[] getBranchOptions() throws DSException {
        try {
            return tTask.getBranchOptions();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public boolean hasBranchOption(DSTaskID taskId) throws DSException {
        try {
            return tTask.hasBranchOption(taskId);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public DSTaskID getSuccessorId(int branch) throws DSException {
        try {
            return tTask.getSuccessorId(branch);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public int getSelectedBranch() throws DSException {
        try {
            return tTask.getSelectedBranch();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setSelectedBranch(int branch) throws DSException {
        try {
            tTask.setSelectedBranch(branch);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /** Has the multi-branch callback, when one is named, select the branch. */
    public void perform() throws DSException {
        // The name is read from the remote task at each perform, so a change made between runs
        // takes effect. A null or blank name makes perform return at once, leaving the selected
        // branch as it was.
        String className = getDSMultiBranchCallback();
        if (className == null || className.trim().length() == 0) {
            return;
        }
        DSMultiBranchCallback callback;
        try {
            // The trimmed name is loaded with Class.forName, and a fresh instance is made through
            // the no-argument constructor on each perform.
            callback = (DSMultiBranchCallback) Class.forName(className.trim()).newInstance();
        } catch (Exception ex) {
            throw new DSException("Cannot create multi-branch callback " + className, ex);
        }
        // The callback receives this wrapper, not the remote task, so its calls such as
        // setSelectedBranch go through the same forwarding and exception conversion.
        callback.evaluate(this);
    }
}
