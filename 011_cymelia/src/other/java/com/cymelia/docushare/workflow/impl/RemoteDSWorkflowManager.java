/*
 * Declares the remote-call form of the workflow manager, with methods that create, find, run and
 * administer workflows and their tasks. It extends java.rmi.Remote, so every method declares
 * RemoteException beside DSException, and a caller must handle both. Most methods copy a
 * DSWorkflowManager signature, often with different parameter names, while a few exist only here:
 * the task bean lookup, old-workflow removal and archiving, the engine bean, and JAR loading.
 * Beans and IDs are what callers pass back in to reach a workflow or task.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.workflow.DSDocumentRoutingBean;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskBean;
import com.cymelia.docushare.workflow.DSTaskFilter;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTemplateID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowBean;
import com.cymelia.docushare.workflow.DSWorkflowEngineBean;
import com.cymelia.docushare.workflow.DSWorkflowFilter;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.WorkflowSearchDto;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends Remote so that implementations can be exported over RMI. Any argument or result that
 * crosses that boundary must be Serializable or itself Remote.
 */
public interface RemoteDSWorkflowManager extends Remote, Serializable {
    /** Defined in DSWorkflowManager */
    public DSTask addChildTask(DSTask task, String str) throws DSException, RemoteException;

    public DSTask addChildTask(DSTask task, String str1, String str2) throws DSException,
            RemoteException;

    /**
     * Takes the same argument positions as the five-argument addChildTask in DSWorkflowManager:
     * parent, name, type, due date, then the predecessor tasks.
     */
    public DSTask addChildTask(DSTask task, String str1, String str2, Date date, DSTask[] tasks)
            throws DSException, RemoteException;

    public DSWorkflow createWorkflow(final String name, final String description,
            final String wftType) throws DSException, RemoteException;

    public DSWorkflow createWorkflow(final String name, final String description,
            final DSHandle handle, final String wftType) throws DSException, RemoteException;

    public DSWorkflow copyWorkflow(final DSWorkflow orig, final String name) throws DSException,
            RemoteException;

    /** exports xml and imports from it */
    public String exportXML(final DSWorkflowID wfId) throws DSException, RemoteException;

    public DSWorkflowID[] getAllWorkflows() throws DSException, RemoteException;

    /** Gets the task for the given task id. */
    public DSTask getTask(final DSTaskID tid) throws DSException, RemoteException;

    public String getTaskName(final DSTaskID taskID) throws DSException, RemoteException;

    /**
     * Has no counterpart in DSWorkflowManager, which exposes only the workflow bean and the
     * routing bean.
     */
    public DSTaskBean getTaskBean(final DSTaskID taskID) throws DSException, RemoteException;

    public DSWorkflowID getTaskWorkflow(DSTaskID tid) throws DSException, RemoteException;

    public DSWorkflow getTemplateByUID(final String uid) throws DSException, RemoteException;

    /**
     * The second String fills the position of the name argument in the two-argument
     * DSWorkflowManager.getTemplateByUID.
     */
    public DSWorkflow getTemplateByUID(final String uid, final String workflowName)
            throws DSException, RemoteException;

    public DSWorkflow getWorkflow(final DSWorkflowID wfID) throws DSException, RemoteException;

    public String getWorkflowName(final DSWorkflowID wfID) throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflows(DSWorkflowFilter filter) throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflows(int filter) throws DSException, RemoteException;

    public List<WorkflowSearchDto> getWorkflowsWithOwnerPrivateTemplate(String principal)
            throws DSException, RemoteException;

    public DSWorkflowBean getWorkflowBean(DSWorkflowID wfID) throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflowsByNamePattern(final String workflowNamePattern)
            throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflowsFromTemplate(final DSTemplateID templateID)
            throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflowTemplates() throws DSException, RemoteException;

    public DSWorkflowID getWorkflowWithUniqueKey(final String uid) throws DSException,
            RemoteException;

    /**
     * Unlike the one-argument importXML in DSWorkflowManager, this form takes a second String.
     * Callers that cross the remote boundary must supply it.
     */
    public DSWorkflowID importXML(final String xml, String encrypted) throws DSException,
            RemoteException;

    /** Workflow Functions */
    public void activateWorkflow(final DSWorkflow wf) throws DSException, RemoteException;

    public void abortWorkflow(final DSWorkflow wf) throws DSException, RemoteException;

    public DSTaskID[] getResourceTasks(DSWorkflowID wfID, DSHandle resourceHandle)
            throws DSException, RemoteException;

    public DSTaskID[] getResourceTasks(DSWorkflowID wfID, DSHandle resourceHandle,
            DSTaskFilter filter) throws DSException, RemoteException;

    public DSTaskID[] getResourceTasks(DSWorkflowID wfID, DSHandle resourceHandle, int state)
            throws DSException, RemoteException;

