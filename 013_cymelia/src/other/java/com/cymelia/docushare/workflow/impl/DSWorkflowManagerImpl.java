/*
 * Gives clients a workflow manager that looks up a remote workflow manager through RMI, using an
 * address from the session's server, and forwards almost every call to it. A RemoteException from
 * a forwarded call becomes a DSException with code 28 and the original exception as its cause.
 * Creating, copying and importing a workflow also stamps an "Owner" attribute with the login
 * principal's handle string. Activating, aborting and removing first call hasPermission, which
 * compares that stamp with the caller unless the caller is an admin at level 1. The constructor
 * must succeed before any call, since every method relies on the mManager and session fields it
 * sets.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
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

import java.io.File;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves both the plain and the admin workflow interfaces from one object, so
 * getAdminWorkflowManager can hand back this same instance after its admin check.
 */
public class DSWorkflowManagerImpl implements DSWorkflowManager, DSAdminWorkflowManager {

    /**
     * Remote stub, assigned once in the constructor and used by every forwarding method; it is
     * null only if construction threw.
     */
    private RemoteDSWorkflowManager mManager = null;
    
	/**
	 * Supplies the server address at construction and the login principal for Owner stamps and
	 * permission checks.
	 */
	private DSSession session = null;

    /**
     * The token is checked before the try, so a null token yields code 3510, not a wrapped
     * exception.
     */
    public DSWorkflowManagerImpl(DSSession aSession, DSWorkflowManagerToken token) throws DSException {

    	if (token == null) {			
			throw new DSException(3510, "Invalid DSWorkflowManagerToken instance.");
		}

		// Everything in this block is wrapped by the catch, so a null session, a failed cast, a
		// malformed address or an unbound name all surface as DSException(ex) with the original
		// cause.
		try
		{
			this.session = aSession;
			// Assumes the session's server is a DSServerImpl, because only that type offers
			// getRMIAddress; any other server type fails the cast and is wrapped below.
			DSServerImpl serverImpl = (DSServerImpl)session.getServer();
			String address = serverImpl.getRMIAddress("WorkflowManager");
	        // Naming.lookup resolves the address to a stub, and the cast requires the bound object
	        // to implement RemoteDSWorkflowManager.
	        mManager = (RemoteDSWorkflowManager)Naming.lookup(address);
		}
		catch(Exception ex)
		{
			throw new DSException(ex);
		}

    }

