package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the change acl task (served by DralaChangeAclTaskImpl).
 */
public interface RemoteDSChangeAclTask
    extends RemoteDSSynchronousTask {

    /**
     * This interface has only setters, so the values set cannot be read back through it.
     */
    public void setAclChanges(String aclChanges)
        throws DSException, RemoteException;

    public void setContainerRule(String containerRule)
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;
}
