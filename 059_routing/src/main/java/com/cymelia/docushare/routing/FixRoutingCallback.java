package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSAsynchronousTask;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * FixRoutingCallback is called perform() before and done() after processing
 * steps for each recipient in a workflow
 * Sets RoutingStatus for Disapproval.
 * Sets ActiveTime, and the next recipient as status for Ordered work flows.
 * Sends progress notification emails (if set when initiating the workflow).
 * Reports completion of workflow.
 *
 */
public class FixRoutingCallback implements DSTaskCallback
{
  public void initialize(DSTask task) throws DSException {
  }
  public void perform(DSTask task) throws DSException {
      System.out.println("FixRoutingCallback: perform called...");
	  // if a previous recipient disapproved, do not send out the
	  // notification email and do not update the task.
	  try {
		  // If any predecessor's RecipientStatus starts with "Disapprov", the method returns
		  // before setting ActiveTime or sending the Request email. A failure during this check is
		  // logged and processing continues.
		  Iterator pred = task.getPredecessors().iterator();
		  DSTask task1;
		  while (pred.hasNext()) {
			task1 = (DSTask) pred.next();
			// Concatenating with an empty string turns a null attribute into "null", so startsWith
			// never fails on null.
			String recipientStatus = task1.getAttribute("RecipientStatus")+"";
			if (recipientStatus.startsWith("Disapprov")) 
				return;
		 }
	  }catch (Exception ex) {
			  System.out.println("FixRoutingCallback: perform() check previous recipient disapproval: " + ex);
	  }
	  
	 // set time of activation for "recipient" task
	 try {
		 task.setAttribute("ActiveTime", new Date());
	 } catch (DSException e) {
		 System.out.println("FixRoutingCallback: perform() set ActiveTime: " + e);
	 }
	
	 // email the recipient that they need to respond
	     try {
	       // Each step of perform is wrapped separately, so a failed email does not undo the
	       // ActiveTime already set.
	       RoutingUtil.eMailUser(task.getResource().toString(),task.getDSTaskID().getValue(),"Request");
	     } catch (Exception ex) {
			 System.out.println("FixRoutingCallback: perform() send Request email: " + ex);
	     }
  }
  
  public void load(DSTask task) throws DSException {
  }
  
