package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.rmi.RemoteException;

/**
 * An asynchronous task whose work is done by a DSTaskCallback: the class named by
 * setDSTaskCallback is made anew for each of initialize, perform, exception and done, and called
 * with this task. The task stays active after perform until it is set done.
 */
public class DefaultDSAsynchronousTaskImpl extends DSAsynchronousTaskImpl implements DefaultDSAsynchronousTask {

    private static final long serialVersionUID = 1L;

    /**
     * Set by setRemoteDSTask, which has to run before any other method here.
     */
    private RemoteDefaultDSAsynchronousTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is a default asynchronous one. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The superclass gets the remote task first, so it keeps it even when the cast below
        // fails.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDefaultDSAsynchronousTask) remoteTask;
    }

    public void setDSTaskCallback(String dstaskCallback) throws DSException {
        try {
            tTask.setDSTaskCallback(dstaskCallback);
        } catch (RemoteException ex) {
            // A failed remote call becomes NETWORK_COMMUNICATION_PROBLEM with the RemoteException
            // as cause; the getter does the same.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getDSTaskCallback() throws DSException {
        try {
            return tTask.getDSTaskCallback();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void initialize() throws DSException {
        // The name is fetched remotely and a new callback is made for each step, so a callback
        // keeps no state from initialize to done. When newCallback gives null, the step does
        // nothing.
        DSTaskCallback callback = DefaultDSSynchronousTaskImpl.newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.initialize(this);
        }
    }

    public void perform() throws DSException {
        DSTaskCallback callback = DefaultDSSynchronousTaskImpl.newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.perform(this);
        }
    }

    public void exception() throws DSException {
        DSTaskCallback callback = DefaultDSSynchronousTaskImpl.newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.exception(this);
        }
    }

    public void done() throws DSException {
        DSTaskCallback callback = DefaultDSSynchronousTaskImpl.newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.done(this);
        }
    }
}
