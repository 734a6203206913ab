package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the change owner task (served by DralaChangeOwnerTaskImpl).
 */
public interface RemoteDSChangeOwnerTask
    extends RemoteDSSynchronousTask {

    /**
     * This interface has only setters, so nothing set here can be read back through it.
     */
    public void setContainerRule(String containerRule)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;

    public void setNewOwner(String newOwner)
        throws DSException, RemoteException;
}
