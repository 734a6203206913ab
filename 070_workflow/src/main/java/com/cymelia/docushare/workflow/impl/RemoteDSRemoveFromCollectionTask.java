package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the remove from collection task (served by DralaRemoveFromCollectionTaskImpl).
 */
public interface RemoteDSRemoveFromCollectionTask
    extends RemoteDSSynchronousTask {

    /**
     * Only setters are offered, so the handles cannot be read back through this interface.
     */
    public void setCollectionHandle(String collectionHandle)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
