package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the gate task (served by DralaGateTaskImpl).
 */
public interface RemoteDSGateTask
    extends RemoteDSSynchronousTask {

    /**
     * The interface has no method that undoes open.
     */
    public boolean isOpen()
        throws DSException, RemoteException;

    public void open()
        throws DSException, RemoteException;
}
