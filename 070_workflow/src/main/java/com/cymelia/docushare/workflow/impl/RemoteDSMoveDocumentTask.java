package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the move document task (served by DralaMoveDocumentTaskImpl).
 */
public interface RemoteDSMoveDocumentTask
    extends RemoteDSSynchronousTask {

    /**
     * The collection handle is added, while the parent handle is set; neither can be read back
     * through this interface.
     */
    public void addCollectionHandle(String collectionHandle)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;

    public void setParentHandleToRemove(String parentHandle)
        throws DSException, RemoteException;
}
