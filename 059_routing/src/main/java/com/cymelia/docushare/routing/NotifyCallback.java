/*
 * Runs when a notification task of a routing workflow fires and picks its kind from the task name:
 * Response, Completion or Overdue. Response and Completion tasks only e-mail the task's resource.
 * An Overdue task also reads its step's settings and escalates by cancelling the workflow job,
 * reminding recipients again, or skipping the step's open tasks. Every exception inside perform is
 * caught and printed, so a failure leaves the task unchanged.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class NotifyCallback implements DSTaskCallback {

    public void initialize( DSTask task ) throws DSException {}

    public void perform( DSTask task ) throws DSException {
        System.out.println("NotifyCallback: perform called...");
	try {
	    DSWorkflow workflow = task.getWorkflow();
	    int      workflowId = workflow.getDSWorkflowID().getValue();
	    String   taskName = task.getName();
	    // A task needs at least one predecessor; a Response task checks the first one for
	    // SkipTime.
	    DSTask   predTask = (DSTask)task.getPredecessors().get(0);
	    int      taskId = task.getDSTaskID().getValue();
	    String   kind = "Response";
	    if ( taskName.indexOf("Completion") != -1 )
		kind = "Completion";
	    else if ( taskName.indexOf("Overdue") != -1 ) {
		kind = "Overdue";
		DSRouting.emitRoutingEvent( "com.cymelia.docushare.routing.overdue", workflowId, taskId );
	    }

	    String   comments = null;
	    // The comment is the text between the first space and the kind word. For example, "Step1
	    // urgent Response" gives a=5, b=13 and comments "urgent"; a first space at index 3 or
	    // earlier leaves it null.
	    int      a = taskName.indexOf( ' ' );
	    int      b = taskName.indexOf( kind );
	    if( a > 3 && b > a ) {
		comments = taskName.substring( a, b ).trim();
	    }

            String   resource = task.getResource().toString();
	    // Response and Completion tasks only send a notification
	    if ( taskName.indexOf("Overdue") == -1) {
		// SkipTime is written below when a Next escalation skips the predecessor, so that Response
		// is closed silently rather than mailed.
		if( kind.equals("Response") && predTask.getAttribute( "SkipTime" ) != null ) {
		    task.setDone();
		    return;
		}
		RoutingUtil.eMailUser( resource, taskId, kind, comments );
		return;
	    }

	    // Overdue handling (escalation)
	    ArrayList stepInfoArray = null;
	    // Step settings come from the StepXML attribute when it is present, otherwise from the
	    // StepInfoArray list.
	    String    stepXml = (String)workflow.getAttribute( "StepXML" );
	    if ( stepXml != null ) {
		stepInfoArray = WizardBean.XMLToStepArray(stepXml);
	    } else {
		stepInfoArray = WizardBean.stepInfosToStepArray( (ArrayList)workflow.getAttribute( "StepInfoArray" ) );
	    }
	    // The step number sits between index 5 and the space before Overdue, so "Step 3 Overdue"
	    // gives substring(5, 6) = "3". Since step numbers are 1-based, step 3 reads element 2, and
	    // a non-number or out-of-range step ends perform.
	    int stepIndex = Integer.parseInt(taskName.substring( 5, taskName.indexOf("Overdue") - 1 ));
	    StepData stepData = (StepData)stepInfoArray.get(stepIndex-1);
	    // The overdue notice is mailed only when the step asks for it; otherwise the task is just
	    // closed, and escalation still runs.
	    if ( stepData.notifyOverdue ) {
		RoutingUtil.eMailUser( resource, taskId, kind, comments );
	    } else
		task.setDone();
	    System.out.println( "NotifyCallback.perform(): stepData.escalationAction = " + stepData.escalationAction );
	    if ( stepData.escalationAction == null || stepData.escalationAction.equals("") )
		return;
	    if ( stepData.escalationAction.equals("Cancel") ) {
		System.out.println( "NotifyCallback: performing Cancel ..." );
		new DSRouting().terminateWorkFlowJob( ""+workflow.getDSWorkflowID().getValue() );
	    } else { // escalationAction is "Remind", "Next"
		// Go thru tasks for the current step and save active tasks
		ArrayList blockingTasks = new ArrayList();
		// Blocking tasks are the step's routing tasks still ACTIVE or READY. Their names end in "
		// (step.stage)", as RecipientUnit builds them, so " (3." matches every stage of step 3.
		DSTask[] tasks = workflow.getTasks();
		for ( int i = 0; i < tasks.length; i++ ) {
		    if ( !(tasks[i] instanceof DSRoutingTask) ) continue;
		    DSTaskState tstate = tasks[i].getState();
		    if ( !(tstate.equals(DSTaskState.ACTIVE) || tstate.equals(DSTaskState.READY)) )
			continue;
		    String n = tasks[i].getName()+"";
		    if ( n.indexOf(" ("+stepIndex+".") > -1 ) {
			blockingTasks.add(tasks[i]);
			System.out.println("NotifyCallback blockingTasks added " + tstate.getTextKey() + " task " + tasks[i].getDSTaskID().getValue() + ": " + n);
		    }
		}
		
		if ( stepData.escalationAction.equals("Remind") ) {
		    // Re-remind active tasks
		    Iterator it = blockingTasks.iterator();
		    while ( it.hasNext() ) {
			DSTask atask = (DSTask)it.next();
			if ( atask.getState().getValue() != 1 ) {
			    continue;
			}
			String resource_ = atask.getResource().toString();
			int taskId_ = atask.getDSTaskID().getValue();
			System.out.println( "NotifyCallback: Remind " + resource_ + " for task " + taskId_ );
			// Reminders go out without the parsed comments, and each one is followed by a reminder
			// event for that task.
			RoutingUtil.eMailUser( resource_, taskId_, kind );
			DSRouting.emitRoutingEvent( "com.cymelia.docushare.routing.reminder", workflowId, taskId_ );
		    }
		} else if ( stepData.escalationAction.equals("Next") ) {
		    // Skip active tasks, repeating while some task is still ready
		    for ( int iter = 1; iter < 1000; iter++ ) {
			boolean readyTask = false;
			Iterator it = blockingTasks.iterator();
			while ( it.hasNext() ) {
			    DSTask atask = (DSTask)it.next();
			    int taskId_ = atask.getDSTaskID().getValue();
			    DSTaskState tstate = atask.getState();
			    if ( tstate.equals(DSTaskState.READY) ) {
				readyTask = true;
				System.out.println("loop " + iter + ": Inactive task " + taskId_ + ": " + tstate.getTextKey());
				DSTask[] dstasks = workflow.getTasks();
				for ( int i = 0; i < dstasks.length; i++ ) {
				    DSTaskState tstate2 = dstasks[i].getState();
				}
			    } else if ( tstate.equals(DSTaskState.ACTIVE) ) {
				System.out.println("loop " + iter + ": NotifyCallback performing Next: skip task " + taskId_);
				if( atask instanceof DSRoutingTask )
				    ((DSRoutingTask)atask).setCondition(true);
				atask.setAttribute( "SkipTime", new java.util.Date() );
				atask.setDone();
			    }
			}
			if ( !readyTask ) break;
		    }
		}
		// Mark the workflow as overdue.
		if ( stepData.escalationAction.equals("Next") )
		    workflow.setAttribute( "RoutingStatus", "Overdue" );
	    }
	} catch( Exception e ) {
	    // Any failure, such as a bad step number or a missing predecessor, ends perform here with
	    // only a log line.
	    System.out.println("NotifyCallback: perform(): " + e);
	}
    }

    public void load( DSTask task ) throws DSException {}
        
    public void exception( DSTask task ) throws DSException {
        System.out.println("NotifyCallback: exception called...");
    }
    
    public void done( DSTask task ) throws DSException {}
}
