package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSEventObj;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The DSWorkflowManager has methods for creating and managing workflows as well
 * as administering certain aspects of workflow functionality.
 * <p>
 * Workflows represent logic that is executed on behalf of the user. To be
 * precise, a workflow represents a Directed Acyclic Graph (DAG), whose nodes
 * are units of executable code called 'tasks'. Types of tasks include
 * ConvertMsgTask, UploadToSharePointTask, DSRouteForApprovalTask and
 * DSSendNotificationTask. Refer to each of the specific interfaces for details
 * and examples of their use. Additionally you can create a custom "callback"
 * for any of these task types. See the DSTask interface for details.
 * <p>
 * 
 */
public interface DSWorkflowManager {
    // TASK ----------------------------------------------------------------

    /**
     * Add a child task to an existing task
     * 
     * @param parentTask
     *            parent task
     * @param taskName
     *            the task name string
     * @return the new child task
     */
    public DSTask addChildTask(final DSTask parentTask, final String taskName) throws DSException;

    /**
     * Add a child task to an existing task
     * 
     * @param parentTask
     *            parent task
     * @param taskName
     *            the task name string
     * @param type
     *            the action classname, (if action is a callback).
     * @return the new child task
     */
    public DSTask addChildTask(final DSTask parentTask, final String taskName, final String type)
            throws DSException;

    /**
     * Adds a child task to an existing task and adds predecessor relationships
     * to selected tasks.
     * <p>
     * A child task will not get notified until all predecessor tasks are
     * completed.
     * 
     * @param parentTask
     *            parent task
     * @param taskName
     *            task name
     * @param taskType
     *            the class name
     * @param dueDate
     *            the due date
     * @param preds
     *            an array of DSTasks
     * 
     * @return Task the new task
     */
    public DSTask addChildTask(final DSTask parentTask, final String taskName, final String taskType,
            final Date dueDate, final DSTask[] preds) throws DSException;

    // WORKFLOW -------------------------------------------------------------

    /**
     * Creates a colorless DSWorkflow object with the given name, description
     * and workflow type. The new workflow has a root task and is owned by the
     * security domain within which it is configured and is "not activated",
     */
    public DSWorkflow createWorkflow(final String name, final String description,
            final String wftType) throws DSException;

    /**
     * Creates a colorless DSWorkflow object with the given name, description,
     * workflow type and document handle. The new workflow has a root task and
     * is owned by the same security domain the workflow configuration belongs.
     * When activated, the new workflow is invoked on the given document.
     * 
     */

    public DSWorkflow createWorkflow(final String name, final String description,
            final DSHandle handle, final String wftType) throws DSException;

    /**
     * This method creates a copy of the given workflow and gives it a new name.
     * The new workflow does not preserve color information. It is owned by the
     * current user and is not activated.
     * 
     * @param orig
     *            the workflow to be copied.
     * @param name
     *            the name of the new workflow.
     * @exception DSException
     */
    public DSWorkflow copyWorkflow(final DSWorkflow orig, final String name) throws DSException;

    /**
     * a util funciton to export the workflow as XML.
     * 
     * @param wfId
     *            the id of workflow to be exported
     * @return the xml string of the workflow
     * @exception DSException
     */
    public String exportXML(DSWorkflowID wfId) throws DSException;

    /**
     * Fetch an array of all running and completed workflow instances in DS
     * system.
     * 
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getAllWorkflows() throws DSException;

    /**
     * Gets a task for the given task id
     * 
     * @param taskID
     *            task id
     * @return Task the task instance
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public DSTask getTask(final DSTaskID taskID) throws DSException;

    /**
     * Gets a name for selected task
     * 
     * @param taskID
     *            task id
     * @return String the task name
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public String getTaskName(final DSTaskID taskID) throws DSException;

    /**
     * Get the id of the workflow which this task belongs to.
     * 
     * @param taskID
     *            task id
     * @return the DSWorkflowID
     * @see com.cymelia.docushare.workflow.DSTaskID
     * @exception DSException
     */
    public DSWorkflowID getTaskWorkflow(final DSTaskID taskID) throws DSException;

