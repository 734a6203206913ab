/*
 * Forwards every external-event call to the remote task stored by setRemoteDSTask. Each
 * RemoteException becomes a DSException with the network-communication code, while a DSException
 * from the remote side passes through unchanged. setRemoteDSTask must run before any other method,
 * because until then the typed reference is null.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSExternalEventTask;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * An external event task: once active it waits for an event of its event type, hands it to the
 * DSEventCallback named by setDSEventCallback and then ends.
 */
public class DSExternalEventTaskImpl extends DSTaskImpl implements DSExternalEventTask {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the same object as the base class's remote task, typed narrowly so the event methods
     * need no cast on each call. It is null until setRemoteDSTask runs.
     */
    private RemoteDSExternalEventTask tTask = null;

    /** The cast fails with ClassCastException unless the remote task is an external event task. */
    public void setRemoteDSTask(RemoteDSTask remoteTask) {
        // The base class is given the task before the cast. If the type is wrong, the base still
        // holds it while this field keeps its earlier value.
        super.setRemoteDSTask(remoteTask);
        tTask = (RemoteDSExternalEventTask) remoteTask;
    }

    public Class getEventType() throws DSException {
        try {
            return tTask.getEventType();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setEventType(Class clazz) throws DSException {
        try {
            tTask.setEventType(clazz);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * This overload takes the type as a class name string, which this wrapper sends as given
     * without loading the class.
     */
    public void setEventType(String clazz) throws DSException {
        try {
            tTask.setEventType(clazz);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    /**
     * Only readable: neither this wrapper nor its remote interface has a setter for this date.
     */
    public Date getWhen() throws DSException {
        try {
            return tTask.getWhen();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setDSEventCallback(String callback) throws DSException {
        try {
            tTask.setDSEventCallback(callback);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getDSEventCallback() throws DSException {
        try {
            return tTask.getDSEventCallback();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public void setEventFilter(String filterName) throws DSException {
        try {
            tTask.setEventFilter(filterName);
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }

    public String getEventFilter() throws DSException {
        try {
            return tTask.getEventFilter();
        } catch (RemoteException ex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }
    }
}
