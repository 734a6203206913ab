package com.cymelia.docushare.routing;

import com.cymelia.docushare.workflow.DSBranchCallback;
import com.cymelia.docushare.workflow.DSTask;

import java.util.Iterator;

/**
 * Decides whether a step passes after its recipients reply: true means the approve path, false the
 * disapprove path.
 */
public class BranchCallback implements DSBranchCallback {

    public boolean evaluate(DSTask task) {

	try {

	    int nApproved = 0;
	    int nDisapproved = 0;

	    // get the numbers of approvals/disapprovals
	    Iterator predecessors = task.getPredecessors().iterator();
	    while (predecessors.hasNext()) {
		DSTask predecessor = (DSTask)predecessors.next();
		// Predecessors with no RecipientStatusTime have not answered yet, so they count toward
		// neither total.
		if (predecessor.getAttribute("RecipientStatusTime") == null)
		    continue;
		String recipientStatus = (String)predecessor.getAttribute("RecipientStatus");
		if ("Disapproved".equals(recipientStatus))
		    nDisapproved ++;
		if ("Approved".equals(recipientStatus))
		    nApproved ++;
	    }

	    // decide if the whole step is complete
	    Integer nReply = (Integer)task.getAttribute("NumberReply");

	    System.out.println("##BranchCallback.evaluate("+task.getDSTaskID().getValue()+"), required NumberReply = "+nReply+", numberDisapproved = "+nDisapproved+", numberApproved = "+nApproved);

	    // With no NumberReply or a NumberReply of 1, one disapproval is enough to fail the step.
	    if (nReply == null) {
		if (nDisapproved > 0)
		    return false; // Disapproved complete this step
		else
		    return true;
	    } else if (nReply.intValue() == 1) {
		if (nDisapproved > 0)
		    return false; // Disapproved complete this step
		else
		    return true;
	    } else {  // otherwise disapprove if there are more 
		// Disapproved than Approved
		if (nDisapproved > nApproved) {
		    return false; // Disapproved complete this step
		} else {
		    return true;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // Any failure while counting is treated as approval, so the workflow keeps moving forward.
	    return true;
	}

    }
}
