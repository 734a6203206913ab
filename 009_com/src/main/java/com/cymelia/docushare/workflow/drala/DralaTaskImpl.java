/*
 * Serves remote calls on one engine task, named by its id. It holds only the workflow and task
 * ids, and every call fetches the engine task again through getTaskLocal, so a task removed from
 * the engine shows up as a DSException on the next call. Values crossing the boundary are
 * converted: DSTask arguments go to engine tasks through their DSTaskID; engine tasks come back
 * through RemoteUtility.getDSTask; roles and resources travel as handle strings; and the engine
 * state ordinal maps to DSTaskState. The constructor exports the object, so it can be reached
 * remotely as soon as it is built.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.ResourceManager;
import com.zalbetra.workflow.Role;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Server side of a task: the remote object that DSTask implementations call, acting on the
 * engine task with the given id. Subclasses add the calls of the specific task types.
 */
public class DralaTaskImpl implements RemoteDSTask {

    /**
     * Used only to build the DSWorkflow in getWorkflow.
     */
    private final int mWorkflowId;

    /**
     * The key for every engine lookup, and the value that getDSTaskID returns.
     */
    private final int mTaskId;

    /**
     * Exports the object for RMI; in firewall mode on the fixed workflow proxy port, as the
     * workflow objects are. Task types without a generated stub get a dynamic one.
     */
    public DralaTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        // Both ids are assigned before the export below, so no remote call can reach the object
        // before it has them.
        mWorkflowId = workflowId;
        mTaskId = taskId;
        // Firewall mode is on only when the property equals "true", ignoring case; a missing
        // property or any other value uses port 0.
        String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
        if (sFirewall != null && sFirewall.equalsIgnoreCase("true")) {
            // In firewall mode the proxy port property must be present and numeric, or
            // Integer.parseInt throws NumberFormatException and construction fails.
            int iPort = Integer.parseInt(System.getProperty("com.cymelia.docushare.rmi.proxyport.workflow"));
            UnicastRemoteObject.exportObject(this, iPort);
        } else {
            // port 0: the generated stub where there is one, else a dynamic one
            UnicastRemoteObject.exportObject(this, 0);
        }
    }

    /** The engine task; DSException WORKFLOW_MISSING_REMOTE_TASK_INSTANCE when it no longer exists. */
    protected Task getTaskLocal() throws DSException {
        // There is no cached reference, so each call sees the engine's current task or fails if it
        // is gone.
        Task task = WorkflowManager.getTask(mTaskId);
        if (task == null) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE);
        }
        return task;
    }

    /** Adds a value to the comma-separated list held in a string attribute of the task. */
    protected void appendToList(String name, String value) throws DSException {
        Task task = getTaskLocal();
        Object list = task.retrieveAttribute(name);
        // A missing or empty attribute gives "a" for value "a"; then appending "b" gives "a,b".
        // Values are not deduplicated or escaped, so appending "b" again gives "a,b,b".
        String text = (list == null || list.toString().length() == 0) ? value : list + "," + value;
        // The list is always stored back as a string, whatever type the attribute held before.
        task.storeAttribute(name, text, DSTask.STRING_TYPE);
    }

    /** The engine task with the given id; DSException WORKFLOW_MISSING_REMOTE_TASK_INSTANCE when there is none. */
    protected static Task engineTask(DSTaskID id) throws DSException {
        // A null id fails with the same error code as an id the engine does not know.
        Task t = id == null ? null : WorkflowManager.getTask(id.getValue());
        if (t == null) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE);
        }
        return t;
    }

    private static Task engineTask(DSTask task) throws DSException {
        // The engine task is resolved through the DSTask's own id, so the argument only needs to
        // carry a valid DSTaskID.
        Task t = WorkflowManager.getTask(task.getDSTaskID().getValue());
        if (t == null) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE);
        }
        return t;
    }

    private static ArrayList toDSTasks(Iterator tasks) throws DSException, RemoteException {
        ArrayList list = new ArrayList();
        while (tasks.hasNext()) {
            // Each task is wrapped through RemoteUtility, which reuses one remote object per task
            // id; the iterator's order is kept.
            list.add(RemoteUtility.getDSTask((Task) tasks.next()));
        }
        return list;
    }

    public void abort() throws DSException, RemoteException {
        getTaskLocal().abort();
    }

    public void addPredecessor(DSTask predecessor) throws DSException, RemoteException {
        // The engine task is fetched first and the predecessor second; if either is missing, the
        // call throws before the link is changed.
        getTaskLocal().addPredecessor(engineTask(predecessor));
    }

    public void removePredecessor(DSTask predecessor) throws DSException, RemoteException {
        getTaskLocal().removePredecessor(engineTask(predecessor));
    }

    public void forceDone() throws DSException, RemoteException {
        getTaskLocal().forceDone();
    }

    public void forceReady() throws DSException, RemoteException {
        getTaskLocal().forceReady();
    }

    public void setDone() throws DSException, RemoteException {
        getTaskLocal().setDone();
    }

    public Object getAttribute(String name) throws DSException, RemoteException {
        return getTaskLocal().retrieveAttribute(name);
    }

    public void setAttribute(String name, Serializable value) throws DSException, RemoteException {
        // The stored type name comes from the value's runtime class, e.g. "java.lang.Integer" for
        // an Integer; a null value is stored with a null type.
        getTaskLocal().storeAttribute(name, value, value == null ? null : value.getClass().getName());
    }

    public void setAttribute(String name, Serializable value, Class type) throws DSException, RemoteException {
        // The caller's class gives the type name here, so it can differ from the value's own
        // class.
        getTaskLocal().storeAttribute(name, value, type == null ? null : type.getName());
    }

    public void removeAttribute(String name) throws DSException, RemoteException {
        getTaskLocal().removeAttribute(name, false);
    }

    /** The group role is kept as an engine role named by the group handle. */
    public DSHandle getDSGroupRole() throws DSException, RemoteException {
        Role role = getTaskLocal().getRole();
        // The role name is read back as a handle, so setDSGroupRole(h) followed by this call gives
        // a handle built from h.toString().
        return role == null ? null : new DSHandle(role.getName());
    }

    public void setDSGroupRole(DSHandle groupRole) throws DSException, RemoteException {
        // A null handle clears the role; otherwise the role carries only the handle string as its
        // name.
        getTaskLocal().setRole(groupRole == null ? null : new Role(null, groupRole.toString()));
    }

    public DSTaskID getDSTaskID() throws DSException, RemoteException {
        // This is built from the stored id without an engine lookup, so it still answers after the
        // engine task is gone.
        return new DSTaskID(mTaskId);
    }

    public int getScopedID() throws DSException, RemoteException {
        return getTaskLocal().getScopedId();
    }

    public void setScopedID(int scopedId) throws DSException, RemoteException {
        getTaskLocal().setScopedId(scopedId);
    }

    public String getName() throws DSException, RemoteException {
        return getTaskLocal().getName();
    }

    public void setName(String name) throws DSException, RemoteException {
        getTaskLocal().setName(name);
    }

    public String getNotes() throws DSException, RemoteException {
        return getTaskLocal().getNotes();
    }

    public void setNotes(String notes) throws DSException, RemoteException {
        getTaskLocal().setNotes(notes);
    }

    /** The engine's state ordinals 0 to 4 are READY, ACTIVE, DONE, ABORT and PASSIVE. */
    public DSTaskState getState() throws DSException, RemoteException {
        // An ordinal outside 0 to 4 maps to UNKNOWN rather than throwing.
        switch (getTaskLocal().getState().getOrd()) {
            case 0: return DSTaskState.READY;
            case 1: return DSTaskState.ACTIVE;
            case 2: return DSTaskState.DONE;
            case 3: return DSTaskState.ABORT;
            case 4: return DSTaskState.PASSIVE;
            default: return DSTaskState.UNKNOWN;
        }
    }

    public DSWorkflow getWorkflow() throws DSException, RemoteException {
        // This uses the stored workflow id with no task lookup; RemoteUtility throws if the engine
        // no longer has the workflow.
        return RemoteUtility.getDSWorkflow(mWorkflowId);
    }

    public DSTask getParent() throws DSException, RemoteException {
        Task parent = getTaskLocal().getParent();
        // A task with no parent gives null rather than a DSTask.
        return parent == null ? null : RemoteUtility.getDSTask(parent);
    }

    public ArrayList getPredecessors() throws DSException, RemoteException {
        return toDSTasks(getTaskLocal().getPredecessors());
    }

    public ArrayList getSuccessors() throws DSException, RemoteException {
        return toDSTasks(getTaskLocal().getSuccessors());
    }

    public boolean isRoot() throws DSException, RemoteException {
        return getTaskLocal().isRoot();
    }

    public DSHandle getResource() throws DSException, RemoteException {
        Resource r = getTaskLocal().getResource();
        // The handle is made from the engine resource's id, which setResource uses again as the
        // lookup key.
        return r == null ? null : new DSHandle(r.getId());
    }

    public void setResource(DSHandle resource) throws DSException, RemoteException {
        // The handle string is the key in ResourceManager, and its result is stored as it is; a
        // null handle clears the resource.
        getTaskLocal().setResource(resource == null ? null : ResourceManager.getResource(resource.toString()));
    }

    public long getDuration() throws DSException, RemoteException {
        return getTaskLocal().getDuration();
    }

    public void setDuration(long duration) throws DSException, RemoteException {
        getTaskLocal().setDuration(duration);
    }

    public Date getEarliestStartDate() throws DSException, RemoteException {
        return getTaskLocal().getEarliestStartDate();
    }

    public void setEarliestStartDate(Date earliestStartDate) throws DSException, RemoteException {
        getTaskLocal().setEarliestStartDate(earliestStartDate);
    }

    public Date getStartDate() throws DSException, RemoteException {
        return getTaskLocal().getStartDate();
    }

    public Date getEndDate() throws DSException, RemoteException {
        return getTaskLocal().getEndDate();
    }

    public float getProgress() throws DSException, RemoteException {
        return getTaskLocal().getProgress();
    }

    public void setProgress(float progress) throws DSException, RemoteException {
        getTaskLocal().setProgress(progress);
    }

    /** The id of the template the task's workflow was made from. */
    public int getTemplateId() throws DSException, RemoteException {
        Workflow wf = getTaskLocal().getWorkflow();
        // A task with no workflow gives 0 here and null in getTemplateUID.
        return wf == null ? 0 : wf.getTemplateId();
    }

    public String getTemplateUID() throws DSException, RemoteException {
        Workflow wf = getTaskLocal().getWorkflow();
        return wf == null ? null : wf.getTemplateUID();
    }

    public Point getLocation() throws DSException, RemoteException {
        return getTaskLocal().getLocation();
    }

    public void setLocation(Point location) throws DSException, RemoteException {
        getTaskLocal().setLocation(location);
    }

    public void setLocation(int x, int y) throws DSException, RemoteException {
        getTaskLocal().setLocation(x, y);
    }
}
