package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the lock content task (served by DralaLockContentTaskImpl).
 */
public interface RemoteDSLockContentTask
    extends RemoteDSSynchronousTask {

    /**
     * Only a setter is offered, so the handle cannot be read back through this interface.
     */
    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
