package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the set properties task (served by DralaSetPropertiesTaskImpl).
 */
public interface RemoteDSSetPropertiesTask
    extends RemoteDSSynchronousTask {

    /**
     * This interface has only setters, so none of these values can be read back through it.
     */
    public void setAppend(boolean append)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;

    /**
     * The value is serialized at call time, so later changes to the caller's object are not seen
     * by the server.
     */
    public void setProperty(String name, Serializable value)
        throws DSException, RemoteException;
}
