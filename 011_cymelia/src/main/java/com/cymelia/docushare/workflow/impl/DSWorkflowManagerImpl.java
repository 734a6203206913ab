package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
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
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.WorkflowSearchDto;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This is the implementation of DSWorkflowManager.
 */
public class DSWorkflowManagerImpl implements DSWorkflowManager, DSAdminWorkflowManager {
	
    /** The remote workflow server of this instance. */
    private RemoteDSWorkflowManager mManager = null;
    
    /** The session of the logged in user. */
    private DSSession session = null;
    
	/** 
	 * Constuctor to get the DSWorkflowManager
	 */
	public DSWorkflowManagerImpl(DSSession aSession, DSWorkflowManagerToken token)
		throws DSException
	{	
		if (token == null) throw new DSException(DSException.WORKFLOW_INVALID_WORKFLOW_MANAGER_TOKEN, "Invalid DSWorkflowManagerToken instance.");
		try {
            session = aSession;
            DSServerImpl serverImpl = (DSServerImpl)session.getServer(); 
            String address = serverImpl.getRMIAddress("WorkflowServer");
	    
            mManager = (RemoteDSWorkflowManager)DSConnect.connect(address);
		} 
        catch (Exception ex) {
            // Connection failures are ignored here; the calls rebind when no server is bound.
			System.out.println("****************** caught an exception but let's now worry about it now. ******************");
		}
	}    
    
    /**
     * A service method that rebinds to RMI
     */
    private void rebind() throws DSException
    {
        
		try {
            DSServerImpl serverImpl =(DSServerImpl)session.getServer(); 
            String address = serverImpl.getRMIAddress("WorkflowServer");
	    
            mManager = (RemoteDSWorkflowManager)DSConnect.connect(address); 
		} 
        catch (Exception ex) {
		    ex.printStackTrace();
		    throw new DSException(ex.getLocalizedMessage());
		}
    }

	/**
	 * Return the workflow template with the designated uid.
	 * @param uid - the uid of the template to be retrieved.
	 * @return the workflow template with the designated uid.
	 */
	public DSWorkflow getTemplateByUID(String uid) throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getTemplateByUID(uid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Return the workflow template with the designated uid and version
	 * @param uid - the guid of the template to be retrieved.
	 * @param version - the version of the workflow to retrieve
	 * @return the workflow template with the designated uid/version.
	 */
	public DSWorkflow getTemplateByUID(String uid, String version) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getTemplateByUID(uid, version);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Add a child task of the specified class to parent task.
	 * 
	 * @param parent the parent of the child task being added.
	 * @param taskType the class of task to be added.
	 * @return the child task.
	 */
	public DSTask addChildTask(DSTask parent, String taskType) throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.addChildTask(parent, taskType);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Add a child task to parent task.
	 * 
	 * @param parent the parent of the child task.
     * @param taskType the class of the task
     * @param name the name of the task
	 * @return the child task.
	 */
	public DSTask addChildTask(DSTask parent, String taskType, String name) throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.addChildTask(parent, taskType, name);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
    }

