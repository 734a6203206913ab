/*
 * RMI view of a routing task, with getter and setter pairs for its condition, recipient and type.
 * Through RemoteDefaultDSAsynchronousTask it also carries the callback class name, unlike the
 * other task interfaces here that build on RemoteDSSynchronousTask.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the routing task (served by DralaRoutingTaskImpl).
 */
public interface RemoteDSRoutingTask
    extends RemoteDefaultDSAsynchronousTask {

    public boolean getCondition()
        throws DSException, RemoteException;

    public DSHandle getRecipient()
        throws DSException, RemoteException;

    public String getType()
        throws DSException, RemoteException;

    public void setCondition(boolean condition)
        throws DSException, RemoteException;

    public void setRecipient(DSHandle recipient)
        throws DSException, RemoteException;

    /**
     * The type is a free String; this interface sets no rule on which values are accepted.
     */
    public void setType(String type)
        throws DSException, RemoteException;
}