    /**
     * Fetch a template workflow by name.
     * 
     * @param uid
     *            user defined key of workflow
     * @see #getWorkflowWithUniqueKey
     */
    public DSWorkflow getTemplateByUID(final String uid) throws DSException;

    /**
     * Fetch a template workflow by name.
     * 
     * @param uid
     *            user defined key of workflow
     * @see #getWorkflowWithUniqueKey
     */
    public DSWorkflow getTemplateByUID(final String uid, final String name) throws DSException;

    /**
     * Gets the workflow with given unique ID.
     * 
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflow getWorkflow(final DSWorkflowID wfID) throws DSException;

    /**
     * Gets the workflow bean for the given workflow ID.
     */
    public DSWorkflowBean getWorkflowBean(final DSWorkflowID wfID) throws DSException;

    /**
     * Gets a name for selected workflow.
     * 
     * @param workflowID
     *            the id of this workflow
     * @return String the workflow name
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public String getWorkflowName(final DSWorkflowID workflowID) throws DSException;

    /**
     * Retrieves an array of DSWorkflowIDs which match the given filter. To get
     * all active, inactive, or done workflows, use the filters {@link #getWorkflows(int)}.
     * 
     * @param filter
     *            The DSWorkflowFilter to apply.
     * @return An array of DSWorkflowIDs
     */
    public DSWorkflowID[] getWorkflows(final DSWorkflowFilter filter) throws DSException;

    /**
     * Get all the workflows in this domain or server. Currently, only the
     * DSWorkflowFilter.DS_WF_FILTER_* filters are supported. Complex filters
     * need to implemented in another signature.
     * 
     * @param filter
     *            The new filter which should be applied to the workflow list.
     * @return DSWorkflowID An array of DSWorkflowIDs matching the filter
     *         criteria.
     */
    public DSWorkflowID[] getWorkflows(int filter) throws DSException;

    /**
     * Retrieves all private templates for a principal
     * 
     * @param principal
     *            User principal whose private templates must be fetched
     * @return List<WorkflowSearchDto> List of workflow search DTO
     */
    public List<WorkflowSearchDto> getWorkflowsWithOwnerPrivateTemplate(String principal)
            throws DSException;

    /**
     * Fetch an array of all workflow instances whose name matches the given
     * pattern for later retrieval. The pattern matching is case-insensitive.
     * The wildcard character is represented by the asterisk characters "*" or
     * '%', i.e. you cannot use the pattern ".*".
     * 
     */
    public DSWorkflowID[] getWorkflowsByNamePattern(final String workflowNamePattern)
            throws DSException;

    /**
     * Fetch an array of all workflow templates for this template.
     */
    public DSWorkflowID[] getWorkflowsFromTemplate(final DSTemplateID templateID) throws DSException;

    /**
     * Fetch an array of all workflow templates.
     */
    public DSWorkflowID[] getWorkflowTemplates() throws DSException;

    /**
     * Fetch a workflow instance given the user-defined unique key.
     * 
     */
    public DSWorkflowID getWorkflowWithUniqueKey(final String uid) throws DSException;

    /**
     * a util funciton to import the workflow as XML.
     * 
     * @param xml
     *            The input xml string.
     * @return the workflow ID, null if failed
     * @exception DSException
     */
    public DSWorkflowID importXML(String xml) throws DSException;

    // FUNCTIONS -------------------------------------------------------------

