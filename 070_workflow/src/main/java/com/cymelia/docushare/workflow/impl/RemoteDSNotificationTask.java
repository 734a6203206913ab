/*
 * Setters only: a client fills in a notification task on the server with one RMI call per field
 * (to, cc and from addresses, sender name, subject, content type, message). No call in this
 * interface reads a value back, so the client cannot check what the server holds.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the notification task (served by DralaNotificationTaskImpl).
 */
public interface RemoteDSNotificationTask
    extends RemoteDSSynchronousTask {

    public void setCcEmail(String ccEmail)
        throws DSException, RemoteException;

    public void setContentType(String contentType)
        throws DSException, RemoteException;

    public void setFromEmail(String fromEmail)
        throws DSException, RemoteException;

    public void setMessage(String message)
        throws DSException, RemoteException;

    public void setSenderName(String senderName)
        throws DSException, RemoteException;

    public void setSubject(String subject)
        throws DSException, RemoteException;

    /**
     * Each setter can fail in two ways: with RemoteException from the RMI transport, or with
     * DSException from the server side.
     */
    public void setToEmail(String toEmail)
        throws DSException, RemoteException;
}
