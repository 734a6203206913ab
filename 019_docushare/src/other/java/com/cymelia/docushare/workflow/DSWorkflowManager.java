/*
 * Declares the operations for creating, copying, instantiating, importing and exporting workflows
 * and templates; for activating, aborting and removing them; for adding and looking up tasks; and
 * for querying workflows and worklists by resource, state, name pattern, attributes or document.
 * Many lookups return DSWorkflowID or DSTaskID arrays, which callers then resolve through
 * getWorkflow, getWorkflowBean or getTask. Several queries come as overload families in which
 * shorter forms drop the paging, ordering or filter arguments. As an interface it holds no state
 * of its own.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSEventObj;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * This is the DSWorkflowManager interface. Interface for
 * managing workflows. non-instantiable.
 */
public interface DSWorkflowManager
{
    /**
     * The task type is a plain String, which the compiler does not check against any class or
     * constant.
     */
    DSTask addChildTask(DSTask parentTask, String taskType) throws DSException;
	DSTask addChildTask(DSTask parentTask, String aName, String taskType) throws DSException;
    /**
     * The widest overload adds a start Date and an array of parent tasks; note that here taskType
     * comes before aName, the reverse of the two-String overload above, and swapping the two still
     * compiles.
     */
    DSTask addChildTask(DSTask task,
                         String taskType,
                         String aName,
                         Date startDate,
                         DSTask[] parentTasks)
            throws DSException;
    /**
     * The two createWorkflow overloads take the definition as an XML string plus a userKey and
     * differ only by a DSHandle user placed before name.
     */
    DSWorkflow createWorkflow(String xmlDef, String userKey, String name) throws DSException;
    DSWorkflow createWorkflow(String xmlDef, String userKey, DSHandle user, String name) throws DSException;
	DSWorkflow copyWorkflow(DSWorkflow aTemplate, String userKey) throws DSException;
    /**
     * exportXML takes an ID and returns XML text, while importXML takes a file name and returns an
     * ID, so the pair do not take the same kind of argument.
     */
    String exportXML(DSWorkflowID aWorkflowID) throws DSException;
    DSWorkflowID[] getAllWorkflows() throws DSException;
    DSTask getTask(DSTaskID id) throws DSException;
    String getTaskName(DSTaskID id) throws DSException;
    DSWorkflowID getTaskWorkflow(DSTaskID id) throws DSException;
    DSWorkflow getTemplateByUID(String aUID) throws DSException;
    DSWorkflow getTemplateByUID(String aUID, String userKey) throws DSException;
    DSWorkflow getWorkflow(DSWorkflowID id) throws DSException;
    DSWorkflowBean getWorkflowBean(DSWorkflowID id) throws DSException;
    String getWorkflowName(DSWorkflowID aId) throws DSException;
    /**
     * State filtering comes as an int overload and a DSWorkflowFilter overload;
     * DSWorkflowFilter.getValue gives the int a filter holds.
     */
    DSWorkflowID[] getWorkflows(int states) throws DSException;
    DSWorkflowID[] getWorkflows(DSWorkflowFilter states)
            throws DSException;
    DSWorkflowID[] getWorkflowsByNamePattern(String aNamePattern)
            throws DSException;
    DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID aTemplateId)
            throws DSException;
    DSWorkflowID[] getWorkflowTemplates() throws DSException;
    DSWorkflowID getWorkflowWithUniqueKey(String uniqueKey)
            throws DSException;
    DSWorkflowID importXML(String filename) throws DSException;
    void activateWorkflow(DSWorkflow aWorkflow) throws DSException;
    void abortWorkflow(DSWorkflow aWorkflow) throws DSException;
    /**
     * getResourceTasks repeats the same pattern for tasks: a plain form, an int states form and a
     * DSTaskFilter form.
     */
    DSTaskID[] getResourceTasks(DSWorkflowID aWorkflowID, DSHandle resource) throws DSException;
    DSTaskID[] getResourceTasks(DSWorkflowID aWorkflowID, DSHandle resource, int states)
        throws DSException;
    DSTaskID[] getResourceTasks(DSWorkflowID aWorkflowID, DSHandle resource, DSTaskFilter states)
        throws DSException;
    /**
     * The getResourceWorklist overloads grow step by step: a pending-only flag, then an
     * assigned-only flag, then a start and end index.
     */
    DSTaskID[] getResourceWorklist(DSHandle resource) throws DSException;
    DSTaskID[] getResourceWorklist(DSHandle resource, boolean aPendingOnlyFlag)
        throws DSException;
    DSTaskID[] getResourceWorklist(DSHandle resource, boolean aPendingOnlyFlag,
                                      boolean aAssignedOnlyFlag)
        throws DSException;
	/**
	 * Takes the same two flags as the paged worklist overload below, without the indices.
	 */
	int getResourceWorklistCount(DSHandle resource, boolean aPendingOnlyFlag,
                                        boolean aAssignedOnlyFlag)
			throws DSException;
    DSTaskID[] getResourceWorklist(DSHandle resource, boolean aPendingOnlyFlag,
                                        boolean aAssignedOnlyFlag, int aStartIndex, int anEndIndex)
        throws DSException;
    DSWorkflowID[] getResourceWorkflows(DSHandle resource) throws DSException;
    DSWorkflowID[] getResourceWorkflows(DSHandle resource, int states)
        throws DSException;
    DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter states)
        throws DSException;
    /**
     * The paged getResourceWorkflows overloads take startIndex and endIndex; this interface leaves
     * open whether endIndex is inclusive.
     */
    DSWorkflowID[] getResourceWorkflows(DSHandle resource, int states, int startIndex, int endIndex,
                                           boolean reverse) throws DSException;
    /**
     * One overload pairs aTypeField and aType with paging; the next keeps them with the reverse
     * flag but takes no indices.
     */
    DSWorkflowID[] getResourceWorkflows(DSHandle resource, int states, int startIndex, int endIndex,
                                           String aTypeField, String aType) throws DSException;
    DSWorkflowID[] getResourceWorkflows(DSHandle resource, int states, boolean reverse,
                                           String aTypeField, String aType) throws DSException;
    boolean hasResource(DSWorkflowID aWorkflowID, DSHandle resource)
            throws DSException;

	/**
	 * Method getCallbackClassMap.
	 * 
	 * @return HashMap
	 */
	HashMap getCallbackClassMap() throws DSException;

	/**
	 * Method getTasks.
	 * 
	 * @param index
	 * @param count
	 * @param onlyAssigned
	 * @param resource
	 * @return DSTaskID[]
	 */
	DSTaskID[] getTasks(
		int index,
		int count,
		boolean onlyAssigned,
		DSHandle resource,
		boolean includeAborted,
		DSHandle parent)
		throws DSException;
		
	/**
 	* Set a user attribute.
 	*/
	 public void setUserAttribute(DSHandle resource, String name, String value)
 		throws DSException;

 	/**
 	* Get a user attribute.
 	*/
 	public String getUserAttribute(DSHandle resource, String name)
 		throws DSException;

    void publish(DSEventObj aEventObj) throws DSException;
    DSWorkflow instantiateWorkflow(DSWorkflow aTemplate, String userKey)
            throws DSException;
    DSWorkflow instantiateWorkflow(String uid, String userKey)
            throws DSException;
	
    void removeTask(DSTaskID aTaskID) throws DSException;
    void removeWorkflow(DSWorkflowID aWorkflowID) throws DSException;
    DSAdminWorkflowManager getAdminWorkflowManager() throws DSException;
	public File exportWorkflowAsJPG(DSWorkflow workflow) throws DSException;
    DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowID) throws DSException;
	/**
	 * Names and values are passed as two separate arrays rather than one map, so callers keep them
	 * in the same order and length.
	 */
	public DSWorkflowID[] getWorkflowsByAttributes(String[] names, String[] values) 
		throws DSException;
	public DSTaskID[] getTasksByAttributes(String[] names, String[] values)
		throws DSException;
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle handle) throws DSException;    
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle handle, int flags) throws DSException;    
}
