/*
 * Declares the RMI contract for an escalate task: a long delay and a target task that can be set
 * or read either as a DSTask or as a DSTaskID. Every method may fail with RemoteException or
 * DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the escalate task (served by DralaEscalateTaskImpl).
 */
public interface RemoteDSEscalateTask
    extends RemoteDSSynchronousTask {

    public long getDelay()
        throws DSException, RemoteException;

    public DSTask getTarget()
        throws DSException, RemoteException;

    public DSTaskID getTargetId()
        throws DSException, RemoteException;

    public void setDelay(long delay)
        throws DSException, RemoteException;

    public void setTarget(DSTask theTask)
        throws DSException, RemoteException;

    public void setTargetId(DSTaskID id)
        throws DSException, RemoteException;
}