    /**
     * This method should not be cached. Interface can be used to activate
     * workflow from event-cartridge.
     * 
     * Activate workflow in the database.
     * 
     * From this point, workflow cannot be deleted. DSWorkflow.setName() is
     * still allowed.
     * 
     * Can only be called once per workflow.
     * 
     * Once activated and both the activated and modified dates of template is
     * stored for workflow
     * 
     * Ownership changed to RootGroup {@link com.cymelia.docushare.DSException}}
     * if failed to activate the workflow.
     * 
     * @param workflow
     *            The workflow to be invoked.
     * @exception DSException
     */
    public void activateWorkflow(final DSWorkflow workflow) throws DSException;

    /**
     * This method should not be cached. Function can be used to abort workflow
     * from event-cartridge.
     * 
     * Abort workflow in the database.
     * 
     * From this point, workflow cannot be deleted.
     * 
     * Can only be called once per workflow.
     * 
     * Once active workflow be aborted.
     * 
     * Ownership changed to RootGroup {@link com.cymelia.docushare.DSException}}
     * if failed to abort the workflow.
     * 
     * @param workflow
     *            The workflow to be aborted.
     * @exception DSException
     */
    public void abortWorkflow(final DSWorkflow workflow) throws DSException;

    /**
     * This method returns an array of task ids for the given resource in
     * context of the workflow instance
     * 
     * @param workflowID
     *            The workflow instance
     * @param resourceHandle
     *            The resource who's task are to be returned
     * @return taskIDs An array of DSTaskID objects.
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public DSTaskID[] getResourceTasks(final DSWorkflowID workflowID, final DSHandle resourceHandle)
            throws DSException;

    /**
     * This method returns an array of task ids for the given resource in
     * context of the workflow instance, filtered by the given task filter.
     * 
     * @param wfID
     *            The workflow instance
     * @param resource
     *            The resource who's task are to be returned
     * @param filter
     *            task filter
     * @return taskIDs An array of DSTaskID objects.
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public DSTaskID[] getResourceTasks(DSWorkflowID wfID, DSHandle resource, DSTaskFilter filter)
            throws DSException;

    /**
     * This method returns an array of task ids for the given resource in
     * context of the workflow instance, filtered by task state.
     * 
     * @param wfID
     *            The workflow instance
     * @param resource
     *            The resource who's task are to be returned
     * @param state
     *            task state
     * @return taskIDs An array of DSTaskID objects.
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public DSTaskID[] getResourceTasks(DSWorkflowID wfID, DSHandle resource, int state)
            throws DSException;

    /**
     * This method returns an array of task ids of the user's worklist.
     * 
     * @param resourceHandle
     *            The Handle of the resource to return worklist items for.
     * @return taskIDs An array of DSTaskID objects.
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public DSTaskID[] getResourceWorklist(final DSHandle resourceHandle) throws DSException;

    /**
     * A flag indicating whether or not we want to include items that are done
     * in the worklist
     */
    public DSTaskID[] getResourceWorklist(final DSHandle resourceHandle, final boolean withDone)
            throws DSException;

    /**
     * @param resourceHandle
     *            The resource who's task are to be returned
     * @param withDone
     *            A flag indicating whether or not we want to include items
     *            that are done in the worklist
     * @param withAborted
     *            A flag indicating whether or not we want to include tasks in
     *            aborted state
     */
    public DSTaskID[] getResourceWorklist(final DSHandle resourceHandle, final boolean withDone,
            final boolean withAborted) throws DSException;

    /**
     * 
     * This method will return worklist count.
     * 
     * @param resourceHandle
     *            Handle of the resource to return worklist items for.
     * @return worklist size
     * 
     */
    public int getResourceWorklistCount(final DSHandle resourceHandle, boolean withDone,
            final boolean withAborted) throws DSException;

    /**
     * This method will return worklist.
     * 
     * @param resourceHandle
     *            Handle of the resource to return worklist items for.
     * @param withDone
     *            if you want to include DONE tasks in the list
     * @param withAborted
     *            if you want to include ABORTED tasks in the list
     * @param offset
     *            Start index of tasks which should be picked
     * @param limit
     *            Number of tasks which are supposed to be returned
     * @return taskIDs An array of DSTaskID objects.
     * @see com.cymelia.docushare.workflow.DSTaskID
     * 
     */
    public DSTaskID[] getResourceWorklist(final DSHandle resourceHandle, final boolean withDone,
            final boolean withAborted, final int offset, int limit) throws DSException;

