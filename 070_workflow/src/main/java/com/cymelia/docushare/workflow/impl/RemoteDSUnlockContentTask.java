package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the unlock content task (served by DralaUnlockContentTaskImpl).
 */
public interface RemoteDSUnlockContentTask
    extends RemoteDSSynchronousTask {

    /**
     * Stores the target object handle on the server-side task; remote failures surface as
     * RemoteException.
     */
    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
