package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the create collection task (served by DralaCreateCollectionTaskImpl).
 */
public interface RemoteDSCreateCollectionTask
    extends RemoteDSSynchronousTask {

    /**
     * This is the only getter here; the title, parent and properties cannot be read back through
     * this interface.
     */
    public String getCreatedCollectionHandle()
        throws DSException, RemoteException;

    public void setCollectionTitle(String title)
        throws DSException, RemoteException;

    public void setParentCollectionHandle(String handle)
        throws DSException, RemoteException;

    /**
     * The value is serialized when the call is made, so later changes to the caller's object are
     * not seen by the server.
     */
    public void setProperty(String name, Serializable value)
        throws DSException, RemoteException;
}
