package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSMoveDocumentTask;

import java.rmi.RemoteException;

/**
 * Server side of a move document task: the object in "DSObjectHandle", the containers to move it
 * to comma-separated in "CollectionHandles" and the parent to leave in "ParentHandleToRemove",
 * as the move task reads them.
 */
public class DralaMoveDocumentTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSMoveDocumentTask {

    public DralaMoveDocumentTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    /**
     * Containers build up across calls in one comma-separated attribute.
     */
    public void addCollectionHandle(String collectionHandle) throws DSException, RemoteException {
        appendToList("CollectionHandles", collectionHandle);
    }

    public void setDSObjectHandle(String handle) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("DSObjectHandle", handle, DSTask.STRING_TYPE);
    }

    /**
     * The parent to leave is kept apart from the list of targets.
     */
    public void setParentHandleToRemove(String parentHandle) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("ParentHandleToRemove", parentHandle, DSTask.STRING_TYPE);
    }
}
