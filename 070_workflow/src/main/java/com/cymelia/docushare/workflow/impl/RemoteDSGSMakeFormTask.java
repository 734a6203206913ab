/*
 * Declares the RMI contract for a gsmake form task, with the same methods as the gsget form
 * interface. Inputs are set as handles, a title, a supplied-document string and named properties,
 * whose values must be Serializable to travel over RMI. The created document's handle is the one
 * value read back.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the gsmake form task (served by DralaGSMakeFormTaskImpl).
 */
public interface RemoteDSGSMakeFormTask
    extends RemoteDSSynchronousTask {

    public String getCreatedDocumentHandle()
        throws DSException, RemoteException;

    public void setDSObjectHandle(String handle)
        throws DSException, RemoteException;

    public void setDocumentTitle(String title)
        throws DSException, RemoteException;

    public void setParentCollectionHandle(String handle)
        throws DSException, RemoteException;

    public void setProperty(String name, Serializable value)
        throws DSException, RemoteException;

    public void setSuppliedDocument(String applicationData)
        throws DSException, RemoteException;
}
