/*
 * Maps a branch task's remote accessors onto the engine task. The condition and the callback class
 * are plain attributes, while the true and false targets are links held by the engine Branch
 * itself. Target ids become engine tasks through engineTask on the way in and DSTaskIDs through
 * idOf on the way out, and each target accessor first checks through getBranch that the engine
 * task really is a Branch.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Branch;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.impl.RemoteDSBranchTask;

import java.rmi.RemoteException;

/**
 * Server side of a branch task: the engine's branch, which passes the flow on to its true target
 * when its condition (the "Condition" attribute, set from the DSBranchCallback named in the
 * "CallbackClass" attribute) holds, else to its false target.
 */
public class DralaBranchTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSBranchTask {

    public DralaBranchTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    private Branch getBranch() throws DSException {
        Task task = getTaskLocal();
        // A task of another kind is reported as a DSException instead of failing with a
        // ClassCastException at the cast below.
        if (!(task instanceof Branch)) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE, "Task " + task.getId() + " is no branch task");
        }
        return (Branch) task;
    }

    private static DSTaskID idOf(Task task) {
        // A branch with no target set yields null rather than an id, so callers must test for it.
        return task == null ? null : new DSTaskID(task.getId());
    }

    public boolean getConditionVariable() throws DSException, RemoteException {
        Object condition = getTaskLocal().retrieveAttribute("Condition");
        // The value is read through its text, so a Boolean TRUE or the string "true" in any case
        // gives true, while an unset attribute or any other text gives false.
        return condition != null && Boolean.valueOf(condition.toString()).booleanValue();
    }

    public void setConditionVariable(boolean b) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("Condition", Boolean.valueOf(b), "java.lang.Boolean");
    }

    public String getDSBranchCallback() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute(DSBranchTask.CALLBACK_CLASS);
    }

    public void setDSBranchCallback(String callback) throws DSException, RemoteException {
        getTaskLocal().storeAttribute(DSBranchTask.CALLBACK_CLASS, callback, DSTask.STRING_TYPE);
    }

    public DSTaskID getTrueTargetId() throws DSException, RemoteException {
        return idOf(getBranch().getTrueTarget());
    }

    public void setTrueTargetId(DSTaskID id) throws DSException, RemoteException {
        getBranch().setTrueTarget(engineTask(id));
    }

    public DSTaskID getFalseTargetId() throws DSException, RemoteException {
        return idOf(getBranch().getFalseTarget());
    }

    public void setFalseTargetId(DSTaskID id) throws DSException, RemoteException {
        getBranch().setFalseTarget(engineTask(id));
    }
}
