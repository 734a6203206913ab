/*
 * Builds sample workflows from request parameters and loads the data an admin page lists about
 * them. process gets a workflow manager through the admin session and, when wfname is sent,
 * creates one workflow whose task graph is chosen by wftype. It then applies any activate or
 * remove checkboxes and reloads the workflow list, limited to one resource if a filter is given.
 * It also loads all users and groups into the protected fields, which stay set after process
 * returns. Each builder creates the workflow with a root task, attaches children with
 * addChildTask, and orders them with addPredecessor or task-ID targets; cleanup clears the
 * per-request fields.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSAndTask;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSExternalEventTask;
import com.cymelia.docushare.workflow.DSLoopTask;
import com.cymelia.docushare.workflow.DSNotificationTask;
import com.cymelia.docushare.workflow.DSOrTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WorkflowTestPage extends DSObjectPage implements LicenseCheckPage
{
	/**
	 * Filled twice in process: first with every workflow, so activation can index it alongside the
	 * ID array, then with the filtered list.
	 */
	protected DSWorkflow[] mWorkflows = null;
	protected Attribute[] mUsers = null;
	protected Attribute[] mRoles = null;
	/**
	 * Handle string of the resource used to filter the list; set to none when the parameter is
	 * missing.
	 */
	protected String mFilterHandle = null;

	/**
	*		Handle Workflow API calls
	*
	*/
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) 
		throws ServletException
	{
		DSWorkflowManager wfmgr = null;
		
		// Any failure in the steps below, including number parsing and workflow API errors, is
		// printed and rethrown as the result of redirect.
		try
		{			
			//--- retrieve a workflow manager from the admin sessions
			mLogger.info("retrieve DSWorkflowManagerImpl instance...");
			DSAdminSession adminSession = mDSSession.getAdminSession();
			// The session is cast to its implementation class because getDSWorkflowManager is
			// called on DSSessionImpl; the argument is passed as written.
			wfmgr = ((DSSessionImpl)adminSession).getDSWorkflowManager("123");
			mLogger.info("wfmgr = " + wfmgr);

			// Creation runs before listing, so a workflow made in this request already appears in
			// the lists loaded below.
			if (mRequest.getParameter("wfname") != null)
			{
				String wftype = mRequest.getParameter("wftype");
				mLogger.info("wftype = " + wftype);
				
				// Any wftype other than the four named values, including an empty string, falls
				// through to testTaskCallback.
				if (wftype.equals("inorder")) {
					//--- workflow template:  approval in order
					approvalInOrder(wfmgr);
				}
				else if (wftype.equals("parallel")) {
					//--- workflow template:  approval in parallel
					approvalParallel(wfmgr);
				}
				else if (wftype.equals("role")) {
					//--- test some role-tasks
					roleTest(wfmgr);
				}		
				else if (wftype.equals("branch")) {
					//--- test some DSBranchTask callbacks
					branchTest(wfmgr);
				}
				else {
					//--- test DSSynchronousTask callback
					testTaskCallback(wfmgr);
				}
			}
		

			//--- retrieve all existing workflows
			mLogger.info("retrieve all existing workflow ids");
			DSWorkflowID[] workflowIds = null;
			// This first full fetch lets mWorkflows line up index for index with workflowIds,
			// which the activate and remove loop relies on.
			workflowIds = wfmgr.getAllWorkflows();
		
			mLogger.debug("workflowIds.length = " + workflowIds.length);
			mWorkflows = new DSWorkflow[workflowIds.length];
			for (int x = 0; x < workflowIds.length; x++)
			{
				mLogger.debug("calling wfmgr.getWorkflow for id: " + workflowIds[x].getValue());
				mWorkflows[x] = wfmgr.getWorkflow(workflowIds[x]);
			}
			mLogger.debug("workflowIds = " + workflowIds);

			// Checkbox names are a prefix plus the workflow ID value, e.g. an ID value of 7 gives
			// wfa_7 to activate and wfr_7 to remove; only the exact value yes acts.
			if (mRequest.getParameter("activate") != null)
			{
				//--- activate selected workflows
				for (int y = 0; y < workflowIds.length; y++)
				{
					String id = "wfa_" + workflowIds[y].getValue();
					if (mRequest.getParameter(id) != null)
						if (mRequest.getParameter(id).equals("yes"))
							wfmgr.activateWorkflow(mWorkflows[y]);

					// The remove check runs after the activate check, so a workflow with both
					// boxes set is activated and then removed.
					id = "wfr_" + workflowIds[y].getValue();
					if (mRequest.getParameter(id) != null)
						if (mRequest.getParameter(id).equals("yes"))
						{
							DSAdminWorkflowManager awfmgr = wfmgr.getAdminWorkflowManager();
							awfmgr.removeWorkflow(workflowIds[y]);
						}
				}
			}
			

			// The list is fetched again after any removals, so the workflows kept in mWorkflows
			// reflect them.
			mFilterHandle = mRequest.getParameter("resourcefilter");
			if (mFilterHandle == null || mFilterHandle.equals("none"))
			{
				mFilterHandle = "none";
				workflowIds = wfmgr.getAllWorkflows();
			}
			else
				workflowIds = wfmgr.getResourceWorkflows(new DSHandle(mFilterHandle));

			mWorkflows = new DSWorkflow[workflowIds.length];
			for (int z = 0; z < workflowIds.length; z++)
				mWorkflows[z] = wfmgr.getWorkflow(workflowIds[z]);

			//----- retrieve all users
			mLogger.debug("call to DSSession.instances for DSUser");
			// Only these user attributes are selected; transformMembers turns the iterator into
			// the Attribute array stored for the page.
			DSObjectIterator iter = mDSSession.instances("User", 
				new DSSelectSet(new String[] { "Object.title",
							"User.last_name", 
							"User.first_name",
							"User.username",
							"User.domain" }));
			mUsers = this.transformMembers(iter);


			//----- retrieve all user roles
			mLogger.debug("call to DSSession instances for DSGroup");
			// Groups are selected with title and domain only and stored as the roles list.
			iter = mDSSession.instances("Group",
				new DSSelectSet(new String[] {
							"Object.title",
							"Group.domain" }));
			mRoles = this.transformMembers(iter);

		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
			throw redirect(ex);
		}
	}

	/**
	*		test email to role
	*
	*/
	private void roleTest(DSWorkflowManager wfmgr) throws Exception
	{
		// Builds a two-task workflow: a synchronous root task assigned to the group whose handle
		// is the role parameter, and one notification child sent to the email parameter.
		String role = mRequest.getParameter("role");
		mLogger.info("role = " + role);
		String wfname = mRequest.getParameter("wfname");
		mLogger.info("wfname = " + wfname);
		String email = mRequest.getParameter("email");
		mLogger.info("email = " + email);

		// No author handle is passed here, whereas the other builders pass the author parameter.
		DSWorkflow wf = wfmgr.createWorkflow(wfname, 
			"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", 
			null,
			"com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
		// The cast holds because the root task class given to createWorkflow is the synchronous
		// implementation; the two must change together.
		DefaultDSSynchronousTask rootTask = (DefaultDSSynchronousTask)wf.getRootTask();
		rootTask.setDSGroupRole(new DSHandle(role));

		DSNotificationTask ntask2 = (DSNotificationTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", 
			 "Notification");
		ntask2.setToEmail(email);
		ntask2.setFromEmail("escalation@workflow.example");
		ntask2.setSubject("escalate task email");
		ntask2.setMessage("role test");
	}

	/**
	*		create a workflow:  ApprovalInOrder
	*
	*/
	private void approvalInOrder(DSWorkflowManager wfmgr) throws Exception
	{
		// Builds a notification root, an asynchronous child with a sample task callback, an
		// escalate task aimed at that asynchronous task, and a notification that runs after the
		// escalation.
		String wfname = mRequest.getParameter("wfname");
		mLogger.info("wfname = " + wfname);
		String author = mRequest.getParameter("author");
		mLogger.info("author = " + author);
		mRequest.getParameterValues("resource");
		String escalate = mRequest.getParameter("escalate");
		mLogger.info("escalate = " + escalate);
		String escalate_msg = mRequest.getParameter("escalate_msg");
		mLogger.info("escalate_msg = " + escalate_msg);
		String email = mRequest.getParameter("email");
		mLogger.info("email = " + email);
		String externalEvent = mRequest.getParameter("event");
		mLogger.info("externalEvent = " + externalEvent);

		DSWorkflow wf = wfmgr.createWorkflow(wfname, 
			"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", 
			new DSHandle(author),
			"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl");
		// The cast depends on the root task class passed to createWorkflow being the notification
		// implementation.
		DSNotificationTask rootTask = (DSNotificationTask)wf.getRootTask();
		rootTask.setToEmail(email);
		rootTask.setSubject("rootTask");
		rootTask.setMessage("This is email from root task for workflow " + wfname);


		DefaultDSAsynchronousTask asynchronousTask = (DefaultDSAsynchronousTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl",
			"Asynchronous Task");
		// The callback is given as a class name string and is not loaded by this page.
		asynchronousTask.setDSTaskCallback("com.cymelia.docushare.workflow.SampleDSTaskCallback");


    	mLogger.info("create DSEscalateTask");
		DSEscalateTask etask = (DSEscalateTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSEscalateTaskImpl", 
			"Escalate Task");
		// escalate must parse as a long, e.g. "3600" gives setDelay the value 3600; an empty or
		// non-numeric value throws NumberFormatException, which process turns into a redirect.
		etask.setDelay(Long.parseLong(escalate));
		// The escalation targets a task by ID, so the asynchronous task must be created before
		// this line.
		etask.setTargetId(asynchronousTask.getDSTaskID()); 

    	mLogger.info("create DSNotificationTask for escalation");
		DSNotificationTask ntask2 = (DSNotificationTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", 
			 "Notification");
		ntask2.setToEmail(email);
		ntask2.setFromEmail("escalation@workflow.example");
		ntask2.setSubject("escalate task email");
		ntask2.setMessage(escalate_msg);
		// Making the escalate task its predecessor keeps this notification waiting until the
		// escalation fires.
		ntask2.addPredecessor(etask);

	}

	/**
	*		create a workflow:  ApprovalParallel
	*
	*/
	private void approvalParallel(DSWorkflowManager wfmgr) throws Exception
	{
		// Builds an approval graph: one asynchronous approval task per resource, each followed by
		// a branch that points its true result to a shared and task and its false result to a
		// shared or task. Publish follows the and task, the rejection notice follows the or task,
		// and an escalation pair watches the publish task.
		String wfname = mRequest.getParameter("wfname");
		mLogger.info("wfname = " + wfname);
		String author = mRequest.getParameter("author");
		mLogger.info("author = " + author);
		String[] resource = mRequest.getParameterValues("resource");
		String escalate = mRequest.getParameter("escalate");
		mLogger.info("escalate = " + escalate);
		String escalate_msg = mRequest.getParameter("escalate_msg");
		mLogger.info("escalate_msg = " + escalate_msg);
		String email = mRequest.getParameter("email");
		mLogger.info("email = " + email);

		DSWorkflow wf = wfmgr.createWorkflow(wfname, 
			"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", 
			new DSHandle(author),
			"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl");
		DSNotificationTask rootTask = (DSNotificationTask)wf.getRootTask();
		rootTask.setToEmail(email);
		rootTask.setFromEmail("root-task@workflow.example");
		rootTask.setSubject("rootTask");
		rootTask.setMessage("This is email from root task for workflow " + wfname);

		// The join tasks are created before the loop so each branch task can target their IDs.
		DSAndTask andTask = (DSAndTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSAndTaskImpl", "And Task");
		DSOrTask orTask = (DSOrTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSOrTaskImpl", "Or Task");

		DSNotificationTask failureTask = (DSNotificationTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", "Document Rejected");
		failureTask.setToEmail(email);
		failureTask.setFromEmail("rejection@workflow.example");
		failureTask.setMessage("Your document approval has been rejected.");
		failureTask.setSubject("Routing Failed");
		// The rejection notice runs only after the or task.
		failureTask.addPredecessor(orTask);


		// Replaces the root message set above, so the root task sends START WORKFLOW with the
		// workflow name on a second line.
		StringBuffer buf = new StringBuffer("START WORKFLOW");
		buf.append("\nwfname=" + wfname);
		rootTask.setMessage(buf.toString());

		mLogger.info("creating " + resource.length + " instances of DocumentApprovalTask");
		int count = 0;
		// With resources A and B this adds approvals Document Approval - A and B, branches Branch
		// Task - 0 and 1, each following its approval, and both join tasks end up with both
		// branches as predecessors.
		for (count = 0; count < resource.length; count++)
		{
        	mLogger.info("create document approval task");
			DefaultDSAsynchronousTask dtask = (DefaultDSAsynchronousTask)wfmgr.addChildTask(rootTask, 
				"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", 
				"Document Approval - " + resource[count]);
			dtask.setResource(new DSHandle(resource[count]));

			mLogger.info("create branch task");
			DSBranchTask branchTask = (DSBranchTask)wfmgr.addChildTask(rootTask,
				 "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl", "Branch Task - " + count);
			branchTask.setTrueTargetId(andTask.getDSTaskID());
			branchTask.setFalseTargetId(orTask.getDSTaskID());
			branchTask.addPredecessor(dtask);

			andTask.addPredecessor(branchTask);
			orTask.addPredecessor(branchTask);
		}

		mLogger.info("create PublishDocumentTask");
		DefaultDSSynchronousTask ptask = (DefaultDSSynchronousTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl",
			  "Publish Document");
		// Publishing waits on the and task, which has every branch as a predecessor.
		ptask.addPredecessor(andTask);

    	mLogger.info("create DSEscalateTask");
		DSEscalateTask etask = (DSEscalateTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSEscalateTaskImpl", "Escalate Task");
		// Same parsing rule as in approvalInOrder; here the escalation targets the publish task.
		etask.setDelay(Long.parseLong(escalate));
		etask.setTargetId(ptask.getDSTaskID()); 
		
    	mLogger.info("create DSNotificationTask for escalation");
		DSNotificationTask ntask2 = (DSNotificationTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", "Notification");
		ntask2.setToEmail(email);
		ntask2.setFromEmail("escalation@workflow.example");
		ntask2.setSubject("escalate task email");
		ntask2.setMessage(escalate_msg);
		ntask2.addPredecessor(etask);
	}

	/**
	*		create a workflow:  BranchTest
	*
	*/
	private void branchTest(DSWorkflowManager wfmgr) throws Exception
	{
		// Builds two branch tasks with differently named sample callbacks, wired crosswise: the
		// first sends true to the and task and false to the or task, the second the reverse. Each
		// join task is followed by its own notification, so the outcome shows in which email
		// arrives.
		String wfname = mRequest.getParameter("wfname");
		mLogger.info("wfname = " + wfname);
		String author = mRequest.getParameter("author");
		mLogger.info("author = " + author);
		String email = mRequest.getParameter("email");
		mLogger.info("email = " + email);

		DSWorkflow wf = wfmgr.createWorkflow(wfname, 
			"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", 
			new DSHandle(author),
		 	"com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
		DefaultDSSynchronousTask rootTask = (DefaultDSSynchronousTask)wf.getRootTask();
		// The root task here is synchronous and carries the sample task callback, matching the
		// root class passed to createWorkflow.
		rootTask.setDSTaskCallback("com.cymelia.docushare.workflow.SampleDSTaskCallback");

		DSAndTask andTask = (DSAndTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSAndTaskImpl", "And Task");
		DSOrTask orTask = (DSOrTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSOrTaskImpl", "Or Task");
		
		//--- test setDSBranchCallback in the first branch task
		DSBranchTask branchTask = (DSBranchTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl", "False Branch Task");
		branchTask.setDSBranchCallback("com.cymelia.docushare.workflow.SampleFalseDSBranchCallback");
		branchTask.setTrueTargetId(andTask.getDSTaskID());
		branchTask.setFalseTargetId(orTask.getDSTaskID());

		//--- test setDSBranchCallback in the second branch task
		DSBranchTask branchTask2 = (DSBranchTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl", "False Branch Task");
		branchTask2.setDSBranchCallback("com.cymelia.docushare.workflow.SampleTrueDSBranchCallback");
		branchTask2.setTrueTargetId(orTask.getDSTaskID());
		branchTask2.setFalseTargetId(andTask.getDSTaskID());

		DSNotificationTask ntask = (DSNotificationTask)wfmgr.addChildTask(rootTask,
			 "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", "Notification");
		ntask.setToEmail(email);
		ntask.setSubject("Branch Test - And result");
		ntask.setMessage("and result");
		ntask.addPredecessor(andTask);

		DSNotificationTask ntask2 = (DSNotificationTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", "Notification");
		ntask2.setToEmail(email);
		ntask2.setSubject("Branch Test - Or result");
		ntask2.setMessage("or result");
		ntask2.addPredecessor(orTask);
	}
	/**
	*		test DSTaskCallback
	*
	*/
	private void testTaskCallback(DSWorkflowManager wfmgr) throws Exception
	{
		// Builds a cycle: an external event task waiting on object events, a synchronous task
		// after it, a notification after that, and a loop task that points back to the event task.
		String wfname = mRequest.getParameter("wfname");
		mLogger.info("wfname = " + wfname);
		String author = mRequest.getParameter("author");
		mLogger.info("author = " + author);
		String email = mRequest.getParameter("email");
		mLogger.info("email = " + email);

		DSWorkflow wf = wfmgr.createWorkflow(wfname, 
			"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", 
			new DSHandle(author),
			"com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
		DefaultDSSynchronousTask rootTask = (DefaultDSSynchronousTask)wf.getRootTask();
		rootTask.setDSTaskCallback("com.cymelia.docushare.workflow.SampleDSTaskCallback");

		DSExternalEventTask eventTask = (DSExternalEventTask)wfmgr.addChildTask(rootTask,
			"com.cymelia.docushare.workflow.impl.DSExternalEventTaskImpl", "External Event");
		// The event type and event callback are given as class name strings.
		eventTask.setEventType("com.cymelia.docushare.event.DSObjectEvent");
		eventTask.setDSEventCallback("com.cymelia.docushare.workflow.SampleDSEventCallback");

		DefaultDSSynchronousTask sTask = (DefaultDSSynchronousTask)wfmgr.addChildTask(rootTask, 
			"com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl", "Synchronous Task");
		sTask.setDSTaskCallback("com.cymelia.docushare.workflow.SampleDSTaskCallback");
		sTask.addPredecessor(eventTask);

		DSNotificationTask nTask = (DSNotificationTask)wfmgr.addChildTask(rootTask,
			"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl", "Notification Task");
		nTask.setToEmail(email);
		nTask.setMessage("Finished.");
		nTask.setSubject("DSTaskCallback test");
		nTask.addPredecessor(sTask);

		DSLoopTask loopTask = (DSLoopTask)wfmgr.addChildTask(rootTask,
			"com.cymelia.docushare.workflow.impl.DSLoopTaskImpl", "Loop");
		loopTask.addPredecessor(nTask);
		// Targeting the event task's ID is what sends the flow back to the start of the cycle
		// after each notification.
		loopTask.setTarget(eventTask.getDSTaskID());
	}

	/**
  	*		@return		license code to use.
  	*/
	public long getDSLicenseCode()
	{
		// Fixed value returned for the license check interface; WorkflowTestPage2 returns the same
		// value.
		return 28L;
	}

	/**
	* 	cleanup any resources that will not be reused during the next
	* 	iteration of the thread.
	*/
	protected void cleanup()
	{
		// Parent cleanup runs first, then each per-request field is cleared; any new per-request
		// field must be reset here too.
		super.cleanup();
	
		mWorkflows = null;
		mUsers = null;
		mRoles = null;
		mFilterHandle = null;
	}
}
