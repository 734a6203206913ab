/*
 * Declares the RMI contract for configuring an email-documents task. It has only writers, so
 * nothing set through it can be read back, and every method may fail with RemoteException or
 * DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the email documents task.
 */
public interface RemoteDSEmailDocumentsTask
    extends RemoteDSSynchronousTask {

    /**
     * Documents and collections are given by handle string through add methods, while the address,
     * subject, message and content-type fields use set methods.
     */
    public void addCollection(String collectionHandle)
        throws DSException, RemoteException;

    public void addDocument(String documentHandle)
        throws DSException, RemoteException;

    public void setCcEmail(String ccEmail)
        throws DSException, RemoteException;

    public void setContentType(String contentType)
        throws DSException, RemoteException;

    public void setFromEmail(String fromEmail)
        throws DSException, RemoteException;

    public void setMessage(String message)
        throws DSException, RemoteException;

    public void setSubject(String subject)
        throws DSException, RemoteException;

    public void setToEmail(String toEmail)
        throws DSException, RemoteException;
}