    /**
     * @param includeDone
     *            if you want to include DONE tasks in the list
     * @param includeAborted
     *            if you want to include ABORTED tasks in the list
     * @param startIndex
     *            Start index of tasks which should be picked
     * @param maxResults
     *            Number of tasks which are supposed to be returned
     * @return taskIDs An array of DSTaskID objects
     * @see com.cymelia.docushare.workflow.DSTaskID
     * 
     */
    public DSTaskID[] getTasks(int startIndex, int maxResults, boolean includeDone, DSHandle handle,
            boolean includeAborted, DSHandle targetHandle) throws DSException;

    /**
     * This method returns an array of workflow ids associated with specified
     * principal
     * 
     * @param resourceHandle
     *            The resource who's workflows are to be returned
     * @return wfs An array of DSWorkflowID objects.
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle) throws DSException;

    /**
     * This method returns an array of workflow ids associated with the
     * specified resource and filtered by given filter.
     * 
     * @param resourceHandle
     *            handle of the active workflow instance
     * @param filter
     *            The filter to be applied
     * @return array of workflow IDs
     * 
     * @see #getResourceWorkflows
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle,
            DSWorkflowFilter filter) throws DSException;

    /**
     * This method returns an array of workflow ids associated with specified
     * principal
     * 
     * @param resourceHandle
     *            The resource who's workflows are to be returned
     * @param state
     *            The integer state value from WF state
     * @return wfs An array of DSWorkflowID objects.
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int state)
            throws DSException;

    /**
     * This method returns an array of workflow ids associated with specified
     * principal
     * 
     * @param resourceHandle
     *            The resource who's workflows are to be returned
     * @param offset
     *            Offset
     * @param limit
     *            limit
     * @param state
     *            The integer state value from WF state
     * @param includeDone
     *            whether done workflows are included
     * @return wfs An array of DSWorkflowID objects.
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int offset,
            final int limit, final int state, final boolean includeDone) throws DSException;

    /**
     * Paged variant that also filters by a name wildcard and applies a sort; offset is the start
     * index and limit the number of results, as in the other paged lookups.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int offset,
            final int limit, final int state, final String nameWildcard, final String sort)
            throws DSException;

    /**
     * Unpaged variant of the wildcard and sort lookup, with includeDone deciding whether finished
     * workflows are listed.
     */
    public DSWorkflowID[] getResourceWorkflows(final DSHandle resourceHandle, final int state,
            final boolean includeDone, final String nameWildcard, final String sort)
            throws DSException;

    /**
     * This method returns a boolean value depending on if a handle is a
     * resource of the task or not.
     * 
     * @param resourceHandle
     *            The resource whose handle is to look for
     * @return boolean flag depending on if handle is a resource for task
     */
    public boolean hasResource(final DSWorkflowID workflowID, final DSHandle resourceHandle)
            throws DSException;

    /**
     * Publish the event handle to workflow dispatcher
     * 
     */
    public void publish(final DSEventObj event) throws DSException;

    /**
     * This method creates a stand alone workflow instance from this workflow
     * template. This stand alone workflow instance cannot not be cloned
     * further. It sets the name of the workflow.
     * 
     * This operation does not check for ModifySecurity on the template. If the
     * source workflow is a template the instantiated workflow will retain the
     * template's ownership and security on the new object.
     * 
     * @param name
     *            name of the workflow
     * @return the new workflow
     */
    public DSWorkflow instantiateWorkflow(final DSWorkflow template, final String name)
            throws DSException;

