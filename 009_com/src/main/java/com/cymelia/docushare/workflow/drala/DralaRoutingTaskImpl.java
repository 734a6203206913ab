package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.impl.RemoteDSRoutingTask;

import java.rmi.RemoteException;

/**
 * Server side of a routing task: one recipient's review, approval, acknowledgement or
 * information task. The routing type is kept in the "Type" attribute and the condition the
 * recipient's answer set in the "Condition" attribute; the recipient is the task's resource.
 */
public class DralaRoutingTaskImpl extends DralaDefaultAsynchronousTaskImpl implements RemoteDSRoutingTask {

    public DralaRoutingTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public String getType() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute("Type");
    }

    public void setType(String type) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("Type", type, "java.lang.String");
    }

    /**
     * An unset condition reads false, and so does any stored text other than "true" in any case.
     */
    public boolean getCondition() throws DSException, RemoteException {
        Object condition = getTaskLocal().retrieveAttribute("Condition");
        return condition != null && Boolean.valueOf(condition.toString()).booleanValue();
    }

    public void setCondition(boolean condition) throws DSException, RemoteException {
        // Stored as a Boolean, which the getter reads back through its text.
        getTaskLocal().storeAttribute("Condition", Boolean.valueOf(condition), "java.lang.Boolean");
    }

    /**
     * The recipient is not a separate attribute: reading or setting it reads or sets the task's
     * resource.
     */
    public DSHandle getRecipient() throws DSException, RemoteException {
        return getResource();
    }

    public void setRecipient(DSHandle recipient) throws DSException, RemoteException {
        setResource(recipient);
    }
}
