package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the export documents task (served by DralaExportDocumentsTaskImpl).
 */
public interface RemoteDSExportDocumentsTask
    extends RemoteDSSynchronousTask {

    /**
     * Items are added one handle at a time, and this interface has no getters to read them back.
     */
    public void addCollection(String wheelId)
        throws DSException, RemoteException;

    public void addDocument(String wheelId)
        throws DSException, RemoteException;

    public void setExportTarget(String exportTarget)
        throws DSException, RemoteException;
}
