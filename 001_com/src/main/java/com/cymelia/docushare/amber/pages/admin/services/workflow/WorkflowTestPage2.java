/*
 * Shows one workflow on an admin page and applies one action to it, chosen by wfaction. Each
 * branch looks the workflow up by the integer id parameter. With no action it loads the workflow
 * and its tasks; updateTasks marks tasks done; sendEvent sets each external event task's event
 * type; any other value adds a child task under the root. Results stay in protected fields until
 * cleanup clears them.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.workflow.DSExternalEventTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WorkflowTestPage2 extends ServicePage implements LicenseCheckPage
{
	protected DSWorkflow mWorkflow = null;
	protected DSTask mTask = null;
	protected DSTask[] mWorkflowTasks = null;
	protected String mAction = null;
	protected int mId;

	/**
	*		Handle Workflow API calls
	*
	*/
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) 
		throws ServletException
	{
		DSWorkflowManager wfmgr = null;
		
		try
		{
			mLogger.info("retrieve DSWorkflowManagerImpl instance...");
			DSAdminSession adminSession = mDSSession.getAdminSession();
			wfmgr = ((DSSessionImpl)adminSession).getDSWorkflowManager("123");


			//--- which action was requested
			mAction = mRequest.getParameter("wfaction");
			// A missing wfaction becomes empty, which selects the view-only branch.
			mAction = (mAction == null) ? "" : mAction;
			if (mAction.equals(""))
			{
				// id must parse as an int; a missing or non-numeric value throws and is turned
				// into a redirect by the catch.
				mId = Integer.parseInt(mRequest.getParameter("id"));
				DSWorkflowID id = new DSWorkflowID(mId);
				mWorkflow = wfmgr.getWorkflow(id);
			
				//--- show tasks
				mWorkflowTasks = mWorkflow.getTasks();
			}
			else if (mAction.equals("updateTasks"))
			{
				//--- update tasks in workflow that need it
				String wfid = mRequest.getParameter("id");

				int id = Integer.parseInt(wfid);
				mWorkflow = wfmgr.getWorkflow(new DSWorkflowID(id));

				//--- get tasks and look for done changes
				mWorkflowTasks = mWorkflow.getTasks();
				for (int x = 0; x < mWorkflowTasks.length; x++)
				{
					// A task is marked done when a parameter named after the task has the value
					// Done, e.g. a task named Review needs Review=Done.
					String tDone = mRequest.getParameter(mWorkflowTasks[x].getName());
					if (tDone != null)
						if (tDone.equals("Done"))
						{
							mLogger.debug("Set task " + mWorkflowTasks[x].getName() + " to done");
							mWorkflowTasks[x].setDone();
						}
				}
			}
			else if (mAction.equals("sendEvent"))
			{
				String wfid = mRequest.getParameter("id");
				int id = Integer.parseInt(wfid);
				mWorkflow = wfmgr.getWorkflow(new DSWorkflowID(id));

				//--- get tasks and look for External Tasks
				mWorkflowTasks = mWorkflow.getTasks();
				for (int x = 0; x < mWorkflowTasks.length; x++)
					if (mWorkflowTasks[x] instanceof DSExternalEventTask){
						DSExternalEventTask tt = (DSExternalEventTask)mWorkflowTasks[x];
						tt.setEventType("com.cymelia.docushare.workflow.DSWorkflowEvent");
					}
			}
			else		// add tasks to a workflow
			{
				String wfid = mRequest.getParameter("id");

				int id = Integer.parseInt(wfid);
				mWorkflow = wfmgr.getWorkflow(new DSWorkflowID(id));
			
				String taskname = mRequest.getParameter("taskname");
				mLogger.info("taskname = " + taskname);
				String taskclass = mRequest.getParameter("taskclass");
				mLogger.info("taskclass = " + taskclass);
				// Every unrecognised action lands here, so such requests must carry taskclass and
				// taskname.
				mTask = wfmgr.addChildTask(mWorkflow.getRootTask(), taskclass, taskname);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw redirect(ex);
		}
	}


	/**
  	*		@return		license code to use.
  	*/
	public long getDSLicenseCode()
	{
		return 28L;
	}

	/**
	* 	cleanup any resources that will not be reused during the next
	* 	iteration of the thread.
	*/
	protected void cleanup()
	{
		super.cleanup();
	
		mWorkflow = null;
		mWorkflowTasks = null;
		mTask = null;
		mAction = null;
	}
}
