package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the delay task (served by DralaDelayTaskImpl).
 */
public interface RemoteDSDelayTask
    extends RemoteDSSynchronousTask {

    /**
     * The delay is a plain long in both the getter and the setter.
     */
    public long getDelay()
        throws DSException, RemoteException;

    public void setDelay(long delay)
        throws DSException, RemoteException;
}
