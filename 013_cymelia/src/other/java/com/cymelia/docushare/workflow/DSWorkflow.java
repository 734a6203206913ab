package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Abstracts the idea of a workflow, a set of tasks under a root task.
 *
 * @see #getTasks
 * @see #getRootTask
 */

public interface DSWorkflow {

	/**
	 * These are fixed attribute names. Values set through setAttribute must be Serializable.
	 */
	public static final String ATTRIBUTE_NAME = "DSWorkflow";
	public static final String OWNER = "Owner";

	// ///////////////// Attributes //////////////////////

	/**
	 * Set the specified workflow attribute value<br>
	 * @param name The attribute name
	 * @param data The attribute value 
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setAttribute(String name, Serializable data) throws com.cymelia.docushare.DSException;

	/**
	 * Get the specified workflow attribute value<br>
	 * @param name The attribute name
	 * @return The attribute value 
	 * @exception com.cymelia.docushare.DSException
	 */
	public Object getAttribute(String name) throws com.cymelia.docushare.DSException;

	// ///////////////// Workflow State //////////////////////

	/**
	 * Returns true if the current workflow has been activated.
	 */	
	public boolean isActivated() throws com.cymelia.docushare.DSException;

	/**
	 * Returns true if the workflow is done.
	 */
	public boolean isDone() throws com.cymelia.docushare.DSException;

	/**
	 * Returns true if the workflow is a template.
	 */
	public boolean isTemplate() throws com.cymelia.docushare.DSException;

	/**
	 * Returns true if the workflow is valid.
	 */
	public boolean isValid() throws com.cymelia.docushare.DSException;

	// ///////////////// Task access //////////////////////

	/**
	 * Get the status of the workflow to determine if it has any ABORT tasks.
	 */
	public boolean hasAbortedTasks() throws com.cymelia.docushare.DSException;

	/**
	 * Get the array of ABORTed tasks in the workflow.
	 */
	public DSTask[] getAbortedTasks() throws com.cymelia.docushare.DSException;

	/**
	 * Get the top most DSTask within the workflow.
	 */
	public DSTask getRootTask() throws com.cymelia.docushare.DSException;

	/**
	 * Get a task within the workflow.
	 */
	public DSTask getTask(DSTaskID id) throws com.cymelia.docushare.DSException;

	/** 
	 * Get all the tasks in the workflow.
	 */
	public DSTask[] getTasks() throws com.cymelia.docushare.DSException;

	// ///////////////// Workflow access //////////////////////

	/**
	 * Get the run-time workflow ID for the DSWorkflow object.
	 */
	public DSWorkflowID getDSWorkflowID() throws com.cymelia.docushare.DSException;

	// ///////////////// Resource access //////////////////////

	/**
	 * Associate a document handle with the workflow under the specified name.
	 */	
	public void setDocument(String name, DSHandle inst) throws com.cymelia.docushare.DSException;

	/**
	 * The role given here is what getDocumentType later returns for the same name.
	 */
	public void setDocument(String name, DSHandle inst, String role) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflow document of the specified name.
	 */
	public DSHandle getDocument(String name) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflow documents
	 */
	public ArrayList getDocuments() throws com.cymelia.docushare.DSException;
	
	/**
	 * Get the role of the specified workflow document.
	 */
	public String getDocumentType(String name) throws com.cymelia.docushare.DSException;

	// ///////////////// Naming //////////////////////

	/**
	 * Returns the name associated with workflow. This is not the workflow ID.
	 */
	public String getName() throws com.cymelia.docushare.DSException;
	
	/**
	 * This sets the display name only. The workflow ID is separate and does not change.
	 */
	public void setName(String name) throws com.cymelia.docushare.DSException;
		
	/**
	 * Get the unique key associated with this instance of the executing workflow (if it exists).
	 */
	public String getUniqueKey() throws com.cymelia.docushare.DSException;
	
	/**
	 * Set the unique key associated with this instance of the executing workflow.
	 */
	public void setUniqueKey(String unique) throws com.cymelia.docushare.DSException;	

	// ///////////////// Workflow state access //////////////////////

	/**
	 * Returns the workflow state.
	 */
	public DSWorkflowState getState() throws com.cymelia.docushare.DSException;


	/**
	 * Returns the id of the associated workflow template for this workflow.
	 */
	public DSWorkflowID getTemplateId() throws com.cymelia.docushare.DSException;

}
