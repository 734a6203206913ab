package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the route for approval task (served by DralaRouteForApprovalTaskImpl).
 */
public interface RemoteDSRouteForApprovalTask
    extends RemoteDSSynchronousTask {

    /**
     * Documents are added one handle at a time, and the template is given as an int id.
     */
    public void addDocument(String docHandle)
        throws DSException, RemoteException;

    /**
     * This interface has no getters, so neither value can be read back through it.
     */
    public void setTemplateID(int templateID)
        throws DSException, RemoteException;
}
