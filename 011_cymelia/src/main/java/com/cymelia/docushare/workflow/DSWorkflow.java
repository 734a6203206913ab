package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * DSWorkflow represents a workflow with an ordered list of tasks. Tasks are
 * ordered as defined in the workflow DAG. When tasks are dependent on one
 * another, they appear in the correct order. If they are independent, they do
 * not appear in any particular order. The head of the list will always be the
 * root task.
 * 
 */
public interface DSWorkflow {

    /**
     * Do not set this attribute directly using the setAttribute() call. Use
     * the setName() API.
     */
    public static final String ATTRIBUTE_NAME = "DSWorkflow";
    /**
     * Do not set this attribute directly using the setAttribute() API.
     */
    public static final String OWNER = "Owner";

    /**
     * Returns true if the workflow has been activated; false otherwise.
     * 
     * @return boolean true if activated, false otherwise.
     */
    public boolean isActivated() throws DSException;

    /**
     * Returns true if the workflow has completed execution; return false if not.
     * 
     * @return true if DONE, false if not
     */
    public boolean isDone() throws DSException;

    /**
     * This method will return true if the workflow is a template. It will
     * return false if it is not.
     * 
     * @return true if template; false otherwise.
     * @see DSTemplateID
     */
    public boolean isTemplate() throws DSException;

    /**
     * This method will return true if the workflow is valid. If any of the
     * tasks in the workflow have not been properly configured, it will return
     * false. If all the tasks have been properly configured, it will return
     * true.
     * 
     */
    public boolean isValid() throws DSException;
    
    /**
     * This method will return true if the workflow contains aborted tasks.
     * If any task in the workflow is aborted, it will return true. If all the tasks 
     * have not been aborted, it will return false.   
     */
    
    public boolean hasAbortedTasks() throws DSException;
    
    /** This method will return array of aborted Tasks if workflow contains. */

    public DSTask[] getAbortedTasks() throws DSException;
    
    /**
     * Gets the root task of this workflow. This method returns a specific task
     * implementation. Calls to DSTask methods will fail and should use the
     * DSWorkflowManager methods instead.
     * 
     * @return task an instance of DSTask
     * @see DSTask
     */
    public DSTask getRootTask() throws DSException;

    /**
     * Gets the root task owner of this workflow. This method returns of the
     * owner of the root task.
     * @return owner userid of this workflow
     */
    public String getRootTaskOwner() throws DSException;


    /**
     * Gets the task of this workflow using the task id
     * 
     * @return task an instance of DSTask
     * @see DSTask
     */
    public DSTask getTask(final DSTaskID taskID) throws DSException;

    /**
     * Gets the child task of this workflow using the index absolutely.
     * 
     * This method can be safely called from a workflow template.
     * 
     * @return task an instance of DSTask
     * @see DSTask
     */
    public DSTask getScopedTask(int index) throws DSException;

    /**
     * Fetch an array of all tasks in this workflow tree. This method returns a
     * specific task implementation. If you use these task methods instead of
     * the DSWorkflowEngine methods, you may not be able to call DSTask methods
     * in this list.
     * 
     * @see DSTask
     */
    public DSTask[] getTasks() throws DSException;

    /**
     * Returns a hashmap of all tasks in this workflow along with their names.
     * 
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     * @see com.cymelia.docushare.workflow.DSTaskID
     */
    public HashMap<DSTaskID, String> getTasksIDName() throws DSException;

    /**
     * Returns this workflow's unique ID.
     * 
     * @see com.cymelia.docushare.workflow.DSWorkflowID
     * 
     * @return ID
     */
    public DSWorkflowID getDSWorkflowID() throws DSException;

    /**
     * This method assigns an arbitrary, named object to the workflow. The
     * object can be any serializable object.
     * 
     * CBTs can set attributes at runtime. This feature allows callback tasks to
     * keep track of some state that may help in another parallel task. This
     * workflow attribute can be accessed using the getAttribute method
     * 
     * @see #getAttribute
     */
    public void setAttribute(final String name, final Serializable value) throws DSException;

    /**
     * This method returns an attribute set via the setAttribute() call.
     * 
     * @return Object serializable value
     */
    public Object getAttribute(final String name) throws DSException;

    /**
     * Stores the given DSHandle in the DSWorkflow under the given name. If the
     * DSHandle is already stored under the given name, then it is replaced.
     * 
     * @param name
     *            name under which this document handle is saved
     * @param dsHandle
     *            a valid handle to a document already created in the
     *            repository
     * @see #getDocument
     */
    public void setDocument(final String name, final DSHandle dsHandle) throws DSException;

    /**
     * Stores the given DSHandle in the DSWorkflow under the given name and
     * type. If the DSHandle is already associated with the given name and
     * type, then it is replaced.
     * 
     * @param name
     *            name under which this document handle is saved
     * @param dsHandle
     *            a valid handle to a document already created in the
     *            repository
     * @param type
     *            arbitrary type of the document
     * @see #getDocument
     */
    public void setDocument(final String name, final DSHandle dsHandle, final String type)
            throws DSException;

    /**
     * Deletes the given DSHandle from the DSWorkflow. The DSHandle is no
     * longer accessible from the workflow after this call.
     * 
     * @param name
     *            name under which this document handle is saved
     * @see #getDocument
     */
    public void deleteDocument(String name) throws DSException;

    /**
     * Retrieves the DSHandle under the given name from the DSWorkflow.
     * 
     * @param name
     *            name for the DSHandle
     * @return the DSHandle for the document, null if not found
     * @see #setDocument
     */
    public DSHandle getDocument(final String name) throws DSException;

    /**
     * This method retrieves the names of documents stored in this workflow.
     * 
     * @return a list of document names stored in this workflow.
     */
    public ArrayList getDocuments() throws DSException;

    /**
     * Retrieves the type associated with the given name from the DSWorkflow.
     * 
     * @param name
     *            name for the DSHandle
     * @return the type for the document, null if not found
     * @see #setDocument
     */
    public String getDocumentType(final String name) throws DSException;

    /**
     * This method gets the name of the workflow
     * 
     * @return name of the workflow.
     */
    public String getName() throws DSException;

    /**
     * This method sets the name of the workflow
     * 
     */
    public void setName(final String name) throws DSException;

    /**
     * This method sets the user defined key of the workflow
     * 
     */
    public void setUniqueKey(final String key) throws DSException;

    /**
     * This method gets the user defined key of the workflow
     * 
     * @return the user defined key.
     */
    public String getUniqueKey() throws DSException;

    /**
     * Gets the workflow state
     * 
     * @return the status of the workflow
     */
    public DSWorkflowState getState() throws DSException;

    /**
     * Gets the template ID for the instantiated workflow
     * 
     * @return the template's DSWorkflowID
     */
    public DSWorkflowID getTemplateId() throws DSException;

    /**
     * Sets the template uid for this workflow.
     */
    public void setTemplateUID(final String uid) throws DSException;

    /**
     * Return the template uid for this workflow
     */
    public String getTemplateUID() throws DSException;
}
