/*
 * Collects an email documents task's settings into attributes of the engine task, one attribute
 * per mail field, each written through the private store helper. Documents and collections share
 * one list, so adding either one appends its handle to "DOCUMENT_HANDLES" and the two kinds are
 * not told apart there.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSEmailDocumentsTask;

import java.rmi.RemoteException;

/**
 * Server side of an email documents task: the mail fields are kept in the attributes that
 * DSEmailDocumentsTaskImpl.perform reads, the documents and collections to send comma-separated in
 * "DOCUMENT_HANDLES".
 */
public class DralaEmailDocumentsTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSEmailDocumentsTask {

    public DralaEmailDocumentsTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    /**
     * Every mail field goes through here, so all of them carry the string type tag.
     */
    private void store(String name, String value) throws DSException {
        getTaskLocal().storeAttribute(name, value, DSTask.STRING_TYPE);
    }

    public void addCollection(String collectionHandle) throws DSException, RemoteException {
        // Each call adds one handle through appendToList, to the same list that addDocument feeds.
        appendToList("DOCUMENT_HANDLES", collectionHandle);
    }

    public void addDocument(String documentHandle) throws DSException, RemoteException {
        appendToList("DOCUMENT_HANDLES", documentHandle);
    }

    public void setCcEmail(String ccEmail) throws DSException, RemoteException {
        store("CC_EMAIL", ccEmail);
    }

    public void setContentType(String contentType) throws DSException, RemoteException {
        // The content type is kept under the shorter name "CONTENT".
        store("CONTENT", contentType);
    }

    public void setFromEmail(String fromEmail) throws DSException, RemoteException {
        store("FROM_EMAIL", fromEmail);
    }

    public void setMessage(String message) throws DSException, RemoteException {
        store("MESSAGE", message);
    }

    public void setSubject(String subject) throws DSException, RemoteException {
        store("SUBJECT", subject);
    }

    public void setToEmail(String toEmail) throws DSException, RemoteException {
        store("TO_EMAIL", toEmail);
    }
}
