package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;

import java.rmi.RemoteException;

/**
 * A synchronous task whose work is done by a DSTaskCallback: the class named by
 * setDSTaskCallback is made anew for each of initialize, perform, exception and done, and called
 * with this task. Without a callback the task does nothing and ends.
 */
public class DefaultDSSynchronousTaskImpl extends DSSynchronousTaskImpl implements DefaultDSSynchronousTask {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setRemoteDSTask runs, so the callback getter and setter throw
     * NullPointerException before then.
     */
    private RemoteDefaultDSSynchronousTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is a default synchronous one. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The base class takes the remote task first, so if the cast below fails, the base already
        // holds it while tTask keeps its old value.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDefaultDSSynchronousTask) remoteTask;
    }

    /**
     * A RemoteException is rewrapped as a DSException with the network problem code, so callers
     * handle only DSException.
     */
    public void setDSTaskCallback(String dstaskCallback) throws DSException {
        try {
            tTask.setDSTaskCallback(dstaskCallback);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * This is read from the remote task on every call, so a changed name takes effect from the
     * next lifecycle step.
     */
    public String getDSTaskCallback() throws DSException {
        try {
            return tTask.getDSTaskCallback();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /** A new instance of the named DSTaskCallback class, or null when no class is named. */
    static DSTaskCallback newCallback(String className) throws DSException {
        // Null, empty and blank names all mean no callback. Trimming lets "  x.Cb " load as
        // "x.Cb".
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor. A class that is not a
            // DSTaskCallback fails the cast, which is wrapped like any other Exception, but Errors
            // such as ExceptionInInitializerError are not caught.
            return (DSTaskCallback) Class.forName(className.trim()).newInstance();
        } catch (Exception ex) {
            throw new DSException("Cannot create task callback " + className, ex);
        }
    }

    public void initialize() throws DSException {
        // Each step makes a fresh instance, so fields set in initialize are gone by perform,
        // exception or done.
        DSTaskCallback callback = newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.initialize(this);
        }
    }

    public void perform() throws DSException {
        // Each step also costs one remote read of the callback name.
        DSTaskCallback callback = newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.perform(this);
        }
    }

    public void exception() throws DSException {
        DSTaskCallback callback = newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.exception(this);
        }
    }

    public void done() throws DSException {
        DSTaskCallback callback = newCallback(getDSTaskCallback());
        if (callback != null) {
            callback.done(this);
        }
    }
}