    /**
     * This method instantiates a copy of the template workflow with the unique
     * key provided by the client as though the client were actually creating
     * the workflow
     * 
     */
    public DSWorkflow instantiateWorkflow(final String uniqueKey, final String newKey)
            throws DSException;

    /**
     * Returns the map of callback classes.
     * 
     * @return the callback class map.
     */
    public HashMap getCallbackClassMap() throws DSException;

    /**
     * This method sets the user named attribute for the given DSHandle. The
     * name and value can be any string. The attribute is attached to the
     * workflow entity row. This information is retrieved from the database.
     * 
     * The purpose of this facility is to provide a scratch area where a
     * workflow callback can keep state information.
     * 
     * Note that the DSHandle may or may not map directly onto the workflow
     * entity.
     * 
     * @param resourceHandle
     *            DSHandle
     * @param name
     *            name for this attribute
     * @param value
     *            new value for this attribute
     * @exception DSException
     */
    public void setUserAttribute(DSHandle resourceHandle, final String name, final String value)
            throws DSException;

    /**
     * The getUserAttribute method returns a String value for the user named
     * attribute.
     * <p>
     * This method retrieves user named attributes that may have been
     * previously set using setUserAttribute().
     * 
     * @param resourceHandle
     *            DSHandle
     * @param name
     *            attribute name
     * @return value previous set value
     * @exception DSException
     * @see #setUserAttribute
     */
    public String getUserAttribute(final DSHandle resourceHandle, final String name)
            throws DSException;

    /**
     * It removes the child task that is specified by this task. The method
     * should be called after the task is performed for the workflow subtree to
     * be totally removed.
     * 
     * It is invoked whenever new child task needs to be removed from DAG.
     * 
     * If the task is not in READY or INITIALIZED state then this is ignored.
     * 
     * @param taskID
     *            ID of the child which is supposed to be removed.
     * @exception DSException
     *                if the child is not a proper of this task
     * 
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public void removeTask(DSTaskID taskID) throws DSException;

    // ADMIN FUNCTIONS --------------------------------------

    /**
     * removes workflow and its all descendent tasks from the system.
     * 
     * @exception DSException
     */
    public void removeWorkflow(final DSWorkflowID wf) throws DSException;

    /**
     * (Admin Function) Fetch/create and return the admin workflow manager.
     * 
     * @return a valid instance of DSAdminWorkflowManager, or null
     */
    public DSAdminWorkflowManager getAdminWorkflowManager() throws DSException;

    /**
     * Renders the workflow graph to an image file and returns that file.
     */
    public File exportWorkflowAsJPG(DSWorkflow wf) throws DSException;

    /**
     * Returns the document routing bean for the given workflow.
     */
    public DSDocumentRoutingBean getDocRoutingBean(final DSWorkflowID wfID) throws DSException;

    /**
     * @param names
     *            String array
     * @param values
     *            String array
     * @return DSWorkflowID[] worflow DSIds
     */
    public DSWorkflowID[] getWorkflowsByAttributes(String[] names, String[] values)
            throws DSException;

    /**
     * @param names
     *            String array
     * @param values
     *            String array
     * @return DSTaskID[] task IDs
     */
    public DSTaskID[] getTasksByAttributes(String[] names, String[] values) throws DSException;

    /**
     * This method returns an array of workflow ids associated with specifed
     * handle (document\collection).
     * 
     * 
     * @param resourceHandle
     *            The document's handle, whose workflows are to be returned.
     * @return wfs An array of DSWorkflowID objects.
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getWorkflowsForDocument(final DSHandle resourceHandle)
            throws DSException;

    /**
     * This method returns an array of workflow ids associated with specifed
     * handle (document\collection).
     * 
     * 
     * @param resourceHandle
     *            The document's handle, whose workflows are to be returned.
     * @param state
     *            workflow state
     * @return wfs An array of DSWorkflowID objects.
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     */
    public DSWorkflowID[] getWorkflowsForDocument(final DSHandle resourceHandle, int state)
            throws DSException;
}
