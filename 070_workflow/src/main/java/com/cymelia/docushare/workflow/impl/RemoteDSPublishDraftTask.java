package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the publish draft task (served by DralaPublishDraftTaskImpl).
 */
public interface RemoteDSPublishDraftTask
    extends RemoteDSSynchronousTask {

    /**
     * Only a setter is offered, so the handle cannot be read back through this interface.
     */
    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
