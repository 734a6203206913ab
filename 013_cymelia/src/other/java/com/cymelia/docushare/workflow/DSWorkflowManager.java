package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSEventObj;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/** 
 * The DSWorkflowManager manages and instantiates workflows and their tasks.
 */
public interface DSWorkflowManager {

	/**
	 * This is the shortest overload. The task class is chosen by the implementation, not by the
	 * caller.
	 */
	public DSTask addChildTask (DSTask parent, String name) throws DSException;
		
	/**
	 * Creates a new child task.
	 * @param parent The parent task.
	 * @param name The name of the task.
	 * @param classname specification the Java class of the task.
	 * @return A {@link DSTask dstask} 
	 * interface representing the new task
	 */
	
	public DSTask addChildTask (DSTask parent, String name, String classname) throws DSException;

	/**
	 * Creates a new child task.
	 * @param parent The parent task.
	 * @param name The name of the task.
	 * @param classname specification the Java class of the task.
	 * @param earliestStartDate Date.
	 * @param predecessors list of predecessors.
	 * @return A {@link DSTask dstask} 
	 * interface representing the new task
	 */
	
	public DSTask addChildTask(DSTask parent, String name, String classname, Date earliestStartDate, DSTask[] predecessors) throws DSException;
	

	/**
	 * Creates a new workflow of the specified type associated with the specified name.
	 * @param type The workflow type
	 * @param name The name to be associated with the workflow
	 * @param uniqueKey The unique key of the workflow
	 *
	 * @return A {@link DSWorkflow dsworkflow} object to manipulate the new
	 * workflow instance
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflow createWorkflow(String type, String name, String uniqueKey) throws com.cymelia.docushare.DSException;

	/**
	 * Creates a new workflow of the specified type associated with the specified name and the root resource.
	 * @param type The workflow type
	 * @param name The name to be associated with the workflow
	 * @param resource The root resource associated with the workflow
	 * @param uniqueKey The unique key of the workflow
	 *
	 * @return A {@link DSWorkflow dsworkflow} object to manipulate the new
	 * workflow instance
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflow createWorkflow(String type, String name, DSHandle resource, String uniqueKey) throws com.cymelia.docushare.DSException;

	/**
	 * Creates a new workflow instance based on the specified workflow object.
	 * @param inst The workflow to duplicate
	 * @param name The name to be associated with the new instance
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflow copyWorkflow(DSWorkflow inst, String name) throws com.cymelia.docushare.DSException;

	/**
	 * Exports the workflow to XML
	 *
	 * @param workflowID The ID of the workflow to export
	 * @return A string with the XML representation of the workflow
	 * @exception com.cymelia.docushare.DSException
	 */
	public String exportXML(DSWorkflowID workflowID) throws com.cymelia.docushare.DSException;

	/**
	 * Returns a list for DSWorkflowIds for the all workflows in the workflow engine.
	 */
	public DSWorkflowID[] getAllWorkflows() throws com.cymelia.docushare.DSException;

	/**
	 * This looks a task up by its run-time ID across all workflows, unlike DSWorkflow.getTask,
	 * which searches only one workflow.
	 */
	public DSTask getTask(DSTaskID taskId) throws com.cymelia.docushare.DSException;

	/**
	 * Get the name of the specified task ID.
	 * @param taskId The ID of the task
	 * @exception com.cymelia.docushare.DSException
	 */
	public String getTaskName(DSTaskID taskId) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflow ID associated with the specified task.
	 * @param taskId	The ID of the task
	 * @return the workflow ID
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID getTaskWorkflow(DSTaskID taskId) throws com.cymelia.docushare.DSException;

	/**
	 * This gives a live workflow object to manipulate. getWorkflowBean below gives a read-only
	 * snapshot instead.
	 */
	public DSWorkflow getWorkflow(DSWorkflowID workflowId) throws com.cymelia.docushare.DSException;
	
	/**
	 * The bean carries its own creation timestamp, so a caller can tell how stale the data is.
	 */
	public DSWorkflowBean getWorkflowBean(DSWorkflowID workflowId) throws com.cymelia.docushare.DSException;
	
	/**
	 * Get the name of the specified workflow ID.
	 * @param workflowId The ID of the workflow
	 * @exception com.cymelia.docushare.DSException
	 */
	public String getWorkflowName(DSWorkflowID workflowId) throws com.cymelia.docushare.DSException;

