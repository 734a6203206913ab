/*
 * Writes a notification task's mail fields as string attributes of the engine task. Each setter
 * maps one field to one fixed attribute name through the private store helper, and nothing is read
 * back here.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSNotificationTask;

import java.rmi.RemoteException;

/**
 * Server side of a notification task: the mail fields are kept in the attributes that
 * DSNotificationTaskImpl.perform reads.
 */
public class DralaNotificationTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSNotificationTask {

    public DralaNotificationTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    /**
     * Every field goes through here, so all of them share the string type tag.
     */
    private void store(String name, String value) throws DSException {
        getTaskLocal().storeAttribute(name, value, DSTask.STRING_TYPE);
    }

    public void setCcEmail(String ccEmail) throws DSException, RemoteException {
        store("CC_EMAIL", ccEmail);
    }

    public void setContentType(String contentType) throws DSException, RemoteException {
        // The content type is kept under "CONTENT", not under a name built from the setter's name.
        store("CONTENT", contentType);
    }

    public void setFromEmail(String fromEmail) throws DSException, RemoteException {
        store("FROM_EMAIL", fromEmail);
    }

    public void setMessage(String message) throws DSException, RemoteException {
        store("MESSAGE", message);
    }

    public void setSenderName(String senderName) throws DSException, RemoteException {
        // The sender name is the one field this task has beyond those of the email documents task.
        store("SENDER_NAME", senderName);
    }

    public void setSubject(String subject) throws DSException, RemoteException {
        store("SUBJECT", subject);
    }

    public void setToEmail(String toEmail) throws DSException, RemoteException {
        store("TO_EMAIL", toEmail);
    }
}