  public void done(DSTask task) throws DSException {
    System.out.println("FixRoutingCallback: done called...");
    try {
      DSWorkflow wf = task.getWorkflow();
	  DSTask rootTask = wf.getRootTask();
	  DSSession session = WorkflowUtility.getDSSession(wf);
  	  String routingType = (String) wf.getAttribute("Action");
  	  task.getName();

     try {
	     // if recipient task and progress notification is requested
	     if ((task.getAttribute("RecipientStatus") != null) 
	     	&& (wf.getAttribute("NotifyProgress") != null)) {
	             // The progress notice goes to the root task's resource, but it carries this
	             // recipient task's id.
	             RoutingUtil.eMailUser(rootTask.getResource().toString(), task.getDSTaskID().getValue(), "Response");
	       		 RoutingUtil.notifyUser(rootTask.getResource().toString(), task.getDSTaskID().getValue(), "Response");
		}
   	} catch (Exception ex) {
	 	System.out.println("FixRoutingCallback: done() send progress email: " + ex);
   	}

   	// Concatenating with an empty string turns a missing status into "null", which is not empty
   	// and not a disapproval. previousStatus keeps the incoming value so the write at the end
   	// happens only when the status changed.
   	String status = "" + wf.getAttribute("RoutingStatus");
   	String previousStatus = status;

	// ignore if previously declared as disapproved
	if (status.indexOf("Disapprov") != -1) {
	  // Once the workflow is marked disapproved, later recipient completions leave the status
	  // unchanged.
	  return;
    }

    String recipientStatus = "" + task.getAttribute("RecipientStatus");
  	//if the recipient disapproved the workflow. set the appropriate workflow status
	//and notify originator of completion.
   	if (recipientStatus.startsWith("Disapprov") ) {
   	   	// The recipient's own status string, such as "Disapproved", becomes the workflow status.
   	   	wf.setAttribute("RoutingStatus", recipientStatus);
   	   	// inform originator of disapproval of workflow
   		 if (wf.getAttribute("NotifyCompletion") != null) {
			 try {
				 RoutingUtil.eMailUser(rootTask.getResource().toString(),rootTask.getDSTaskID().getValue(),"Completion");
		       	 RoutingUtil.notifyUser(rootTask.getResource().toString(), rootTask.getDSTaskID().getValue(), "Completion");
		   	 } catch (Exception ex) {
			   	System.out.println("FixRoutingCallback: done() send completion email: " + ex);
			 }
   		 }
  	  	// nothing more to do if a branch task follows
  	  	Iterator successors = task.getSuccessors().iterator();
  	    // If a branch task follows, the method returns here without aborting anything; the branch
  	    // is left to carry the flow on.
  	    while (successors.hasNext()) {
  			DSTask successor = (DSTask) successors.next();
			if (successor instanceof DSBranchTask)
				return;
  		}

    	// The cast assumes that recipient tasks are DSAsynchronousTask instances. Successors are
    	// aborted recursively, and then every remaining ACTIVE non-root task is marked done.
    	abortSuccessors( (DSAsynchronousTask) task);
    	
   		 // get all tasks associated with this wf
   		 DSTask[] wfTasks = wf.getTasks();
   		 // loop thru all of the tasks
   		 for (int j = 0; j < wfTasks.length; j++) {
   		 	// skip the root
   		 	if (wfTasks[j].isRoot())
				continue;
   		 	// if task is active - set it to done
		   	if (wfTasks[j].getState().getValue() == 1) {
		   	// State value 1 is treated as active here. Each setDone failure is logged on its own,
		   	// so one bad task does not stop the loop.
		   	try {
   		 	  	wfTasks[j].setDone();
				} catch (Exception ex1) {
					System.out.println("FixRoutingCallback: skip " + wfTasks[j].getDSTaskID().getValue() +": " + ex1);
				}
   		 	}
   		 }
   		 // The disapproval path ends here and never reaches the status write at the bottom of the
   		 // method.
   		 return;
	}

  //every body did approve
  if (wf.isDone()) {
  	  // map the routing type to the final RoutingStatus
	  if (routingType == null) {
	  		// Action is matched by substring in this order, so a value containing both "Approv"
	  		// and "Review" maps to "Approved". A null or unmatched Action maps to "Completed".
	  		status = "Completed";
  	  } else if (routingType.indexOf("Approv") != -1) {
  	  		status = "Approved";
  	  } else if (routingType.indexOf("Review") != -1) {
  	  		status = "Reviewed";
  	  } else if (routingType.indexOf("Acknowledge") != -1) {
  	  		status = "Acknowledged";
  	  } else if (routingType.indexOf("Information") != -1 ) {
  	  		status = "Delivered";
  	  } else {
  	  		status = "Completed";
  	  }
  	  try {
    	  if (wf.getAttribute("NotifyCompletion") != null) {
              RoutingUtil.eMailUser(rootTask.getResource().toString(), rootTask.getDSTaskID().getValue(),"Completion");
        	  RoutingUtil.notifyUser(rootTask.getResource().toString(), rootTask.getDSTaskID().getValue(),"Completion");
	      }
  	  } catch (Exception ex) {
	   	System.out.println("FixRoutingCallback: done() send completion email: " + ex);
  	  }

	// not disapproved and not completed. Keep status current.
  } else {
        // set to some default
        if (status == null || status.length() == 0) {
     		// status can never be null here, and it is empty only if the attribute's string form
     		// is empty.
     		status = "Started";
  		}
  		try {
		   // for Ordered routing the status is the next recipient
     		if (routingType != null && routingType.endsWith("Ordered")) {
	  	  		// For Ordered routing only the first successor is used. Its resource is looked up
	  	  		// as a user, and that user's name becomes the status.
	  	  		ArrayList succ = task.getSuccessors();
	  	  		if (succ != null && succ.size() > 0) {
	  	  			DSTask nextRecT = (DSTask) succ.get(0);
	    			DSSelectSet selSet0 = new DSSelectSet("username");
	                DSUser user = (DSUser) session.getObject(nextRecT.getResource(), selSet0);
        			if (user != null) {
        				status = user.getUserName();
        			}
		   		}
     		}
  		} catch (Exception ex) {
	   		System.out.println("FixRoutingCallback: done() set status as next recipient: " + ex);
  		}

	}
	
	System.out.println("FixRoutingCallback: done(): status = " + status);

  // only update the status if it changed
  if (!status.equals(previousStatus)) {
    	// The status is written only when it differs from the value read at the start, which
    	// avoids a needless attribute update.
    	wf.setAttribute("RoutingStatus", status);
  	}
  } catch (DSException e) {
    	System.out.println("FixRoutingCallback: done(): " + e);
  }
}
  
  // abort all successors of the task, recursively
  	private void abortSuccessors(DSAsynchronousTask task) throws DSException {
	try {
		// The recursion goes down the successor graph. A task reachable by two paths is aborted
		// once per path. The first exception stops the loop at this level and is logged.
		Iterator itSuc = task.getSuccessors().iterator();
		DSAsynchronousTask t ;
		while (itSuc.hasNext()) {
			t = (DSAsynchronousTask) itSuc.next();
			System.out.println(t.getDSTaskID().getValue() + ": " + t.getState().getTextKey() );
			t.abort();
			System.out.println("after t.abort(): " + t.getState().getTextKey() );
			abortSuccessors(t);
		}
	
  	} catch (Exception ex){
    	System.out.println("abortSuccessors: " + ex);
    }
  }
  
  public void exception(DSTask task) throws DSException {
      System.out.println("FixRoutingCallback: exception called...");
  }
	
}