    /**
     * Only the three- and five-argument worklist forms exist here. A caller using the one- or
     * two-argument forms of DSWorkflowManager must pass both flags explicitly.
     */
    public DSTaskID[] getResourceWorklist(DSHandle handle, boolean done, boolean aborted)
            throws DSException, RemoteException;

    /**
     * Takes the same handle and flags as the worklist methods, so a caller can get the total
     * before paging with the offset and limit form below.
     */
    public int getResourceWorklistCount(DSHandle handle, boolean done, boolean aborted)
            throws DSException, RemoteException;

    public DSTaskID[] getResourceWorklist(DSHandle resourceHandle, boolean done, boolean aborted,
            final int offset, int limit) throws DSException, RemoteException;

    public DSWorkflowID[] getResourceWorkflows(DSHandle resourceHandle) throws DSException,
            RemoteException;

    public DSWorkflowID[] getResourceWorkflows(DSHandle resourceHandle, DSWorkflowFilter filter)
            throws DSException, RemoteException;

    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int state)
            throws DSException, RemoteException;

    /**
     * The final boolean filters on done workflows, and the int state filters on workflow state, as
     * in the matching DSWorkflowManager signature.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int offset,
            final int limit, final int state, final boolean includeDone) throws DSException,
            RemoteException;

    /**
     * Replaces includeDone with a name wildcard and a sort string. The next overload keeps
     * includeDone and drops offset and limit.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int offset,
            final int limit, final int state, final String nameWildcard, final String sort)
            throws DSException, RemoteException;

    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int state,
            final boolean includeDone, final String nameWildcard, final String sort)
            throws DSException, RemoteException;

    public boolean hasResource(final DSWorkflowID wfID, final DSHandle resourceHandle)
            throws DSException, RemoteException;

    public void publish(final DSEventObj event) throws DSException, RemoteException;

    public DSWorkflow instantiateWorkflow(final DSWorkflow template, final String name)
            throws DSException, RemoteException;

    /**
     * Declared without public, but interface members are implicitly public, so it has the same
     * access as the others. The same holds for removeTask, removeOldWorkflows and
     * archiveWorkflows.
     */
    void setUserAttribute(final DSHandle resourceHandle, final String name, final String value)
            throws DSException, RemoteException;

    public String getUserAttribute(final DSHandle resourceHandle, final String name)
            throws DSException, RemoteException;

    void removeTask(DSTaskID taskID) throws DSException, RemoteException;

    /** Admin Functions */
    public void removeWorkflow(final DSWorkflowID wf) throws DSException, RemoteException;

    /**
     * The one-argument form takes no closedOnly flag. The two-argument form below documents how
     * that flag limits removal to closed workflows.
     */
    void removeOldWorkflows(Date before) throws DSException, RemoteException;

    /** removes workflows before the given date, if <i>closedOnly</i> is true, leaves the open ones alone. */
    public void removeOldWorkflows(Date before, boolean closedOnly) throws DSException,
            RemoteException;

    /* interface for workflow provisioning */
    public DSWorkflowEngineBean getDSWorkflowEngineBean() throws DSException, RemoteException;

    /**
     * Its arguments are in the same positions as the uniqueKey and newKey arguments of
     * DSWorkflowManager.instantiateWorkflow(String, String).
     */
    public DSWorkflow instantiateWorkflow(final String uid, final String workflowName)
            throws DSException, RemoteException;

    /**
     * Returns a java.io.File, which is Serializable, so it can be returned over RMI.
     */
    public File exportWorkflowAsJPG(DSWorkflow wf) throws DSException, RemoteException;

    /** archives workflows before the given date. */
    void archiveWorkflows(Date before) throws DSException, RemoteException;

    public DSDocumentRoutingBean getDocRoutingBean(final DSWorkflowID wfID) throws DSException,
            RemoteException;

    /**
     * Takes the location and a file name as separate arguments.
     */
    public void loadJARFile(URL url, String fileName) throws DSException, RemoteException;

    public DSTaskID[] getTasksByAttributes(String[] names, String[] values) throws DSException,
            RemoteException;

    public DSWorkflowID[] getWorkflowsByAttributes(String[] names, String[] values)
            throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflowsForDocument(final DSHandle resourceHandle)
            throws DSException, RemoteException;

    public DSWorkflowID[] getWorkflowsForDocument(final DSHandle resourceHandle, int state)
            throws DSException, RemoteException;

    /**
     * Returns a raw HashMap, so callers must cast its keys and values themselves.
     */
    public HashMap getCallbackClassMap() throws DSException, RemoteException;

    /**
     * Types line up by position with DSWorkflowManager.getTasks: startIndex, maxResults,
     * includeDone, handle, includeAborted and targetHandle map in order onto offset, limit, done,
     * containerHandle, aborted and ownerHandle.
     */
    public DSTaskID[] getTasks(int offset, int limit, boolean done, DSHandle containerHandle,
            boolean aborted, DSHandle ownerHandle) throws DSException, RemoteException;
}
