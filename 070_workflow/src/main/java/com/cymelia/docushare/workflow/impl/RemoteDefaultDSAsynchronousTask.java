package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the default asynchronous task (served by DralaDefaultAsynchronousTaskImpl).
 */
public interface RemoteDefaultDSAsynchronousTask
    extends RemoteDSAsynchronousTask {

    public String getDSTaskCallback()
        throws DSException, RemoteException;

    /**
     * The callback is given as a String, not an object, so it passes over RMI by value.
     */
    public void setDSTaskCallback(String dstaskCallback)
        throws DSException, RemoteException;
}
