/*
 * Keeps an exception task's target as the decimal text of an engine task id in the "Target"
 * attribute, and rebuilds both the id and the task view from that text on each read. setTarget and
 * getTarget go through the id methods.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.impl.RemoteDSExceptionTask;

import java.rmi.RemoteException;

/**
 * Server side of an exception task; the id of its target task is kept in the "Target" attribute.
 */
public class DralaExceptionTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSExceptionTask {

    public DralaExceptionTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public DSTaskID getTargetId() throws DSException, RemoteException {
        Object id = getTaskLocal().retrieveAttribute("Target");
        // The text is trimmed before parsing, so " 42 " gives task id 42. Text that is not a
        // number throws NumberFormatException.
        return id == null ? null : new DSTaskID(Integer.parseInt(id.toString().trim()));
    }

    public void setTargetId(DSTaskID id) throws DSException, RemoteException {
        if (id == null) {
            // A null id removes the attribute instead of storing an empty value.
            getTaskLocal().removeAttribute("Target", false);
        } else {
            // The id is first resolved through engineTask, and the stored text comes from that
            // engine task's own id.
            getTaskLocal().storeAttribute("Target", String.valueOf(engineTask(id).getId()), DSTask.STRING_TYPE);
        }
    }

    public DSTask getTarget() throws DSException, RemoteException {
        DSTaskID id = getTargetId();
        return id == null ? null : RemoteUtility.getDSTask(engineTask(id));
    }

    public void setTarget(DSTask theTask) throws DSException, RemoteException {
        setTargetId(theTask == null ? null : theTask.getDSTaskID());
    }
}
