package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAcl;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.util.HashMap;
import java.util.Iterator;

/**
 * DisapprovedCallback invoked when a recipient disapproves the task.
 * Sets the RoutingStatus as "Disapproved", emits the disapproved and
 * completed routing events, completes active escalation steps and
 * removes the ACL entries added by the workflow.
 */
public class DisapprovedCallback implements DSTaskCallback
{
  public DisapprovedCallback() {}
  public void initialize(DSTask task) throws DSException {
      System.out.println("DisapprovedCallback: initialize called...");
  }
  /**
   * Each stage below has its own try block, so a failure while closing escalation tasks or
   * restoring the ACL is only logged and never stops the routing events already emitted. Only a
   * DSException from the status update or event emission reaches the outer handler and is
   * rethrown.
   */
  public void perform(DSTask task) throws DSException {
    try
    {
      System.out.println("DisapprovedCallback: perform called...");
	  DSWorkflow wf = task.getWorkflow();
	  //The RoutingStatus will then indicate that the workflow was rejected
      wf.setAttribute("RoutingStatus", "Disapproved");
      System.out.println("DisapprovedCallback: RoutingStatus set as Disapproved");

      //generate the routing event for the emailer
	  DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.disapproved", wf);
	  // The disapproved event is emitted before the completed event, so listeners see the
	  // rejection before the end of the workflow.
	  DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.completed", wf);

	  try {
   		DSTask[] alltasks = wf.getTasks();
   		for (int j = 0; j < alltasks.length; j++) {
			try {
				// Only ACTIVE tasks whose names start with "Step" and end with "Completed" are
				// closed, so their escalation never fires after a disapproval. Tasks in other
				// states or with other names are left as they are.
				if (alltasks[j].getName().startsWith("Step")	&& alltasks[j].getName().endsWith("Completed")
					&& alltasks[j].getState().equals(DSTaskState.ACTIVE))
				{
					alltasks[j].setDone();
					System.out.println("Infor: DisapprovedCallback  skip Escalation by set setDone() for task id=" + alltasks[j].getDSTaskID().getValue());
				}
			} catch (Exception tex) {// If there is any exception, just log it
				// A failure on one task is logged and the loop moves on to the next task.
				System.out.println("Error: DisapprovedCallback try to setDone task, task id="
					+ alltasks[j].getDSTaskID().getValue() + " met exception:" + tex.getMessage());
			}
		}
	 } catch (Exception tex) {// If there is any exception, just log it
			System.out.println("Error: DisapprovedCallback to skip Escalation task (workflow ID: "
				+  wf.getDSWorkflowID().getValue() + ") met exception:" + tex.getMessage());

	 }

	 //recover ACL of the workflow
	 try {
		//is ACL changed for the workflow resource?
		String  changeACLBasedOn = (String) wf.getAttribute("ChangeACLBasedOn");
		// ACL entries are restored only when the workflow recorded "workflow" as the basis for its
		// ACL changes. A null value or any other value skips this stage.
		if (changeACLBasedOn != null && changeACLBasedOn.equals("workflow")) {
			DSSession session = WorkflowUtility.getDSSession(wf);
			// AddedAclMap maps each document handle to the ACL entries the workflow added. If the
			// map is absent, the NullPointerException is caught and logged below.
			HashMap addedMap = (HashMap) wf.getAttribute("AddedAclMap");
			Iterator itDSHandle = addedMap.keySet().iterator();
			DSHandle docHandle = null;
		    while(itDSHandle.hasNext()) {
		    	docHandle = (DSHandle) itDSHandle.next();
	    		DSAcl acl = (DSAcl) session.getObject(docHandle, DSSelectSet.NO_PROPERTIES);
		    	DSAclEntry[] targetAclEntries = (DSAclEntry[]) addedMap.get(docHandle);
		    	// The entries recorded for this handle are passed as the second argument, and the
		    	// add list is null.
		    	acl.modifyAclEntries(null, targetAclEntries, true, true);
		    	// The null check only guards the logging; a null entry array has already been
		    	// passed to modifyAclEntries.
		    	if (targetAclEntries != null) {
					System.out.print("DisapprovedCallback: removed aclEntries: ");
					for (int i = 0; i < targetAclEntries.length; i++) {
						System.out.print(targetAclEntries[i] + ", " );
					}
					System.out.println("");
		    	}
	        }
		}
	 } catch (Exception eacl) {// If there is any exception, just log it
	 	System.out.println("DisapprovedCallback recover ACL: " + eacl);
	 }
	} catch (DSException e) {
    e.printStackTrace();
    throw (e);
    }
}
  public void load(DSTask task) throws DSException {
      System.out.println("DisapprovedCallback: load called...");
  }
  public void done(DSTask task) throws DSException {
      System.out.println("DisapprovedCallback: done called...");
  }
  public void exception(DSTask task) throws DSException {
      System.out.println("DisapprovedCallback: exception called...");
  }
}
