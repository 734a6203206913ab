/*
 * Runs when a routing step's completion task performs. It marks the step's escalation task done
 * and works out RoutingStatus from the kind of task before it, emitting a matching routing event.
 * It reads the step list from StepXML, or from StepInfoArray when StepXML is missing, and uses the
 * step number in the task name to load the next step's action and due date. On the last step it
 * removes ACL entries that were added under the "workflow" option. It then writes RoutingStatus,
 * Action and ByDate, and emits a completed event once the job is no longer running. The other
 * callbacks only log.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAcl;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CompletionCallback implements DSTaskCallback {
    
    public void initialize(DSTask task) throws DSException {
       System.out.println(
           "CompletionCallback: initialize called..."
       );
    }
    
    public void perform(DSTask task) throws DSException {
	try {
	    System.out.println(
		"CompletionCallback: perform called..."
		);
	    DSWorkflow workflow = task.getWorkflow();
	    
	    String taskName = task.getName();
	    try {
		// set escalation task as done
		DSTask[] tasks = workflow.getTasks();
		for(int i = 0; i < tasks.length; i++) {
		    // The escalation task is found from the first seven characters of this task's name:
		    // "Step 2 Completion" looks for "Step 2 Completed". Only the first match is marked
		    // done.
		    if (tasks[i].getName().equals(taskName.substring(0, 7)+"Completed")) {
			tasks[i].setDone();
			System.out.println(
			    "After setDone task " + tasks[i].getDSTaskID().getValue() );
			break;
		    }
		}
	    } catch (Exception e)  {
		System.out.println("Escalation setDone by " + taskName + ":" + e );
	    }
	
	    String status = (String)workflow.getAttribute("RoutingStatus");
	    // A status of Delivered or Overdue is kept; any other status, or none, is worked out again
	    // from the preceding task.
	    if (status == null || (
		!status.equals("Delivered") &&
		!status.equals("Overdue")
		)) {
		// Only the first predecessor is looked at, and one synchronous task in between is stepped
		// over to reach the branch or routing task behind it.
		DSTask predecessor = (DSTask)task.getPredecessors().get(0);
		if (predecessor instanceof DefaultDSSynchronousTask) {
		    predecessor = (DSTask)predecessor.getPredecessors().get(0);
		}
		// A branch task before this one means the parallel step passed as a whole, so it counts as
		// Approved.
		if (predecessor instanceof DSBranchTask) {
		    status = "Approved";
		    DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.approved", workflow);
		} else if (predecessor instanceof DSRoutingTask) {
		    String taskType = ((DSRoutingTask)predecessor).getType();

		    if (taskType.equals("Review")) {
			status = "Reviewed";
			DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.reviewed", workflow);
		    } else if (taskType.equals("Approval")) {
			status = "Approved";
			DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.approved", workflow);
		    } else if (taskType.equals("Acknowledge")) {
			status = "Acknowledged";
			DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.acknowledged", workflow);
		    } else if (taskType.equals("Information")) {
			status = "Delivered";
			DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.delivered", workflow);
		    } else {
			status = "Completed";
			DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.completed", workflow);
		    }
		}
	    }
	    
	    
	    String action = null;
	    Date byDate = null;;
	    
	    // get the workflow structure
	    ArrayList steps = null;
	    String stepXML = (String)workflow.getAttribute("StepXML");
	    if (stepXML != null) {
		steps = WizardBean.XMLToStepArray(stepXML);
	    } else { // jobs without StepXML
		steps = WizardBean.stepInfosToStepArray((ArrayList)workflow.getAttribute("StepInfoArray"));
	    }


	    if (steps != null && steps.size() > 0) {

		// add step number 
		taskName = taskName.substring(0, taskName.indexOf("Completion"));
		// Only jobs with more than one step get a prefix: step 2 of 3 turns "Approved" into "Step
		// 2/3: Approved".
		if (steps.size() > 1)
		    status = taskName.trim()+"/"+steps.size()+": "+status;

		
		// set escalation date and action info
		int step = 1;
		try {
		    // The number follows the first five characters of the name. If it cannot be parsed,
		    // step stays 1.
		    step = Integer.parseInt(taskName.substring(5).trim());
		} catch (Exception e) {
		    System.out.println("CompletionCallback parseInt for "+taskName +": "+ e);
		}

		System.out.println(
		    "Workflow " + workflow.getDSWorkflowID().getValue()
		    + ": thisStep = " + step );
		
		// The step number counts from 1 and the list from 0, so steps.get(step) is the next step.
		// With 3 steps, step 2 reads index 2, and step 3 goes to the last-step branch.
		if (step >= 1 && steps.size() > step) {
		    // get the StepData of the next step
		    StepData newStepData = (StepData)steps.get(step);
		    action = newStepData.action;
		    byDate = newStepData.byDate;
		    System.out.println("newStepData.byDate = "+newStepData.byDate + ", newStepData.byDays = "+newStepData.byDays );
		    if (newStepData.byDays != null) {
			// set escalation date of a future step
			try {
			    // calculate escalation date and set escalation task
			    byDate = RoutingUtil.setEscalateDelayDays(workflow.getDSWorkflowID(), step+1, newStepData.byDays);
			} catch (Exception e) {
			    System.out.println("CompletionCallback set newByDate: " + e );
			}
		    } 
		} else {  // last step
		    // change ACL permissions back for "workflow" option, recover now
		    try {
			String changeACLBasedOn = (String)workflow.getAttribute("ChangeACLBasedOn");
			if (changeACLBasedOn != null && changeACLBasedOn.equals("workflow")) {
			    DSSession session = WorkflowUtility.getDSSession(workflow);
			    // AddedAclMap maps each object handle to the entries that were added to it, and
			    // each object is loaded and has those entries removed.
			    HashMap entriesMap = (HashMap)workflow.getAttribute("AddedAclMap");
			    Object[] objects = entriesMap.keySet().toArray();
			    for (int i=0; i<objects.length; i++) {
				DSObject nextObject = session.getObject((DSHandle)objects[i], DSSelectSet.NO_PROPERTIES);
				DSAclEntry[] entries = (DSAclEntry[])entriesMap.get((DSHandle)objects[i]);
				removeAclEntries(nextObject, entries);
				if (entries != null) {
				    System.out.print("CompletionCallback: removed aclEntries: ");
				    for (int k=0; k<entries.length; k++) {
					System.out.print(entries[k]+", ");
				    }
				    System.out.println("");
				}
			    }
			} 
		    } catch (Exception e) {
			System.out.println("CompletionCallback recover ACL: " + e );
		    }
		}
	    }

	    workflow.setAttribute("RoutingStatus", status);
	    System.out.println("CompletionCallback: RoutingStatus set as " + status );

	    if (action != null) {
		workflow.setAttribute("Action", action);
		System.out.println("CompletionCallback: Action set as " + action );
	    }
	    // ByDate is written even when it is null, which is always the case on the last step, so
	    // the earlier date is cleared.
	    workflow.setAttribute("ByDate", byDate);
	    System.out.println("CompletionCallback: ByDate updated as " + byDate );


	    if (!DSRouting.isJobRunning(workflow.getDSWorkflowID().getValue())) {
		// if the job is no longer running, emit the completed event
		DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.completed", workflow);
	    }

	} catch (DSException e) {
	    System.out.println("CompletionCallback.perform(task " + task.getDSTaskID().getValue() + "): " + e );
	    e.printStackTrace();
	    throw e;
	} catch (RemoteException re) {
	    // A RemoteException is only logged and not rethrown, unlike a DSException.
	    System.out.println("CompletionCallback.perform(task " + task.getDSTaskID().getValue() + "): " + re );
	}
    }
    
    public void load(DSTask task) throws DSException {
       System.out.println(
           "CompletionCallback: load called..."
       );
    }
    
    public void done(DSTask task) throws DSException {
       System.out.println(
           "CompletionCallback: done called..."
       );
    }
    
    public void exception(DSTask task) throws DSException {
       System.out.println(
           "CompletionCallback: exception called..."
       );
    }

    /**
     * Takes the given entries away from the ACL. Each principal among them that is left with zero
     * permissions is then removed from the ACL altogether.
     */
    public static void removeAclEntries(DSAcl acl, DSAclEntry[] acl_entries) throws DSException {

	acl.modifyAclEntries( null, acl_entries, true, true );

	// Principals are joined with a trailing comma each, so "p," is found by substring search. An
	// empty array leaves the string empty, so nothing matches.
	String principal_str = "";
	for(int i = 0; i < acl_entries.length; i++) {
	     principal_str += acl_entries[i].principal + ",";
	}
	
	// remove the given principals that are left without permissions
	ArrayList principals = new ArrayList();
	DSAclEntry [] entries= acl.getAclEntries();
	for(int i = 0; i < entries.length; i++) {
	    if(entries[i].permissions == 0 && principal_str.indexOf(entries[i].principal + ",") > -1) {
		principals.add(entries[i].principal);
	    }	    
	}
	
	acl.removeAclEntries((DSHandle [])principals.toArray(new DSHandle[principals.size()]), true, true);
    }

}