    /**
     * Shows the pattern the forwarding methods share: arguments go to the stub unchanged, and only
     * transport failures (RemoteException) are turned into code 28.
     */
    public DSTask addChildTask(DSTask parent, String taskClass)
            throws DSException {
		try {
        	return mManager.addChildTask(parent, taskClass);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTask addChildTask(DSTask parent, String taskClass, String taskName)
            throws DSException {
		try {
	        return mManager.addChildTask(parent, taskClass, taskName);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTask addChildTask(DSTask parent, String taskClass, String taskName, Date earliestStart, DSTask[] predecessors)
            throws DSException {
		try {
	        return mManager.addChildTask(parent, taskClass, taskName, earliestStart, predecessors);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflow createWorkflow(String workflowName, String workflowClass, String rootTaskClass)
            throws DSException {
		try {
			// Creation and stamping are two separate calls, so if setAttribute or the principal
			// lookup throws, the caller gets an exception even though the remote createWorkflow
			// has already returned.
			DSWorkflow wf = mManager.createWorkflow(workflowName, workflowClass, rootTaskClass);
			// The stamp is the handle's toString form, the same form hasPermission compares
			// against. Changing either side breaks ownership checks for every later activate,
			// abort or remove.
			wf.setAttribute("Owner", session.getLoginPrincipal().getHandle().toString());
	        return wf;
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflow createWorkflow(String workflowName, String workflowClass, DSHandle resource, String rootTaskClass)
            throws DSException {
		try {
			DSWorkflow wf = mManager.createWorkflow(workflowName, workflowClass, resource, rootTaskClass);
			// Same Owner stamp as the overload without a resource, so workflows created either way
			// pass the same ownership test.
			wf.setAttribute("Owner", session.getLoginPrincipal().getHandle().toString());
	        return wf;
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflow copyWorkflow(DSWorkflow from, String toName)
            throws DSException {
		try {
			// The copy is stamped with the current caller, not the Owner of the source workflow,
			// so whoever copies it may then activate or remove the copy.
			DSWorkflow wf = mManager.copyWorkflow(from, toName);
			wf.setAttribute("Owner", session.getLoginPrincipal().getHandle().toString());
	        return wf;
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * Returns the XML text produced remotely unchanged; importXML below takes such text back in.
     */
    public java.lang.String exportXML(DSWorkflowID workflowid)
            throws DSException {
		try {
	        return mManager.exportXML(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getAllWorkflows()
            throws DSException {
		try {
	        return mManager.getAllWorkflows();
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTask getTask(DSTaskID taskid)
            throws DSException {
		try {
	        return mManager.getTask(taskid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public String getTaskName(DSTaskID taskid)
            throws DSException {
		try {
	        return mManager.getTaskName(taskid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTaskBean getTaskBean(DSTaskID taskid)
            throws DSException {
		try {
	        return mManager.getTaskBean(taskid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID getTaskWorkflow(DSTaskID taskid)
            throws DSException {
    	try {
                return mManager.getTaskWorkflow(taskid);
    	} catch (java.rmi.RemoteException ex) {
    		throw new DSException(28, ex);
        }
    }

    public DSWorkflow getWorkflow(DSWorkflowID workflowid)
            throws DSException {
		try {
	        return mManager.getWorkflow(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowBean getWorkflowBean(DSWorkflowID workflowid)
            throws DSException {
		try {
	        return mManager.getWorkflowBean(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public String getWorkflowName(DSWorkflowID workflowid)
            throws DSException {
		try {
	        return mManager.getWorkflowName(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getWorkflows(DSWorkflowFilter workflowstate)
            throws DSException {
		try {
	        return mManager.getWorkflows(workflowstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * Takes the workflow state as a plain int instead of a DSWorkflowFilter; both overloads go
     * straight to the remote side with no local check.
     */
    public DSWorkflowID[] getWorkflows(int workflowstate)
            throws DSException {
		try {
	        return mManager.getWorkflows(workflowstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getWorkflowsByNamePattern(String namepattern)
            throws DSException {
		try {
	        return mManager.getWorkflowsByNamePattern(namepattern);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getWorkflowsFromTemplate(DSTemplateID templateid)
            throws DSException {
		try {
	        return mManager.getWorkflowsFromTemplate(templateid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getWorkflowTemplates()
            throws DSException {
		try {
	        return mManager.getWorkflowTemplates();
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID getWorkflowWithUniqueKey(String uniqueKey)
            throws DSException {
		try {
	        return mManager.getWorkflowWithUniqueKey(uniqueKey);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * The import returns only an ID, so the workflow is fetched again to attach the Owner stamp
     * before the ID is returned.
     */
    public DSWorkflowID importXML(String wf)
            throws DSException {
		try {
	        DSWorkflowID id = mManager.importXML(wf);
	        
	        // set the current user as the Owner
	        DSWorkflow workflow = getWorkflow(id);
	        workflow.setAttribute("Owner", session.getLoginPrincipal().getHandle().toString());
	        
	        return id;
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * The permission check runs before any remote activation, so an unauthorised caller gets code
     * 6 and the server is never asked to activate.
     */
    public void activateWorkflow(DSWorkflow workflow)
            throws DSException {

    	// if the current user has permission to call this method
	    if (!this.hasPermission(workflow))
	    {
	    	throw new DSAdminPrivilegeException(6,
	    	        "Not authorized to perform this call.");
	    }

		try {
	        mManager.activateWorkflow(workflow);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * Guarded exactly like activateWorkflow; the workflow object passed in is the one whose Owner
     * attribute is compared.
     */
    public void abortWorkflow(DSWorkflow workflow)
            throws DSException {

    	// if the current user has permission to call this method
	    if (!this.hasPermission(workflow))
	    {
	    	throw new DSAdminPrivilegeException(6,
	    	        "Not authorized to perform this call.");
	    }

		try {
	        mManager.abortWorkflow(workflow);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource)
            throws DSException {
		try {
	        return mManager.getResourceTasks(workflowid, resource);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, DSTaskFilter taskstate)
            throws DSException {
		try {
	        return mManager.getResourceTasks(workflowid, resource, taskstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTaskID[] getResourceTasks(DSWorkflowID workflowid, DSHandle resource, int taskstate)
            throws DSException {
		try {
	        return mManager.getResourceTasks(workflowid, resource, taskstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSTaskID[] getResourceWorklist(DSHandle resource) throws DSException {
        // Defaults leavesOnly to false and asyncOnly to true.
        return getResourceWorklist(resource, false, true);
    }

    public DSTaskID[] getResourceWorklist(DSHandle resource, boolean leavesOnly) throws DSException {
        // Keeps asyncOnly at true, so only callers of the three- or five-argument form can turn it
        // off.
        return getResourceWorklist(resource, leavesOnly, true);
    }

    public DSTaskID[] getResourceWorklist(DSHandle resource, 
                                          boolean leavesOnly,
                                          boolean asyncOnly) throws DSException 
    {
		try {
	        return mManager.getResourceWorklist(resource, leavesOnly, asyncOnly);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    /**
     * Paging values go to the remote side as given; unlike the paged getResourceWorkflows
     * overloads, there is no local guard here against a negative start or a zero page size.
     */
    public DSTaskID[] getResourceWorklist(DSHandle resource, 
                                          boolean leavesOnly,
                                          boolean asyncOnly,
                                          int startIndex, 
                                          int pageSize) throws DSException
    {
        try {
            return mManager.getResourceWorklist(resource, leavesOnly, asyncOnly, startIndex, pageSize);
        } 
        catch (java.rmi.RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getResourceWorkflows(DSHandle resource)
            throws DSException {
		try {
	        return mManager.getResourceWorkflows(resource);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, DSWorkflowFilter workflowstate)
            throws DSException {
		try {
	        return mManager.getResourceWorkflows(resource, workflowstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
		}
    }

    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate)
            throws DSException {
		try {
	        return mManager.getResourceWorkflows(resource, workflowstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex, int pageSize, boolean isRootTaskOwner) throws DSException {
        try 
        {
            // A request that cannot name a page returns an empty array without a remote call. For
            // example, startIndex 0 with pageSize 20 is forwarded, but startIndex -1 or pageSize 0
            // gives an empty result.
            if ((startIndex > -1) && (pageSize > 0))
                return mManager.getResourceWorkflows(resource, workflowstate, startIndex, pageSize, isRootTaskOwner);
            else
                return new DSWorkflowID[] {};
        } 
        catch (java.rmi.RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, int startIndex, int pageSize, String includes, String excludes) throws DSException {
        try 
        {
            // Uses the same guard as the paged overload above, for example startIndex 5 with
            // pageSize 0 returns an empty array. The includes and excludes strings go to the
            // remote side uninterpreted.
            if ((startIndex > -1) && (pageSize > 0))
                return mManager.getResourceWorkflows(resource, workflowstate, startIndex, pageSize, includes, excludes);
            else
                return new DSWorkflowID[] {};
        } 
        catch (java.rmi.RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    /**
     * Not paged, so there is no index guard; every call reaches the remote side.
     */
    public DSWorkflowID[] getResourceWorkflows(DSHandle resource, int workflowstate, boolean isRootTaskOwner, String includes, String excludes) throws DSException {
        try 
        {
            return mManager.getResourceWorkflows(resource, workflowstate, isRootTaskOwner, includes, excludes);
        } 
        catch (java.rmi.RemoteException ex) {
            throw new DSException(28, ex);
        }
    }

    
    public boolean hasResource(DSWorkflowID workflowid, DSHandle resource)
            throws DSException {
		try {
	        return mManager.hasResource(workflowid, resource);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    public void setUserAttribute(DSHandle handle, String name, String value)
            throws DSException {
		try {
	        mManager.setUserAttribute(handle, name, value);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    public String getUserAttribute(DSHandle handle, String name)
            throws DSException {
		try {
	        return mManager.getUserAttribute(handle, name);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    /**
     * Hands the event object to the remote manager; nothing is published locally.
     */
    public void publish(DSEventObj event)
            throws DSException {
		try {
	        mManager.publish(event);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    /**
     * Returns the remote result as it comes, with no Owner stamp set here, unlike copyWorkflow.
     */
    public DSWorkflow instantiateWorkflow(DSWorkflow from, String toName) 
            throws DSException {
		try {
	        return mManager.instantiateWorkflow(from, toName);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    public DSAdminWorkflowManager getAdminWorkflowManager()
            throws DSException {

    	// if the current user is not a site admin
    	try
    	{
	        // Level 1 is the admin level this class treats as site admin; hasPermission uses the
	        // same level.
	        if (!this.session.getLoginPrincipal().isAdmin(1))
	        {
	            throw new DSAdminPrivilegeException(6,
	                    "Not a siteAdmin.");
	        }
    	}
    	catch(DSException ex)
    	{
    		// Any DSException raised while fetching the principal or testing admin rights is
    		// rewrapped with code 28, so callers see code 28 rather than the inner code.
    		throw new DSException(28, ex);
    	}

        // On success the caller gets this same object typed as the admin interface; no separate
        // admin connection is made.
        return this;
    }

    public void removeTask(DSTaskID taskid)
            throws DSException {
    	
		// A task carries no Owner of its own, so its workflow is looked up (two remote round trips
		// through this class's wrappers) to find whose Owner stamp governs removal.
		DSWorkflowID id = this.getTaskWorkflow(taskid);
		DSWorkflow wf = this.getWorkflow(id);
    	
    	// if the current user has permission to call this method
	    if (!this.hasPermission(wf))
	    {
	    	throw new DSAdminPrivilegeException(6,
	    	        "Not authorized to perform this call.");
	    }
	    
		try {
	        mManager.removeTask(taskid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    public void removeWorkflow(DSWorkflowID workflowid)
            throws DSException {

    	// The workflow is fetched before removal because the permission check needs its Owner
    	// attribute; a failing fetch stops the removal with code 28.
    	DSWorkflow wf = getWorkflow(workflowid);

    	// if the current user has permission to call this method
	    if (!this.hasPermission(wf))
	    {
	    	throw new DSAdminPrivilegeException(6,
	    	        "Not authorized to perform this call.");
	    }

		try {
	        mManager.removeWorkflow(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }
    
    /**
     * Grants access to an admin at level 1, or else to the user whose handle string equals the
     * workflow's Owner attribute. For example, Owner "X" with caller handle "X" gives true, and a
     * workflow with no Owner gives false for every non-admin.
     */
    private boolean hasPermission(DSWorkflow workflow) throws DSException
    {
    	boolean result = false;
    	
	    try
	    {
		    // if the current user is admin user, allow him to call this
		    // method
		    if (session.getLoginPrincipal().isAdmin(1))
		    {
		    	result = true;
		    }
		    else
		    {
		    	// Read only for non-admins, so an admin check never depends on the workflow's
		    	// attributes.
		    	Object val = workflow.getAttribute("Owner");
			
		    	// return true if this user is the owner
				if ( val == null )
				{
			    	result = false;
				}
				else
				{
			    	// Both sides are compared as strings through toString, the same form used when
			    	// the Owner stamp is written.
			    	result = val.toString().equals(session.getLoginPrincipal().getHandle().toString());
				}
		    }
	    }
		catch(DSException ex)
		{
			// Principal lookups and attribute reads that throw DSException are rewrapped with code
			// 28, so callers of the guarded methods see that code rather than code 6.
			throw new DSException(28, ex);
		}

		return result;
    }

    /**
     * Forwards the cutoff date alone; there is no ownership check here, unlike removeWorkflow.
     */
    public void removeOldWorkflows(Date olderThan) throws DSException
    {
		try {
	        mManager.removeOldWorkflows(olderThan);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }
    
    /**
     * The includeIncomplete flag goes unchanged to the remote side, which decides what it covers.
     */
    public void removeOldWorkflows(Date olderThan, boolean includeIncomplete) throws DSException
    {
		try {
	        mManager.removeOldWorkflows(olderThan, includeIncomplete);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

	/**
	 * Returns the engine bean as produced remotely; nothing is cached locally.
	 */
	public DSWorkflowEngineBean getDSWorkflowEngineBean() throws DSException
	{
		try {
	        return mManager.getDSWorkflowEngineBean();
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
	}

	public File exportWorkflowAsJPG(DSWorkflow workflow) throws DSException
	{
		try {
	        return mManager.exportWorkflowAsJPG(workflow);
		} catch (java.rmi.RemoteException ex) {
			// Unlike the other methods, the cause here is a new Exception carrying only the
			// RemoteException's message, so the original exception and its stack trace are not
			// attached.
			throw new DSException(28, new Exception(ex.getMessage()));
       	}
	}

	/**
	 * Forwards the cutoff date to the remote archive call with no local permission check.
	 */
	public void archiveWorkflows(Date olderThan) throws DSException 
	{
		try {
	        mManager.archiveWorkflows(olderThan);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}		
	}
	
	public DSDocumentRoutingBean getDocRoutingBean(DSWorkflowID workflowid) throws DSException
	{
		try {
	        return mManager.getDocRoutingBean(workflowid);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
	}

	/**
	 * The URL and class name go unchanged to the remote manager, which does the loading.
	 */
	public void loadJARFile(URL jarFile, String className) throws DSException
	{
		try {
	        mManager.loadJARFile(jarFile, className);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
		
	}

    /**
     * Both arrays are passed unchanged; how names pair with values, and what happens when the
     * lengths differ, is decided remotely.
     */
    public DSTaskID[] getTasksByAttributes(String[] attrNames, String[] attrValues) throws DSException
    {
		try {
	        return mManager.getTasksByAttributes(attrNames, attrValues);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

    /**
     * The workflow-level counterpart of getTasksByAttributes, passing the same kind of name and
     * value arrays.
     */
    public DSWorkflowID[] getWorkflowsByAttributes(String[] attrNames, String[] attrValues) throws DSException
    {
		try {
	        return mManager.getWorkflowsByAttributes(attrNames, attrValues);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
    }

	public DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle) throws DSException 
	{
		try {
	        return mManager.getWorkflowsForDocument(docHandle);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
	}

	public DSWorkflowID[] getWorkflowsForDocument(DSHandle docHandle, int workflowstate) throws DSException
	{
		try {
	        return mManager.getWorkflowsForDocument(docHandle, workflowstate);
		} catch (java.rmi.RemoteException ex) {
			throw new DSException(28, ex);
       	}
	}
	
	/**
	 * RemoteException here is the imported java.rmi type, so this catch matches the fully
	 * qualified catches elsewhere.
	 */
	public HashMap getCallbackClassMap() throws DSException {
		try {
			return mManager.getCallbackClassMap();		
		} catch (RemoteException ex) {
			throw new DSException(28, ex);
		}
	}
	
    /**
     * The two boolean flags travel alongside their handles; they are forwarded with the handles
     * and not checked here.
     */
    public DSTaskID[] getTasks(int workflowFilter, int taskFilter, boolean filterResource, DSHandle resource,
        boolean filterRole, DSHandle role) throws DSException {
        try {
            return mManager.getTasks(workflowFilter, taskFilter, filterResource, resource, filterRole, role);
        } catch (RemoteException ex) {
                throw new DSException(28, ex);
        }
    }




}
