package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the loop task (served by DralaLoopTaskImpl).
 */
public interface RemoteDSLoopTask
    extends RemoteDSSynchronousTask {

    public boolean getConditional()
        throws DSException, RemoteException;

    /**
     * Here the target is a DSTaskID, unlike the escalate and exception tasks, whose getTarget
     * returns a DSTask.
     */
    public DSTaskID getTarget()
        throws DSException, RemoteException;

    public void setConditional(boolean conditional)
        throws DSException, RemoteException;

    public void setTarget(DSTaskID target)
        throws DSException, RemoteException;
}
