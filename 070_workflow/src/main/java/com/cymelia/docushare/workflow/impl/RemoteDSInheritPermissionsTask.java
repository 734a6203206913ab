package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the inherit permissions task (served by DralaInheritPermissionsTaskImpl).
 */
public interface RemoteDSInheritPermissionsTask
    extends RemoteDSSynchronousTask {

    /**
     * Only setters are offered, so the handles cannot be read back through this interface.
     */
    public void setCollectionHandle(String collectionHandle)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String dsObjectHandle)
        throws DSException, RemoteException;
}
