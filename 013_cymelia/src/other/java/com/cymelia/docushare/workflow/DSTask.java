package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * DSTask represents a unit-of-work in a workflow and its state (as represented by the
 * DSTaskState class) at a particular point in time.
 *
 * A unit-of-work is a recursive definition and may be composed of other DSTask (hence
 * the reference to named "tasks" as a unit-of-work).
 *
 * @see com.cymelia.docushare.workflow.DSWorkflow
 */

public interface DSTask extends Serializable {

	/**
	 * The interface extends Serializable, so every implementation, and each value passed to
	 * setAttribute, must be serializable for a task to be stored or passed around.
	 */
	public static final String ATTRIBUTE_NAME = "DSTask";

	/* 
	* Attribute name holding the name of a custom callback class
	* for the task.
	*/
	public static final String CALLBACK_CLASS = "CallbackClass";

	/* Attribute name marking a task as initialized */
	public static final String INITIALIZED = "Task_Initialized";

	/**
	 * Set the task inst attribute value
	 * @param name	attr name
	 * @param data	attr value
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setAttribute(String name, Serializable data) throws com.cymelia.docushare.DSException;

	/**
	 * Set an attribute value
	 * @param name	attr name
	 * @param data	attr value
	 * @param hTTypeCls attr type class
	 * @exception com.cymelia.docushare.DSException
	 */
	public void setAttribute(String name, Serializable data, Class hTTypeCls) throws com.cymelia.docushare.DSException;

	/**
	 * Set the task's state to DONE.
	 */
	public void setDone() throws com.cymelia.docushare.DSException;

	/**
	 * Get the task inst attribute value
	 * @param name	attr name
	 * @return the attr value
	 * @exception com.cymelia.docushare.DSException
	 */
	public Object getAttribute(String name) throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflows run-time task ID for the specified task.
	 *
	 * @return DSTaskID	The task ID for the specified task.
	 */
	public DSTaskID getDSTaskID() throws com.cymelia.docushare.DSException;

	/**
	 * Get the workflows task name for the specified task.
	 */
	public String getName() throws com.cymelia.docushare.DSException;

	/**
	 * Set name for the specified task.
	 */
	public void setName(String name) throws com.cymelia.docushare.DSException;

	/**
	 * Get the state for the specified task.
	 *
	 * @return DSTaskState	The current task's state
	 */
	public DSTaskState getState() throws com.cymelia.docushare.DSException;

	/**
	 * Get the DSWorkflow instance to which the specified task belongs.
	 *
	 * @return DSWorkflow		The workflow that contains the task.
	 */
	public DSWorkflow getWorkflow() throws com.cymelia.docushare.DSException;

	/**
	 * Force a task to the DONE state.
	 */
	public void forceDone() throws com.cymelia.docushare.DSException;

	/**
	 * Force a task to the READY state. 
	 */
	public void forceReady() throws com.cymelia.docushare.DSException;
		
	/**
	 * Initialize a task.
	 */
	public void initialize() throws com.cymelia.docushare.DSException;

	/**
	 * Set the resource associated with the specified task.
	 */
	public void setResource(DSHandle resource) throws com.cymelia.docushare.DSException;

	/**
	 * Get the resource associated with the specified task.
	 * @see #setResource
	 */	
	public DSHandle getResource() throws com.cymelia.docushare.DSException;

	/**
	 * Add a predecessor task to the specified task.
	 */
	public void addPredecessor(DSTask task) throws com.cymelia.docushare.DSException;

	/**
	 * Get the parent task associated with the specified task.
	 */
	public DSTask getParent() throws com.cymelia.docushare.DSException;

	/**
	 * Get the predecessors associated with the specified task.
	 */
	public ArrayList getPredecessors() throws com.cymelia.docushare.DSException;

	/**
	 * Get the successors associated with the specified task.
	 */
	public ArrayList getSuccessors() throws com.cymelia.docushare.DSException;

	/**
	 * Get the DocuShare group role associated with the specified task
	 */
	public DSHandle getDSGroupRole() throws com.cymelia.docushare.DSException;

	/**
	 * Set the DocuShare group role associated with the specified task
	 */
	public void setDSGroupRole(DSHandle groupRole) throws com.cymelia.docushare.DSException;

	/**
	 * Return true if the task is the root task. False otherwise.
	 */
	public boolean isRoot() throws com.cymelia.docushare.DSException;

	/**
	 * Set duration for a task
	 */
	public void setDuration(long duration) throws DSException;

	/**
	 * Get duration for a task
	 */
	public long getDuration() throws DSException;

	/**
	 * Set earliest start date for a task
	 */
	public void setEarliestStartDate(Date date) throws DSException;

	/**
	 * Get earliest start date for a task
	 */
	public Date getEarliestStartDate() throws DSException;

	/**
	 * Get start date for a task
	 */
	public Date getStartDate() throws DSException;
	/**
	 * Get end date for a task
	 */
	public Date getEndDate() throws DSException;

	/**
	 * Get notes for a task
	 */
	public String getNotes() throws DSException;

	/**
	 * Get progress of a task
	 */
	public float getProgress() throws DSException;


	/** Sets a notes for a task
	 * 
	 * @param notes
	 * @throws DSException
	 */
	public void setNotes(String notes) throws DSException;

	/**
	 * Sets a progress of a task
	 * 
	 * @param progress
	 * @throws DSException
	 */
	public void setProgress (float progress) throws DSException;

	/**
	 * Remove the task instance attribute. 
	 * @param name	attr name
	 * @return Object previous attribute object or null if none
	 * @throws DSException
	 */
	public Object removeAttribute(String name) throws com.cymelia.docushare.DSException;

	/**
	 * Removes a task from the predecessors of this task.
	 */
	public void removePredecessor(DSTask task)throws com.cymelia.docushare.DSException;

	/**
	 * Figures out the corresponding template task.
	 */
	public int getTemplateId() throws com.cymelia.docushare.DSException;
	
}
