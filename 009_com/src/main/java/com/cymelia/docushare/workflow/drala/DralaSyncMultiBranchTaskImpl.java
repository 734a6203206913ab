/*
 * Serves remote calls on an engine multi-branch task. Each branch method looks the engine task up
 * again through getBranchTask, which also checks that it is a SyncMultiBranch, and then passes the
 * call on. DSTaskID arguments are turned into engine tasks with engineTask, and engine tasks are
 * turned back into DSTaskID values by their id. Branch numbers are positions in the engine's list
 * of branch options, so getBranchOptions()[n], getSuccessorId(n) and the task for which
 * getBranchNumber returns n all name the same task.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.SyncMultiBranch;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.impl.RemoteDSSyncMultiBranchTask;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Server side of a synchronous multi-branch task: the engine's multi-branch task, which
 * passes the flow on to the selected one of its branch options. The DSMultiBranchCallback that
 * selects it is named in the "CallbackClass" attribute.
 */
public class DralaSyncMultiBranchTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSSyncMultiBranchTask {

    /**
     * The superclass stores both ids and exports the object for RMI, so it can be called remotely
     * as soon as it is constructed.
     */
    public DralaSyncMultiBranchTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    private SyncMultiBranch getBranchTask() throws DSException {
        Task task = getTaskLocal();
        // A task that exists but is of another kind gets the same error code as a task that is
        // missing, with a message naming its id.
        if (!(task instanceof SyncMultiBranch)) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE, "Task " + task.getId() + " is no multi-branch task");
        }
        return (SyncMultiBranch) task;
    }

    public String getDSMultiBranchCallback() throws DSException, RemoteException {
        // Unlike the branch methods, this reads the attribute without checking that the task is a
        // multi-branch task.
        return (String) getTaskLocal().retrieveAttribute(DSTask.CALLBACK_CLASS);
    }

    public void setDSMultiBranchCallback(String callbackClass) throws DSException, RemoteException {
        getTaskLocal().storeAttribute(DSTask.CALLBACK_CLASS, callbackClass, DSTask.STRING_TYPE);
    }

    public void addBranchOption(DSTaskID taskId) throws DSException, RemoteException {
        // The id is resolved first, so an unknown id throws before the branch list is touched.
        getBranchTask().addBranchOption(engineTask(taskId));
    }

    public void insertBranchOption(DSTaskID taskId, int index) throws DSException, RemoteException {
        getBranchTask().insertBranchOption(engineTask(taskId), index);
    }

    public void removeBranchOption(DSTaskID taskId) throws DSException, RemoteException {
        getBranchTask().removeBranchOption(engineTask(taskId));
    }

    public void removeBranchOptionAt(int index) throws DSException, RemoteException {
        getBranchTask().removeBranchOptionAt(index);
    }

    public int getBranchCount() throws DSException, RemoteException {
        return getBranchTask().getBranchOptions().size();
    }

    public int getBranchNumber(DSTaskID taskId) throws DSException, RemoteException {
        // The engine decides the number, which is also the index used by getSuccessorId and
        // getBranchOptions.
        return getBranchTask().getBranchNumber(engineTask(taskId));
    }

    public DSTaskID[] getBranchOptions() throws DSException, RemoteException {
        List<Task> options = getBranchTask().getBranchOptions();
        DSTaskID[] ids = new DSTaskID[options.size()];
        // The array keeps the engine's order: options for tasks 12 and 17 give ids 12 and 17, and
        // getSuccessorId(1) then returns 17.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new DSTaskID(options.get(i).getId());
        }
        return ids;
    }

    public boolean hasBranchOption(DSTaskID taskId) throws DSException, RemoteException {
        // Any negative branch number counts as "not an option".
        return getBranchTask().getBranchNumber(engineTask(taskId)) >= 0;
    }

    public DSTaskID getSuccessorId(int branch) throws DSException, RemoteException {
        List<Task> options = getBranchTask().getBranchOptions();
        // With two options, only 0 and 1 pass; -1 or 2 raise a DSException instead of an index
        // error from the list.
        if (branch < 0 || branch >= options.size()) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE, "No branch " + branch);
        }
        return new DSTaskID(options.get(branch).getId());
    }

    public int getSelectedBranch() throws DSException, RemoteException {
        return getBranchTask().getSelectedBranch();
    }

    public void setSelectedBranch(int branch) throws DSException, RemoteException {
        getBranchTask().setSelectedBranch(branch);
    }
}