	/**
	 * Add a child task to parent task.
	 *
	 * @param parent the parent of the child task.
	 * @param taskType the class of task to be added.
     * @param name the name of the task
	 * @param earliestStartDate the earliest start date by which the task can start.
	 * @param predecessors the array containing tasks that precede the new task.
	 * @return the child task.
	 */
	public DSTask addChildTask(DSTask parent, String taskType, String name, Date earliestStartDate, DSTask[] predecessors) throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.addChildTask(parent, taskType, name, earliestStartDate, predecessors);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Create a new workflow owned by the logged in user.
	 * @param name the name of the workflow being created.
	 * @param workflowClass the class of the workflow being created.
     * @param taskType the class of the root task.
	 * @return the newly created DSWorkflow object.
	 */
	public DSWorkflow createWorkflow(String name, String workflowClass, String taskType) 
		throws DSException 
	{
		try
		{
			if (mManager == null) rebind();
			DSWorkflow workflow = mManager.createWorkflow(name, workflowClass, taskType);
            workflow.setAttribute("Owner", session.getLoginPrincipalHandle().toString());			

			return workflow;
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	

	/**
	 * Creates a new workflow on the resource, owned by the logged in user.  A
	 * new root task is created using the class name given.  
	 * 
	 * @param name the name of the workflow being created.
     * @param workflowClass the class of the workflow
     * @param resource the resource
     * @param rootTaskClassName - the name of the class of the root task to be created.
	 * @return the newly created DSWorkflow object.
	 */
	public DSWorkflow createWorkflow(String name, String workflowClass, DSHandle resource, 
                        String rootTaskClassName) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			DSWorkflow workflow = mManager.createWorkflow(name, workflowClass, resource, rootTaskClassName);

            workflow.setAttribute("Owner", session.getLoginPrincipalHandle().toString());			

			return workflow;
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			
	}	

	/**
	 * Copy the workflow or template to a new workflow with the given name,
	 * owned by the logged in user.
	 */
	public DSWorkflow copyWorkflow(DSWorkflow fromwf, String workflowName) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			DSWorkflow workflow = mManager.copyWorkflow(fromwf, workflowName);

            workflow.setAttribute("Owner", session.getLoginPrincipalHandle().toString());			
			
			return workflow;
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}				
	}

	/**  
	 * Returns the workflow expressed as an XML text document.
	 * @param workflowid the workflow to be exported
	 * @return String representing XML contents
	 */
	public String exportXML(DSWorkflowID workflowid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.exportXML(workflowid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}						
	}	

	/** 
	 * Get all of the DSWorkflowID's in the DS system.
	 * @return all of the DSWorkflowID's in the DS system
     */
	public DSWorkflowID[] getAllWorkflows() throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getAllWorkflows();
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}								
	}	

	/**
	 * Returns the task given its TaskId.  
	 */
	public DSTask getTask(DSTaskID taskid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getTask(taskid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}									
	}	

	/**
	 * Gets the name of the task.
	 */
	public String getTaskName(DSTaskID taskid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getTaskName(taskid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}									
	}

	/**
	 * Gets the bean of the task with the given id.
	 */
	public DSTaskBean getTaskBean(DSTaskID taskid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getTaskBean(taskid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}									
	}	

	/**
	 * Returns the workflow that the task belongs to.
	 */
	public DSWorkflowID getTaskWorkflow(DSTaskID taskid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getTaskWorkflow(taskid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}											
	}	

	/**
	 * Returns the workflow with the workflowoid.
	 * @param workflowoid - the OID of the workflow to get
	 * @return the workflow with the designated workflowoid.
	 */
	public DSWorkflow getWorkflow(DSWorkflowID workflowoid) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflow(workflowoid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}											
	}	

	public DSWorkflowBean getWorkflowBean(DSWorkflowID workflowoid) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowBean(workflowoid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}											
	}

	/**
	 * Returns the name of the workflow.
	 */
	public String getWorkflowName(DSWorkflowID workflowid) 
		throws DSException	
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowName(workflowid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}											
	}	

	/**
	 * Returns an array of DSWorkflowID's of workflows with state in workflowstate
	 * @param workflowstate the DSWorkflowFilter defining the State attribute of
	 * 				     the workflows wanted.
	 */
	public DSWorkflowID[] getWorkflows(DSWorkflowFilter workflowstate) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflows(workflowstate);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}											
	}	

	/**
	 * Returns an array of DSWorkflowID's of workflows with state as given by workflowstate.
	 * @param workflowState the integer constant defining the state expected for returned
	 * 				     workflows.
	 */
	public DSWorkflowID[] getWorkflows(int workflowState) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflows(workflowState);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}												
	}
    /**
     * Returns the workflows which have private templates of the given owner.
     *
     * @param ownerName the owner name that is associated with the workflow.
     */
    public List<WorkflowSearchDto> getWorkflowsWithOwnerPrivateTemplate(String ownerName)
        throws DSException {
        try {
            if (mManager == null) rebind();
            return mManager.getWorkflowsWithOwnerPrivateTemplate(ownerName);
        }
        catch (RemoteException re) {
            re.printStackTrace();
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
        }
    }
    
	/**
	 * Returns an array of DSWorkflowID's of workflows with name like namepattern
	 * @param namepattern name pattern that the wf name should be like
	 */
	public DSWorkflowID[] getWorkflowsByNamePattern(String namepattern) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowsByNamePattern(namepattern);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	

	/**
	 * Gets the DSWorkflowID's of the wfs that are instantiated from a workflow
	 * template.
	 */
	public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID templateoid) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowsFromTemplate(templateoid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	

	/** 
	 * Get the all of the DSWorkflowID's of the templates
	 * @return the ids of the workflow templates
	 */
	public DSWorkflowID[] getWorkflowTemplates() 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowTemplates();
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}
	}	

	/** 
	 * Get the workflow with the GUID
	 * @return the id of the workflow with the GUID
	 */
	public DSWorkflowID getWorkflowWithUniqueKey(String GUID) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getWorkflowWithUniqueKey(GUID);
		}		
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	

	/**
	 * Import a workflow expressed in XML representation, owned by the logged in user.
	 * 
	 * @param wf String containing XML description
	 * @return the id of the imported workflow
	 **/
	public DSWorkflowID importXML(String wf) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			String owner = session.getLoginPrincipalHandle().toString();
			DSWorkflowID wfid = mManager.importXML(wf, owner);
            DSWorkflow workflow = getWorkflow(wfid);
            workflow.setAttribute("Owner", owner);			
			return wfid;			
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}
	}	

	/**
	 * Activates the workflow which instantiates the root task of the workflow and 
	 * runs the root task.  Only the owner or a site admin may do this.
	 */
	public void activateWorkflow(DSWorkflow workflow) 
		throws DSException {
        
        if (!hasPermission(getWorkflow(workflow.getDSWorkflowID()))) {
            throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
        }
            
		try
		{
			if (mManager == null) rebind();
 			mManager.activateWorkflow(workflow);			 
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}
	}	

	/**
	 * Aborts the workflow.  Only the owner or a site admin may do this.
	 */
	public void abortWorkflow(DSWorkflow workflow) 
		throws DSException {
        
        if (!hasPermission(getWorkflow(workflow.getDSWorkflowID()))) {
            throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
        }
            
		try
		{
			if (mManager == null) rebind();
 			mManager.abortWorkflow(workflow);			
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	
	
	/**
	 * Gets the DSTaskID's of the tasks that are instantiated from a workflow
	 * on a resource.
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceTasks(workflowid,resource);						
		}
			catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			 
	}	

	/**
	 * Gets the DSTaskID's of the tasks for a resource that match the
	 * DSTaskFilter taskstate on resource. 
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, 
		DSTaskFilter taskstate) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceTasks(workflowid,resource,taskstate);						
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}

	/**
	 * Gets the DSTaskID's of the tasks for a resource that match the
	 * integer constant taskstate on resource. 
	 */
	public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, 
		DSHandle resource, int taskState) 
		throws DSException {
		
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceTasks(workflowid, resource, taskState);						
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}

	/**
	 * Gets the DSTaskID's of the tasks that are on the worklist of a resource 
	 * (user or group).
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource) 
		throws DSException {		
		return getResourceWorklist(resource, false, true);
	}

	/**
	 * Gets the DSTaskID's of the asynchronous tasks that are on the worklist of a resource 
	 * (user or group).
	 *
     * @param resource the resource to gather worklist data
     * @param leavesOnly return only tasks which have not yet instantiated a wf
	 */
	public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly) 
		throws DSException {		
		return getResourceWorklist(resource, leavesOnly, true);
	}
    
	/**
	 * Gets the DSTaskID's of the tasks matching the filter conditions that are on the 
     *  worklist of a resource (user or group).
	 *
     * @param resource the resource to gather worklist data
     * @param leavesOnly return only tasks which have not yet instantiated a wf
     * @param asynchOnly only return tasks which are waiting for an asynchronous call,
     *                  not manual tasks.
     * @return tasks matching the constraints
     */
	public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, 
                                       boolean asynchOnly) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceWorklist(resource, leavesOnly, asynchOnly);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
    }

	/**
	 * Gets the number of tasks matching the filter conditions that are on the 
     *  worklist of a resource (user or group).
	 *
     * @param resource the resource to gather worklist data
     * @param leavesOnly return only tasks which have not yet instantiated a wf
     * @param asynchOnly only return tasks which are waiting for an asynchronous call,
     *                  not manual tasks.
     * @return the number of tasks matching the constraints
     */
	public int getResourceWorklistCount(DSHandle resource, boolean leavesOnly, 
                                     boolean asynchOnly) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceWorklistCount(resource, leavesOnly, asynchOnly);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
    }

    /**
     * Gets the DSTaskID's of the tasks matching the filter conditions that are on the 
     *  worklist of a resource (user or group).
     *
     * @param resource the resource to gather worklist data
     * @param leavesOnly return only tasks which have not yet instantiated a wf
     * @param asynchOnly only return tasks which are waiting for an asynchronous call,
     *                  not manual tasks.
     * @param startIndex The index of the first worklist to return.  This will always be 
     *            between 0 and getResourceWorklistCount(resource);
     * @param pageSize The maximum number of tasks to return.
     * @return tasks matching the constraints
     */
    public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly, 
                                       boolean asynchOnly, int startIndex, int pageSize) 
        throws DSException {
        try
        {
            if (mManager == null) rebind();
            return mManager.getResourceWorklist(resource, leavesOnly, asynchOnly, startIndex, pageSize);
        }
        catch (RemoteException re)
        {
            re.printStackTrace();
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
        }       
    }
    
	/**
	 * Gets the DSWorkflowID's of the workflows that are instantiated on a resource.
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getResourceWorkflows(resource);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			
	}	

	/**
	 * Gets the DSWorkflowID's of the workflows for a resource that match the
	 * DSWorkflowFilter workflowstate on resource. 
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter workflowstate) 
		throws DSException
	{
        if (mManager == null) rebind();

		try {
            return mManager.getResourceWorkflows(resource, workflowstate);            
		}
		catch (RemoteException re) {
			re.printStackTrace();
            System.out.println("DSWorkflowManagerImpl.getResourceWorkflows: caught exception " + re.getMessage());
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}

	/**
	 * Gets the DSWorkflowID's of the workflows for a resource that match the
	 * integer constant workflowState on resource. 
	 */
	public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowState) 
		throws DSException {
		if (mManager == null) rebind();
		try {
			return mManager.getResourceWorkflows(resource, workflowState);						
        } catch (RemoteException re) {
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}
    
    /**
     * Gets the DSWorkflowID's of the workflows for a resource that match the
     * workflowState on resource.  This is a paged version; an invalid
     * page gives an empty array.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowState, 
                                               int startIndex, int pageSize, 
                                               boolean isRootTaskOwner) 
        throws DSException {
        try {
            if (mManager == null) rebind();
            if (startIndex <= -1 || pageSize <= 0) {
                return new DSWorkflowID[0];
            }
            return mManager.getResourceWorkflows(resource, workflowState, startIndex, 
                                             pageSize, isRootTaskOwner);                        
        } catch (RemoteException re) {
            re.printStackTrace();
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
        }                    
    }
    
    /**
     * Gets the DSWorkflowID's of the workflows for a resource that match the
     * workflowState on resource.  This is a paged version; an invalid
     * page gives an empty array.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowState, 
                                               int startIndex, int pageSize, 
                                               String include, String exclude) 
        throws DSException
    {
        try
        {
            if (mManager == null) rebind();
            if (startIndex <= -1 || pageSize <= 0) {
                return new DSWorkflowID[0];
            }
            return mManager.getResourceWorkflows(resource, workflowState, 
                                               startIndex, pageSize, include, exclude);                        
        }
        catch (RemoteException re)
        {
            re.printStackTrace();
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
        }                    
    }  
    
    /**
     * Gets the DSWorkflowID's of the workflows for a resource that match the
     * workflowState on resource.  Does exclusion but not
     * Pagination.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowState, 
                                               boolean isRootTaskOwner, 
                                               String include, String exclude) 
        throws DSException
    {
        try
        {
            if (mManager == null) rebind();
            return mManager.getResourceWorkflows(resource, workflowState, isRootTaskOwner, include, exclude);                        
        }
        catch (RemoteException re)
        {
            re.printStackTrace();
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
        }                    
    }   
    
	/**
	 * Checks if resource is an owner, worklist or task resource on any task 
	 * of the workflow.
	 */
	public boolean hasResource(DSWorkflowID workflowid, DSHandle resource) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.hasResource(workflowid, resource);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			
	}	


	/**
	 * Sets user attributes in the context of the server 
	 */	
	public void setUserAttribute(DSHandle resource, String attributeName, String 
		attributeValue) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			mManager.setUserAttribute(resource,attributeName,attributeValue);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			
	}	

	/**
	 * Gets a user attribute in the context of the server.
	 */	
	public String getUserAttribute(DSHandle resource, String customAttributeName) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.getUserAttribute(resource,customAttributeName);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}			
	}	

	/** 
	 * Publishes the event to the workflow server.
	 */
	public void publish(DSEventObj objectRef) 
		throws DSException {
        
		try
		{
			if (mManager == null) rebind();
			mManager.publish(objectRef);				
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}
        
	/**
	 * Instantiates a workflow from a workflow template or a workflow.  The
	 * instantiated workflow is named workflowName.
	 */
	public DSWorkflow instantiateWorkflow(DSWorkflow fromwf, String workflowName) 
		throws DSException
	{
		try
		{
			if (mManager == null) rebind();
			return mManager.instantiateWorkflow(fromwf, workflowName);						
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}					
	}		

	/**
	 * Instantiates a workflow from the template where the UID is fromUID.  The
	 * instantiated workflow is named workflowName.
	 */
	public DSWorkflow instantiateWorkflow(String fromUID, String workflowName) 
		throws DSException {
		try
		{
			if (mManager == null) rebind();
			return mManager.instantiateWorkflow(fromUID,workflowName);						
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}							
	}	

	/**
	 * Return the Admin Manger for the current server user.
	 */
	public DSAdminWorkflowManager getAdminWorkflowManager() 
		throws DSException {	
		try
		{
			// 1: site admin
			if (session.isAdmin(1) == false)
				throw new DSAdminPrivilegeException(6,	"Not a siteAdmin.");
			
			return((DSAdminWorkflowManager)this);	 			
		}
		catch (DSException dse)
		{
			dse.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, dse.getLocalizedMessage());				
		}									
	}	

	/**
	 * Removes the task with handle DSTaskID.
	 */
	public void removeTask(DSTaskID taskid) 
		throws DSException	{
        
        // Owner or site admin only
        DSWorkflowID wfid = getTaskWorkflow(taskid);
        DSWorkflow wf = getWorkflow(wfid);
        if (!hasPermission(wf)) {
            throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
        }                

		try
		{
			if (mManager == null) rebind();
			mManager.removeTask(taskid);	
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}								
	}	

	/**
	 * Removes the workflow.
	 */
	public void removeWorkflow(DSWorkflowID workflowid) 
		throws DSException {

        // Owner or site admin only
        DSWorkflow wf = getWorkflow(workflowid);
        if (!hasPermission(wf)) {
            throw new DSAdminPrivilegeException(6, "Not authorized to perform this call.");
        }
        
		try
		{
			if (mManager == null) rebind();
			mManager.removeWorkflow(workflowid);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}	
        catch (DSException dse) {
			dse.printStackTrace();
			throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, dse.getLocalizedMessage());
        }
	}	
    
    /**
     * Checks if the user is a site admin or the owner of the workflow.
     * @return if the user has this permission.
     */
    private boolean hasPermission(DSWorkflow workflow)
        throws DSException {	
        try {
			if (mManager == null) rebind();

			// Are we site admin.
			if (session.isAdmin(1) == true) {
				return true;
            }
            
            Object val = workflow.getAttribute("Owner");
            if (val == null) {
                return false;
            }
            return (val.toString().equals(session.getLoginPrincipalHandle().toString()));
		}
		catch (DSException dse) {
			dse.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, dse.getLocalizedMessage());				
        }
    }
    
	/**
	 * Removes workflows that ended earlier than the date passed in.
	 */
	public void removeOldWorkflows(Date endDate) 
		throws DSException
	{
		try
		{		
			if (mManager == null) rebind();
			mManager.removeOldWorkflows(endDate);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Removes workflows which ended earlier than the date passed in.
	 *
	 * @param includeIncomplete whether incomplete workflows are removed too.
	 */
	public void removeOldWorkflows(Date endDate, boolean includeIncomplete) 
		throws DSException
	{
		try
		{		
			if (mManager == null) rebind();
			mManager.removeOldWorkflows(endDate, includeIncomplete);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

	/**
	 * Gets the workflow engine bean.
	 */
	public DSWorkflowEngineBean getDSWorkflowEngineBean()
		throws DSException {
		try
		{
			if (mManager==null) rebind();
			return mManager.getDSWorkflowEngineBean();
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}
	}


    /**
     *   Serialize DSWorkflow to JPG file.
     *
     *   @param workflow      DS Workflow object
     *   @return        returns file
     */
    public File exportWorkflowAsJPG(DSWorkflow workflow) 
        throws DSException {   
        try {
            if (mManager==null) rebind();
            return mManager.exportWorkflowAsJPG(workflow);
        }
        catch (RemoteException re) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, new Exception(re.getMessage()));
		}		


    }

    
    /**
     * Archives the workflows.
     * @param endDate the date before which we archive workflows
     */
	public void archiveWorkflows(Date endDate) 
		throws DSException  {
		try
		{
			if (mManager == null) rebind();
			mManager.archiveWorkflows(endDate);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}

    /**
     * Get the document routing bean.
     * @param workflowid the id of the document routing that we want then bean for
     * @return document routing bean with the workflow data required for executing 
     *         the workflow steps.
     */
	public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowid)
		throws DSException {
		try {
			if (mManager == null) rebind();
            return mManager.getDocRoutingBean(workflowid);
		}
		catch (RemoteException re) {
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}
	}
	
	/**
	 * Take the JAR file URL, add the JAR to the list of URL's to
	 * search for the classkey when looking for implementation classes for WF's
	 * @param jarFileURL - Fully qualified JAR file URL
	 */
	public void loadJARFile(URL jarFileURL, String classkey)
		throws DSException {			
		try {
			if (mManager == null) rebind();
            mManager.loadJARFile(jarFileURL, classkey);
		}
		catch (RemoteException re) {
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}	
			
	}

    /**
     * A call back to get the tasks with selector attributes that match the
     * caller's constraints.
     * Selector 1 is the attribute name and the selector 2 is the value
     * @param selectorAttributes A string array of the the selectors in this query
     * @param selectorValues A string array of the the selectors() in this query
     * @return An array of matching tasks
     */	
	public DSTaskID[] getTasksByAttributes(String[] selectorAttributes, String[] selectorValues) 
		throws DSException	{
		try
		{
                if (mManager == null) rebind();
                return mManager.getTasksByAttributes(selectorAttributes, selectorValues);
    
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}	

    /**
     * A call back to get the workflows with selector attributes that match the
     * caller's constraints.
     * Selector 1 is the attribute name and the selector 2 is the value
     * @param selectorAttributes A string array of the the selectors in this query
     * @param selectorValues A string array of the the selectors() in this query
     * @return An array of matching workflows
     */	
	public DSWorkflowID[] getWorkflowsByAttributes(String[] selectorAttributes, String[] selectorValues) 
		throws DSException	{
		try
		{
                if (mManager == null) rebind();
                return mManager.getWorkflowsByAttributes(selectorAttributes, selectorValues);
    
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}
   
	/**
	 * A call back to get the IDs of the workflows bound to the document(blob).
     * @param blob the DSHandle of a the blob associated with a document
     * @return the workflowIDs of the workflows that operated on this document.
     */
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle blob) 
		throws DSException {
        
		try
		{
			if (mManager == null) rebind();
            return mManager.getWorkflowsForDocument(blob);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}
    
	/**
	 * A call back to get the IDs of the workflows bound to the document(blob) that
     * have the requested state.
     * @param blob the DSHandle of a the blob associated with a document
     * @param routingDocState - the requested state of the routing doc.
     * @return the workflowIDs for the requested routing docs.
     */
	public DSWorkflowID[] getWorkflowsForDocument(DSHandle blob, int routingDocState) 
		throws DSException {
        
		try
		{
			if (mManager == null) rebind();
            return mManager.getWorkflowsForDocument(blob, routingDocState);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		
	}    
    
    /**
     * Returns the callback class map of the workflow server.
     */
    public HashMap getCallbackClassMap()
        throws DSException {
        
		try
		{
			if (mManager == null) rebind();
            return mManager.getCallbackClassMap();
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}                
    }
    
	/**
	 * A call back to get the tasks matching the workflow and task filters,
	 * optionally restricted to a resource and a role.
	 * @param workflowFilter numeric workflow filter
	 * @param taskFilter numeric task filter
	 * @param filterResource whether to restrict the tasks to the resource
	 * @param resource the resource handle
	 * @param filterRole whether to restrict the tasks to the role
	 * @param role the role handle
	 * @return An array of matching tasks
	 */
	public DSTaskID[] getTasks(int workflowFilter, int taskFilter, boolean filterResource, 
					  DSHandle resource, boolean filterRole, DSHandle role) 
			 throws DSException {
    
		try
		{
			if (mManager == null) rebind();
            return mManager.getTasks(workflowFilter, taskFilter, filterResource, resource, filterRole, role);
		}
		catch (RemoteException re)
		{
			re.printStackTrace();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re.getLocalizedMessage());
		}		        
	}
          
        
}