	/**
	 * Get a list of workflow IDs based on the specified workflow filter.
	 * @param filter The filter used to narrow the list of workflows
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getWorkflows(DSWorkflowFilter filter) throws com.cymelia.docushare.DSException;

	/**
	 * Get a list of workflow IDs based on the specified workflow state.
	 * @param state The state of the workflows to be searched
	 * @return The array of workflow IDs that meet the search criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getWorkflows(int state) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflows based on pattern matching against the workflow name
	 * @param name The workflow name or search pattern
	 * @return The array of workflow IDs that match
	 * 
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getWorkflowsByNamePattern(String name) throws com.cymelia.docushare.DSException;		

	/**
	 * Returns all workflows from the specified template ID.
	 * @param templateId The template ID
	 * @return An array of workflows that are based on 
	 * the specified workflow template ID
	 */
	public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID templateId) throws com.cymelia.docushare.DSException;	

	/**
	 * Get all the workflow templates
	 *
	 * @return The workflow template IDs.
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getWorkflowTemplates() throws com.cymelia.docushare.DSException;

	/**
	 * Returns the DSWorkflowID of the workflow with the specified unique key.
	 */
	public DSWorkflowID getWorkflowWithUniqueKey(String uniqueKey) throws com.cymelia.docushare.DSException;

	/**
	 * Imports the workflow XML and creates a workflow in the workflow system.
	 * @param xml A string containing the workflow's xml representation
	 * @return A DSWorkflowID for the workflow 
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID importXML(String xml) throws com.cymelia.docushare.DSException;

	/**
	 * Activate the specified workflow.
	 * @param inst The workflow to activate
	 * @exception com.cymelia.docushare.DSException
	 */		
	public void activateWorkflow(DSWorkflow inst) throws com.cymelia.docushare.DSException;
	
	/**
	 * DSWorkflow could be aborted by this method.
	 * @param inst The workflow to abort
	 * @exception com.cymelia.docushare.DSException
	 */			
	public void abortWorkflow(DSWorkflow inst) throws com.cymelia.docushare.DSException;


	// //////// similar to resource and entry methods /////////


	/**
	 * Get all tasks within a workflow associated with the specified DSHandle instance.
	 * @param workflowId The ID of the workflow
	 * @param resourceId The resource associated with the task.
	 * @return An array of taskIds
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowId, DSHandle resourceId) throws com.cymelia.docushare.DSException;

	/**
	 * Get all tasks within a workflow based on a task filter.
	 * @param workflowId The id of the workflow
	 * @param resourceId The resource associated with the task
	 * @param filter The task filter
	 * @return An array of task IDs
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowId, DSHandle resourceId, DSTaskFilter filter) throws com.cymelia.docushare.DSException;

	/**
	 * Get all tasks within a workflow that are in a particular task state.
	 * @param workflowId The id of the workflow
	 * @param resourceId The resource associated with the task
	 * @param state The task state
	 * @return An array of task IDs
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowId, DSHandle resourceId, int state) throws com.cymelia.docushare.DSException;

	/**
	 * Get the to do list for the specified DocuShare object
	 * @param resource The DocuShare resource
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource) throws com.cymelia.docushare.DSException;

	/**
	 * Get all the tasks in the to do list based on the specified resource
	 * @param resource The resource
	 * @param doneListFlag If true, include the tasks that have been executed. Otherwise exclude them
	 *
	 * @return An array of task IDs
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource, boolean doneListFlag) throws com.cymelia.docushare.DSException;

	/**
	 * Get all the tasks in the to do list based on the specified resource
	 * @param resource The resource
	 * @param doneListFlag If true, include the tasks that have been executed. Otherwise exclude them
	 *
	 * @param abortListFlag  If true, include the tasks that have been aborted.  Otherwise, exclude them 
	 * @return An array of task IDs
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource, boolean doneListFlag, boolean abortListFlag) throws com.cymelia.docushare.DSException;

	/**
	 * Get a task list based on the specified resource.
	 * @param resource The resource ID
	 * @param doneList Whether the done tasks should be included
	 * @param abortList Whether the aborted tasks should be included
	 * @param sIndex The start index for the list
	 * @param size The size of the list
	 * @return The list of task IDs
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource, boolean doneList, boolean abortList, int sIndex, int size) throws com.cymelia.docushare.DSException;

	/**
	 * Get all the workflow objects associated with the specified resource
	 * @param resource The DSHandle instance associated with one of the workflows
	 * @return A  workflow ID array that matches the criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflow objects based on the filter criteria
	 * @param resource The resource
	 * @param filter The filter
	 * @return The array of workflows that meet the search criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter filter) throws com.cymelia.docushare.DSException;

	/**
	 * Get all the workflow objects associated with the specified resource and state
	 * @param resource The resource associated with the workflow
	 * @param state The workflow state
	 * @return A workflow ID array that matches the criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int state) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflows for the specified resource and within the specified range.
	 * @param resource The resource associated with the workflow
	 * @param sIndex The start index for the list.
	 * @param size The size of the list.
	 * @param state The workflow state.
	 * @param instFlag A flag that indicates what type of workflows to return.
	 * @return A workflow IDs array that matches the specified criteria.
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int sIndex, int size, int state, boolean instFlag) throws com.cymelia.docushare.DSException;

	/**
	 * Get a filtered worklist of workflow IDs
	 * @param resource The resource associated with the workflow
	 * @param start The start location in the list
	 * @param count	The number of items to return
	 * @param state The state of the workflow
	 * @param sortOn The column name on which the search is sorted
	 * @param order The order of the search, ascending or descending
	 * @return A workflow ID array that matches the specified criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows (DSHandle resource, int start, int count, int state, String sortOn, String order) throws com.cymelia.docushare.DSException;
	
	/**
	 * Get a filtered worklist of workflow IDs based on the state and if the workflow is a used as a template
	 * @param resource The resource associated with the workflow
	 * @param state The workflow state
	 * @param templateFlag If true, search only for workflows that are templates
	 * @param sortOn Sorting applied to the list
	 * @param order Asc (ascending) or desc (descending) value on the sorting
	 * @return A workflow ID array that matches the specified criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSWorkflowID[] getResourceWorkflows (DSHandle resource, int state, boolean templateFlag, String sortOn, String order) throws com.cymelia.docushare.DSException;
	
	/**
	 * Get the workflows matching the specified attributes.
	 * @return A workflow ID array that matches the specified criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	
	public DSWorkflowID[] getWorkflowsByAttributes (String[] sortOn, String[] order) throws com.cymelia.docushare.DSException;
		
	/**
	 * Get the tasks matching the specified attributes.
	 * @return A task ID array that matches the specified criteria
	 * @exception com.cymelia.docushare.DSException
	 */
	
	public DSTaskID[] getTasksByAttributes(String[] sortOn, String[] order) throws com.cymelia.docushare.DSException;
	
	/**
	 * get the workflows for the specified document.
	 * @param resource The document's handle.
	 */
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle resource) throws com.cymelia.docushare.DSException;
	
	/**
	 * get the workflows for the specified document and state.
	 * @param resource The document's handle.
	 * @param state State of the workflow.
	 */	
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle resource, int state) throws com.cymelia.docushare.DSException;
	
	/**
	 * Does the workflow have the specified resource
	 * @param workflowId The workflow ID
	 * @param resource The resource to be searched for in the workflow
	 * @return True if the workflow has the resource. 
	 */	
	public boolean hasResource(DSWorkflowID workflowId, DSHandle resource) throws com.cymelia.docushare.DSException;
	
	/**
	 * set workflow user attributes.
	 * @param user DSHandle
	 * @param key to set
	 * @param value to set
	 */	
	public void setUserAttribute(DSHandle user, String key, String value) throws com.cymelia.docushare.DSException;
	
	/**
	 * get workflow user attributes.
	 * @param user DSHandle
	 * @param key
	 */	
	public String getUserAttribute(DSHandle user, String key) throws com.cymelia.docushare.DSException;
	
	/**
	 * This hands a workflow event object to the manager for publishing.
	 */
	public void publish(DSEventObj event) throws com.cymelia.docushare.DSException;		

	
	/**
	 * Instantiate a workflow template.
	 * @param inst DSWorkflow
	 * @param name workflow name
	 */	
	public DSWorkflow instantiateWorkflow(DSWorkflow inst, String name) throws com.cymelia.docushare.DSException ;
	
	/**
	 * The task is named by its ID. No DSTask object is needed.
	 */
	public void removeTask(DSTaskID taskId) throws com.cymelia.docushare.DSException;

	/**
	 * The workflow is named by its ID. No DSWorkflow object is needed.
	 */
	public void removeWorkflow(DSWorkflowID workflowId) throws com.cymelia.docushare.DSException;	 

	/**
	 * Get admin workflow manager.	 
	 */
	public DSAdminWorkflowManager getAdminWorkflowManager() throws com.cymelia.docushare.DSException;
	
	/**
	 * This returns a File holding a JPG rendering of the given workflow.
	 */
	public File exportWorkflowAsJPG(DSWorkflow inst) throws com.cymelia.docushare.DSException;
	
	/**
	 * The routing bean exposes stepInfos and routingInfo as public fields, so callers can change
	 * what they receive.
	 */
	public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowId) throws com.cymelia.docushare.DSException;

	/**
	 * This returns a HashMap whose key and value types are not declared in this signature.
	 */
	public HashMap getCallbackClassMap() throws com.cymelia.docushare.DSException;	
	
	/**
	 * start is an int offset. datatype and page are passed as handles.
	 */
	public DSTaskID[] getTasks (int start, int subLevelTask, boolean done, DSHandle datatype,
			boolean includeTemplate, DSHandle page) throws DSException;
}
