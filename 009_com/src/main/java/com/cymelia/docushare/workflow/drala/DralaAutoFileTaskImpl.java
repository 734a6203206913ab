/*
 * Exposes an auto-file task's settings to remote callers by mapping each accessor onto one named
 * attribute of the engine task that getTaskLocal returns. No value is held in this object, so each
 * call reads or writes the engine task's own attribute store.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSAutoFileTask;

import java.rmi.RemoteException;

/**
 * Server side of an auto-file task; it reads and writes the attributes that
 * DSAutoFileTaskImpl.perform reads.
 */
public class DralaAutoFileTaskImpl extends DralaAsynchronousTaskImpl implements RemoteDSAutoFileTask {

    public DralaAutoFileTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public void setDSObjectHandle(String dsObjectHandle) throws DSException, RemoteException {
        // The handle is stored under "docHnd", a name unlike those the getters read, and tagged
        // with the string type.
        getTaskLocal().storeAttribute("docHnd", dsObjectHandle, DSTask.STRING_TYPE);
    }

    public String getOwner() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute("Owner");
    }

    public String getTargetCollectionHandle() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute("TargetCollectionHandle");
    }

    public String getPath() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute("Path");
    }
}
