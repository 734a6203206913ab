package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSExportDocumentsTask;

import java.rmi.RemoteException;

/**
 * Server side of an export documents task: the documents and collections to export are kept,
 * comma-separated, in the "DOCUMENT_HANDLES" attribute and the target in "EXPORT_TARGET".
 */
public class DralaExportDocumentsTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSExportDocumentsTask {

    public DralaExportDocumentsTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    /**
     * Collections and documents go into one comma-separated list, with nothing marking which entry
     * is which.
     */
    public void addCollection(String wheelId) throws DSException, RemoteException {
        appendToList("DOCUMENT_HANDLES", wheelId);
    }

    public void addDocument(String wheelId) throws DSException, RemoteException {
        appendToList("DOCUMENT_HANDLES", wheelId);
    }

    public void setExportTarget(String exportTarget) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("EXPORT_TARGET", exportTarget, DSTask.STRING_TYPE);
    }
}
