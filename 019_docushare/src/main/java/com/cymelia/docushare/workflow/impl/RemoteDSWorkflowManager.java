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
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/**
 * <code>RemoteDSWorkflowManager</code> is the remote interface for the
 * DocuShare Workflow manager. It provides the functions for processing
 * workflow templates, workflows and tasks, and for handling both active and
 * inactive worklist items.
 */
public interface RemoteDSWorkflowManager extends Remote, Serializable {

    /**
     * Every method of this remote interface declares RemoteException, so a caller must handle a
     * transport failure separately from a DSException raised by the workflow manager.
     */
    public DSWorkflowID[]
    getWorkflowTemplates() throws DSException, java.rmi.RemoteException;

    /**
     * The template ID given here is the logical one, and the result lists the workflows created
     * from that template.
     */
    public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID logicalTid)
      throws DSException, java.rmi.RemoteException;
    
    // The following methods work on workflow template.
    // Gets the DSWorkflow object based on the unique key of this workflow
    public DSWorkflow getTemplateByUID(String uid)
      throws DSException, java.rmi.RemoteException;

    /**
     * This overload names the session by its ID string, so a caller with no session object of its
     * own can still look up a template by its unique key.
     */
    public DSWorkflow getTemplateByUID(String sessionId, String uid)
      throws DSException, java.rmi.RemoteException;

    // The following methods work on workflow.
    public DSWorkflowID[]
      getAllWorkflows() throws DSException, java.rmi.RemoteException;

    /**
     * The state is a bare int, so its meaning comes from the workflow state values used elsewhere
     * in the server.
     */
    public DSWorkflowID[] getWorkflows(int state)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * A filter object lets a caller combine conditions that the int-state overload cannot express.
     */
    public DSWorkflowID[] getWorkflows(final DSWorkflowFilter filter)
      throws DSException, java.rmi.RemoteException;

    /**
     * Removal takes only an ID, so the caller does not have to fetch the workflow object first.
     */
    public void removeWorkflow(DSWorkflowID workflowId)
      throws DSException, java.rmi.RemoteException;

    /**
     * Resolves an ID returned by one of the list methods into a full workflow object.
     */
    public DSWorkflow getWorkflow(DSWorkflowID workflowId)
      throws DSException, java.rmi.RemoteException;

    /**
     * The pattern is matched against workflow names; its syntax is decided by the server.
     */
    public DSWorkflowID[] getWorkflowsByNamePattern(java.lang.String pattern)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * The results are paged: startIdx is the first index and count the page size, and ascNotDesc
     * picks the sort direction. Completed tasks appear only when includeCompleted is true.
     */
    public DSTaskID[]
      getTasks(int startIdx, int count, boolean ascNotDesc, DSHandle user, boolean includeCompleted, DSHandle actx)
      throws DSException, java.rmi.RemoteException;

    /**
     * Gets the name of a workflow.
     */
    public String getWorkflowName(final DSWorkflowID wf) throws DSException, RemoteException;

    /**
     * Gets a representative bean for the specified workflow
     */
    public DSWorkflowBean getWorkflowBean(final DSWorkflowID wf) throws DSException, RemoteException;

    /**
     * This variant sets a unique key at creation, which getWorkflowWithUniqueKey can later use to
     * find the workflow again.
     */
    public DSWorkflow createWorkflow(final String parentDsId, final String name, final DSHandle parent, final String uniqueKey)
      throws DSException, java.rmi.RemoteException;

    /**
     * This is the lookup that pairs with the uniqueKey passed to createWorkflow.
     */
    public DSWorkflowID getWorkflowWithUniqueKey(final String uniqueKey)
      throws DSException, java.rmi.RemoteException;

    /**
     * Creates a workflow from a process name, an owner ID and a document string.
     */
    public DSWorkflow createWorkflow(
      final String procName, final String ownerId, final String doc)
      throws DSException, java.rmi.RemoteException;

    /**
     * Makes a runnable instance from a workflow object, tagged with sysId.
     */
    public DSWorkflow instantiateWorkflow(final DSWorkflow w, final String sysId)
      throws DSException, java.rmi.RemoteException;

    /**
     * Same as the object form, but the workflow is named by an expression string.
     */
    public DSWorkflow instantiateWorkflow(final String wExpr, final String sysId)
      throws DSException, java.rmi.RemoteException;

    /**
     * Returns the ID of the imported workflow, with the given user recorded against it.
     */
    public DSWorkflowID importXML(final String xml, final String user)
      throws DSException, java.rmi.RemoteException;

    // returns the JPG representation of the workflow's diagram
    public File exportWorkflowAsJPG(DSWorkflow wf)
      throws DSException, java.rmi.RemoteException;

    /**
     * Gives the XML text for a workflow, the counterpart of importXML.
     */
    public String exportXML(final DSWorkflowID wfId)
      throws DSException, java.rmi.RemoteException;

    /**
     * The copy is tagged with sysId just as instantiateWorkflow tags its result.
     */
    public DSWorkflow copyWorkflow(final DSWorkflow wf, final String sysId)
      throws DSException, java.rmi.RemoteException;

    // Makes the current workflow active
    public void activateWorkflow(final DSWorkflow wf)
      throws DSException, java.rmi.RemoteException;

    /**
     * Takes the whole workflow object, as activateWorkflow does, rather than its ID.
     */
    public void abortWorkflow(final DSWorkflow wf)
      throws DSException, java.rmi.RemoteException;

    /**
     * Archives the workflows dated before the given date.
     */
    public void archiveWorkflows(java.util.Date before)
      throws DSException, java.rmi.RemoteException;

    // The following methods work on task.
    public DSWorkflowID getTaskWorkflow(final DSTaskID tid)
      throws DSException, java.rmi.RemoteException;

    /**
     * The keys and values arrays are read as pairs, so the value at each index goes with the key
     * at the same index.
     */
    public DSTaskID[]
      getTasksByAttributes(final String[] keys, final String[] values)
      throws DSException, java.rmi.RemoteException;

    /**
     * Gets the name of a task
     */
    public String getTaskName(DSTaskID task) throws DSException, RemoteException;

    /**
     * Gets a representative bean for the specified task
     */
    public DSTaskBean getTaskBean(DSTaskID task) throws DSException, RemoteException;

    /**
     * Resolves a task ID into a full task object.
     */
    public DSTask getTask(final DSTaskID tid)
      throws DSException, java.rmi.RemoteException;

    /**
     * preds lists the tasks that come before the new child task.
     */
    public DSTask addChildTask(
      final DSTask task, final String name,
      final String desc, final java.util.Date dueDate, final DSTask[] preds)
      throws DSException, java.rmi.RemoteException;

    /**
     * Removes a task, given only its ID.
     */
    public void removeTask(final DSTaskID tid)
      throws DSException, java.rmi.RemoteException;

    /**
     * Set a workflow specific attribute of a Task.
     *
     * @param tid the handle of the task to set the workflow-specific
     * attribute on.
     * @param attrName the name of the attribute. Must consist only of
     * alphanumeric or underline characters. The name is case-sensitive
     * and cannot equal any standard workflow attribute name.
     * @param attrVal the string value of the new attribute. <code>attrVal</code>
     * may be <code>null</code>.
     */
    public void setUserAttribute(
      final DSHandle tid, final String attrName, final String attrVal)
      throws DSException, java.rmi.RemoteException;

    /**
     * Retreive a workflow specific attribute value from a Task.
     *
     * @param tid the handle of the task to get the workflow-specific
     * attribute from.
     * @param attrName the name of the attribute. Must consist only of
     * alphanumeric or underline characters. The name is case-sensitive
     * and cannot equal any standard workflow attribute name.
     * @return the string value of the attribute.
     */
    public String getUserAttribute(
      final DSHandle tid, final String attrName)
      throws DSException, java.rmi.RemoteException;

    /**
     * Map to contain different types of workflow documents
     */
    public java.util.HashMap getCallbackClassMap()
      throws DSException, java.rmi.RemoteException;

    /**
     * The shortest addChildTask form, with no description, due date or predecessors.
     */
    public DSTask addChildTask(final DSTask task, final String name)
      throws DSException, java.rmi.RemoteException;

    /**
     * Adds a description to the shortest form but still sets no due date or predecessors.
     */
    public DSTask
    addChildTask(final DSTask task, final String name, final String desc)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Lists the tasks in one workflow that belong to the given resource.
     */
    public DSTaskID[]
    getResourceTasks(final DSWorkflowID wid, final DSHandle resource)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Narrows the resource's tasks to those in a single state.
     */
    public DSTaskID[]
      getResourceTasks(final DSWorkflowID wid, final DSHandle resource, final int state)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * A filter lets a caller pick tasks by more than their state alone.
     */
    public DSTaskID[]
      getResourceTasks(final DSWorkflowID wid, final DSHandle resource, final DSTaskFilter filter)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Gets a sorted range of the resource's workflows in the given workstate.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resource, final int startIdx, final int count, 
                             final int workstate, final String sortOrder, final String sortAttribs) 
    	throws DSException, RemoteException;
    
    /**
     * Gets all the workflows available (in any workstate) for the resource.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resource)
        throws DSException, java.rmi.RemoteException;
    
    /**
     * Gets the resource's workflows in the given workstate.
     */
    public DSWorkflowID[]
      getResourceWorkflows(final DSHandle resource, final int workstate)
      throws DSException, java.rmi.RemoteException;

    /**
     * Gives the resource's workflows in one workstate, sorted by sortAttribs in the direction set
     * by ascNotDesc.
     */
    public DSWorkflowID[]
      getResourceWorkflows(final DSHandle resource, final int workstate, final boolean ascNotDesc, final String sortOrder, final String sortAttribs)
      throws DSException, java.rmi.RemoteException;

    /**
     * Paged form: startIdx is the first index and count the page size.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resource, final int startIdx, final int count, 
                                               final int workstate, final boolean ascNotDesc) 
    	throws DSException, RemoteException;

    /**
     * Selects the resource's workflows with a filter object instead of a workstate.
     */
    public DSWorkflowID[]
      getResourceWorkflows(final DSHandle resource, final DSWorkflowFilter filter)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * The two flags control whether new work and completed work appear in the worklist.
     */
    public DSTaskID[]
      getResourceWorklist(final DSHandle resource, final boolean viewNew, final boolean viewCompleted)
      throws DSException, java.rmi.RemoteException;

    /**
     * Counts the same worklist without fetching it, so the count can size the pages before they
     * are read.
     */
    public int getResourceWorklistCount(DSHandle actx, boolean viewWaiting, boolean viewCompleted)
    throws DSException, java.rmi.RemoteException;

    /**
     * Paged worklist: offset is the first item and limit the most items returned.
     */
    public DSTaskID[]
      getResourceWorklist(final DSHandle resource, 
                          final boolean viewMyWaitingWork, 
                          final boolean viewMyCompletedWork, 
                          final int offset, final int limit)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Tells whether the resource takes part in the given workflow.
     */
    public boolean hasResource(final DSWorkflowID wid, final DSHandle resource)
      throws DSException, java.rmi.RemoteException;

    /**
     * Hands a server event to the workflow manager.
     */
    public void publish(DSEventObj dsEvent)
      throws DSException, RemoteException;

    /**
     * Returns a bean describing the workflow engine.
     */
    public DSWorkflowEngineBean getDSWorkflowEngineBean()
      throws DSException, java.rmi.RemoteException;

    // Returns a bean for the Workflow Document Routing page. 
    public DSDocumentRoutingBean getDocRoutingBean(final DSWorkflowID workflow)
      throws DSException, java.rmi.RemoteException;

    /**
     * Loads the named JAR from the given code server URL.
     */
    void loadJARFile(final java.net.URL codeserver,  final String jarName)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Lists the workflows that involve the given document.
     */
    public DSWorkflowID[]
    getWorkflowsForDocument(DSHandle resource)
    		throws DSException, java.rmi.RemoteException;
    
    
    /**
     * The same lookup limited to workflows in one state.
     */
    public DSWorkflowID[]
    getWorkflowsForDocument(DSHandle resource, int myWorkflowState)
    		throws DSException, java.rmi.RemoteException;
    
    /**
     * Removes workflows older than the given expiration date.
     */
    public void removeOldWorkflows (java.util.Date expiration)
    		throws DSException, java.rmi.RemoteException;
   
    /**
     * When commitOnEachAccess is true, each removal is committed separately.
     */
    public void removeOldWorkflows (java.util.Date expiration, boolean commitOnEachAccess)
    		throws DSException, java.rmi.RemoteException;
    
    /**
     * The keys and values arrays are read as pairs, with the value at each index going with the
     * key at the same index.
     */
    public DSWorkflowID[] getWorkflowsByAttributes(
      final String[] keys, final String[] values)
      throws DSException, java.rmi.RemoteException;
    
    /**
     * Returns the private templates owned by the given principal.
     */
    public List<WorkflowSearchDto> getWorkflowsWithOwnerPrivateTemplate(String principal)
            throws DSException, RemoteException;

    /**
     * Returns every workflow with its tasks, one map of values a workflow.
     */
    public List<HashMap<String, Object>> getAllWorkflowsTasks()
            throws DSException, RemoteException;

}
