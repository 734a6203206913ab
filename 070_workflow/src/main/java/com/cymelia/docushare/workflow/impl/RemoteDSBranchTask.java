/*
 * Declares the RMI contract for a two-way branch task: a boolean condition, one target task ID for
 * each outcome and a callback class name, each with a getter and a setter. Every method may fail
 * with RemoteException or DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the branch task (served by DralaBranchTaskImpl).
 */
public interface RemoteDSBranchTask
    extends RemoteDSSynchronousTask {

    public boolean getConditionVariable()
        throws DSException, RemoteException;

    public String getDSBranchCallback()
        throws DSException, RemoteException;

    /**
     * Targets are held as task IDs, not task objects.
     */
    public DSTaskID getFalseTargetId()
        throws DSException, RemoteException;

    public DSTaskID getTrueTargetId()
        throws DSException, RemoteException;

    public void setConditionVariable(boolean b)
        throws DSException, RemoteException;

    public void setDSBranchCallback(String callback)
        throws DSException, RemoteException;

    public void setFalseTargetId(DSTaskID id)
        throws DSException, RemoteException;

    public void setTrueTargetId(DSTaskID id)
        throws DSException, RemoteException;
}
