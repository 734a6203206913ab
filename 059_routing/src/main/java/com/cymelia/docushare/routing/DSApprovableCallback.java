/*
 * Runs when a recipient's task is done and puts the recipient's decision into effect, unless the
 * workflow's RoutingStatus is already Approved or Disapproved. It copies the task's
 * RecipientStatus into RoutingStatus and marks every still-pending task that feeds the same branch
 * task as skipped and done. It then opens a session with the task resource's credential, approves
 * the referenced document or marks it rejected, and emails the initiator. A DSException is logged
 * and rethrown, while failures in the skip and email sections are only logged.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.AclUtil;
import com.cymelia.docushare.object.DSApprovable;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallbackAdapter;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DSApprovableCallback extends DSTaskCallbackAdapter {
    
    public void done(DSTask task) throws DSException {
       try {
           System.out.println(
               "DSApprovableCallback: done called..."
           );
	    
	    DSWorkflow workflow = task.getWorkflow();
    
		// stop if the routing status is already decided
			String status = (String)workflow.getAttribute("RoutingStatus");
		// Once one recipient has settled the routing as Approved or Disapproved, later done calls
		// change nothing.
		if ( status != null && ( status.equals("Approved") || status.equals("Disapproved") ) )
			    return;

		String approvalStatus = (String)task.getAttribute("RecipientStatus");
	    System.out.println("DSApprovableCallback: taskStatus = " + approvalStatus);
	    if (approvalStatus == null) {
		    return;
		}
			// RoutingStatus takes whatever status the recipient left, not only Approved or
			// Disapproved.
			workflow.setAttribute("RoutingStatus", approvalStatus);
    
			// get the parallel successor task and set skipped flag for incomplete branches
			DSTask branchTask = null;
			try {
				Iterator it = task.getSuccessors().iterator(); 
				if (it.hasNext()) {
					branchTask = (DSTask)it.next();
		    }
		// The branch task's predecessors are the parallel recipient tasks, and this task is one of
		// them. Those whose state value is 1 get a SkipTime, a true condition if they are routing
		// tasks, and setDone. If the task has no successor, branchTask stays null, and the
		// resulting exception is caught and logged by the outer catch.
		for (DSTask parTask : (ArrayList<DSTask>)branchTask.getPredecessors()) {
			try {
				if (parTask.getState().getValue() == 1) {
							if (parTask instanceof DSRoutingTask) {
								((DSRoutingTask)parTask).setCondition(true);
					}
							parTask.setAttribute("SkipTime", new Date());
			    parTask.setDone();
							System.out.println("DSApprovableCallback.done(): skip task " + parTask.getDSTaskID().getValue());
		    }
		} catch (Exception e) {
		    System.out.println("DSApprovableCallback.done(), skip task: " + e);
		}
		    }
	    } catch (Exception e) {
		    System.out.println("DSApprovableCallback.done(), skip parallel tasks: " + e);
	    }
	    
			// set approval/disapproval state for the Approvable
			String docIDStr = (String)workflow.getAttribute("Documents");
			// The document handle is the text between the last '=' and the first '}' of the
			// Documents attribute; for "{k=v}" it is "v".
			int begin = docIDStr.lastIndexOf('=');
			int end = docIDStr.indexOf('}');
			String docID = docIDStr.substring(begin+1, end);
	    DSHandle mainTaskHandle = task.getResource();
					
		    DSAclEntry[] acl_entries = null;
					// The session is created with the credential that belongs to the task's
					// resource, taken through the shared admin session.
					DSCredential credential = ((DSAdminSession)DSRouting.mAdminSession).getCredential(mainTaskHandle);
					DSSession sess = DSRouting.mAdminSession.getServer().createSession(credential);
						
					DSObject obj = sess.getObject(new DSHandle(docID), DSSelectSet.NO_PROPERTIES);
					
					DSObject homePlace = null;
     	    String[] lnkTypes = sess.getContainerDestinationLinkTypes(obj.getHandle().getClassName(), true);
		    // If the document has several container sources, the last one is kept; if it has none,
		    // homePlace stays null.
		    DSObjectIterator iter = obj.getSources(lnkTypes, false, DSSelectSet.NO_PROPERTIES);
		    while(iter.hasNext()) {
			    homePlace = iter.nextObject();
		    } 
					acl_entries = AclUtil.calculateAclEntries(homePlace, AclUtil.getPermissionPreference(obj), sess);
			
					// Approved applies the ACL worked out from the container and the stored
					// permission preference, then drops that preference. Disapproved sets the
					// state to "rejected", and any other status leaves the document as it is.
					if ( approvalStatus.equals("Approved") ) {
						((DSApprovable)obj).approve(acl_entries);
			    // remove the permission preference
						AclUtil.removePermissionPreference(obj);
					} else if ( approvalStatus.equals("Disapproved") ) {
						((DSApprovable)obj).setApprovalState("rejected");
		}
    
			// send eMail to initiator
			try {
				// The completion task is the first successor of the branch task, and its ID goes
				// into the mail sent to the root task's resource.
				Iterator it = branchTask.getSuccessors().iterator();
				if (it.hasNext()) {
					DSTask completionTask = (DSTask)it.next();
			    RoutingUtil.eMailUser(workflow.getRootTask().getResource()+"", completionTask.getDSTaskID().getValue(), "Completion");
					    }
					} catch (Exception e) {
				System.out.println("DSApprovableCallback.done(), eMailUser: " + e);
					}
	    
		} catch (DSException dse) {
			System.out.println("DSApprovableCallback.done(): " + dse);
			dse.printStackTrace();
			throw dse;
		}
	}
}
