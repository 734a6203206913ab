/*
 * Maps an escalate task's remote accessors onto the engine's Escalate object rather than onto
 * attributes: the delay and the target are read from and written to that object, and each call
 * first checks its kind through getEscalate. A target can be given either as a DSTask or as its
 * DSTaskID; setTarget reduces the task to its id, so both routes end in setTargetId and
 * engineTask.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Escalate;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.impl.RemoteDSEscalateTask;

import java.rmi.RemoteException;

/**
 * Server side of an escalate task: the engine's escalation, which fires its successors when its
 * target has not ended within the delay (milliseconds) after the escalation started.
 */
public class DralaEscalateTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSEscalateTask {

    public DralaEscalateTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    private Escalate getEscalate() throws DSException {
        Task task = getTaskLocal();
        if (!(task instanceof Escalate)) {
            // Asking a task of another kind for escalate settings fails with this DSException
            // rather than a ClassCastException.
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE, "Task " + task.getId() + " is no escalate task");
        }
        return (Escalate) task;
    }

    public long getDelay() throws DSException, RemoteException {
        return getEscalate().getDelay();
    }

    public void setDelay(long delay) throws DSException, RemoteException {
        getEscalate().setDelay(delay);
    }

    public DSTask getTarget() throws DSException, RemoteException {
        Task target = getEscalate().getTarget();
        // With no target set, null is returned without asking RemoteUtility for a wrapper.
        return target == null ? null : RemoteUtility.getDSTask(target);
    }

    public void setTarget(DSTask theTask) throws DSException, RemoteException {
        setTargetId(theTask == null ? null : theTask.getDSTaskID());
    }

    public DSTaskID getTargetId() throws DSException, RemoteException {
        Task target = getEscalate().getTarget();
        return target == null ? null : new DSTaskID(target.getId());
    }

    public void setTargetId(DSTaskID id) throws DSException, RemoteException {
        // A null id clears the target, and engineTask is called only for a real id.
        getEscalate().setTarget(id == null ? null : engineTask(id));
    }
}
