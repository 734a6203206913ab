package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the copy document task (served by DralaCopyDocumentTaskImpl).
 */
public interface RemoteDSCopyDocumentTask
    extends RemoteDSSynchronousTask {

    /**
     * Only setters are offered here, so values cannot be read back through this interface.
     */
    public void setCollectionHandle(String handle)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
