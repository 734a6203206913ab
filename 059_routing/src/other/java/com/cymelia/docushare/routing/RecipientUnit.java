/*
 * Turns one recipient of a routing stage into one routing task per active user; the recipient is a
 * user or a group, expanded through its nested groups. Users already in the set passed in are
 * skipped, and new ones are added to it; RecipientsStage hands the set from recipientList to the
 * next unit. Each task follows the previous step's completion or the previous stage-out, feeds
 * this stage's branch or stage-out task, and may get a reply-notice task. For a group with a reply
 * rate other than 100%, the required reply count is stored on the branch or stage-out.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSAsynchronousTask;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This RecipientUnit class is a core helper class that generate Review/Approval tasks from
 * one stageOut task to the immediate next-level stageOut task.
 */

public class RecipientUnit {
    int y;
    HashSet set = new HashSet();
    /**
     * Holds the users found by all units of the stage so far; the constructor replaces it with the
     * caller's set.
     */
    HashSet WholeSet = new HashSet();
	/**
	 * Records nested groups already expanded, so a group listed twice or in a loop is expanded
	 * only once. The top group is not recorded here.
	 */
	HashSet ProcessedGroupSet = new HashSet();

    /**
     * Walks the group's members depth first, skipping inactive users, users already in WholeSet,
     * and principals that are neither users nor groups. An exception stops this group's walk but
     * keeps the members added so far.
     */
    private void addMembers(DSGroup g) {
		try { // g must be a DSGroup
	    	DSObjectIterator it;
			it = g.getMembers( DSSelectSet.NO_PROPERTIES );
			while( it.hasNext() ) {
		    	DSPrincipal p = (DSPrincipal)it.next();
		    	if( p instanceof DSGroup ) {
					if(ProcessedGroupSet.contains(p.getHandle()))
						continue; // already expanded
					ProcessedGroupSet.add(p.getHandle());
					addMembers((DSGroup)p);
		    	} else if (p instanceof DSUser) {
		    		DSUser tmpUser = (DSUser) p;
					if(WholeSet.contains(p.getHandle())) {
			    		System.out.println("addMembers(" + g + "): " + p.getHandle() + " already included in recipients list");
					} else if (tmpUser.getIsActive()) {
						set.add( p.getHandle() );
						WholeSet.add(p.getHandle());
				    	System.out.println("addMembers(" + g + "): added " + p.getHandle() );
					}
		    	}
			}
		} catch ( Exception e ) {
	    	System.out.println( "addMembers(" + g + "): " + e );
		}
    }

	public HashSet recipientList(){
		return  WholeSet;
	}


    /**
     * Builds the routing tasks for one recipient, skipping users already in the given set.
	 */
    public RecipientUnit( RoutingStep step, RecipientsStage s, DSTask stageOut0, String recipient, String percentReply, HashSet h ) {
		this.WholeSet = h; // add members to this set along its expansion
		System.out.println( "RecipientUnit(stageOut0=" + stageOut0 + ", " + recipient + ", " + percentReply + ")" );
		try {
	    	int              stage = s.stage;
	    	DSTask   stageOut = s.stageOut;
	    	DSBranchTask stageBranch = s.stageBranch;
	    	DSPrincipal principal = null;
	    	DSHandle recipientHandle;
	    	DSRoutingTask task;
	    	
	    	// create targets for this branch
	    	String parentGroup = null;
	    	DSSession session = DSRouting.mAdminSession;
			// The handle's prefix picks the case; any other prefix adds no user, so no task is
			// created.
			if( recipient.startsWith("User-") ) {
		    	try {
					principal = (DSUser)session.getObject(
			    	new DSHandle(recipient), DSSelectSet.NO_PROPERTIES );
						DSUser tmpUser = (DSUser) principal;
						if(WholeSet.contains(new DSHandle(recipient))) {
			    			System.out.println("RecipientUnit(): " + new DSHandle(recipient) + " already included in recipients list");
						} else if (tmpUser.getIsActive()) {
							set.add(new DSHandle(recipient));
							WholeSet.add(new DSHandle(recipient));
						}
		    	} catch (Exception e) {
					System.out.println( "RecipientUnit DSUser " + recipient + ": " + e );
		    	}
			} else if( recipient.startsWith("Group-") ) {
		    	try {
					parentGroup = recipient;
					DSGroup group = (DSGroup)session.getObject(
			     	new DSHandle(recipient), DSSelectSet.NO_PROPERTIES );
					addMembers( group );
		    	} catch (Exception e) {
					System.out.println( "RecipientUnit expand " + recipient + ": " + e );
		    	}
			}
	    	// The reply count is based only on the users this unit added, not on those skipped as
	    	// already included. ">50%" of 4 gives 1 + 4*50/100 = 3, "50%" of 5 gives 2 by integer
	    	// division, and a bare "2" is used as is. A parse error keeps the full count.
	    	if (!percentReply.equals("100%")) {
				// set group rate, not for individual user
				int numberOfrecipientsInThisGroup = set.size();
				Integer NumberReply = new Integer(numberOfrecipientsInThisGroup);
				try {
		    		if (percentReply.startsWith(">") && percentReply.endsWith("%")) {
						int precentReplyInt = Integer.parseInt(percentReply.substring(1, percentReply.length()-1));
						// A ">" prefix means strictly more than, e.g. ">50%" of 4 members gives 1+2 = 3.
						NumberReply = new Integer(1 + numberOfrecipientsInThisGroup * precentReplyInt/100);
		    		} else if (percentReply.endsWith("%")) {
						int precentReplyInt = Integer.parseInt(percentReply.substring(0, percentReply.length()-1));
						NumberReply = new Integer(numberOfrecipientsInThisGroup * precentReplyInt/100);
		    		} else {
						NumberReply = new Integer(Integer.parseInt(percentReply));
					}
				} catch( Exception e ) {
					System.out.println( "precentReply = " + percentReply + ": " + e );
				}
				// Set attribute numberReply
				String attributeName = null;
				if (parentGroup != null) { // set attribute only for Group-? case
					// A handle such as "Group-7" gives the attribute name "Group_7_NumberReply".
					// It goes on the branch for Approval stages, otherwise on the stage-out.
					attributeName = parentGroup.replace('-','_');
					attributeName += "_NumberReply";
		    		try {
						if (s.type.equals("Approval"))
							stageBranch.setAttribute(attributeName, NumberReply);
						else
							stageOut.setAttribute(attributeName, NumberReply);
					} catch( DSException e ) {
						int code = e.getErrorCode();
				    	System.out.println( "DSException: setAttribute " + attributeName + ": " + e.getMessage() + ", " + RoutingUtil.DSExceptionCodeName(code) );
					}
				}
	    	}
	    	DSTask rootTask = step.workflow.getRootTask();
	    	Iterator it2 = set.iterator();
	    	while( it2.hasNext() ) {
				recipientHandle = (DSHandle)it2.next();
				// Task names end in " (step.stage)", for example "Approval Group-7 (2.1)";
				// NotifyCallback finds a step's open tasks by this suffix.
				task = (DSRoutingTask)step.wfmgr.addChildTask( rootTask, "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", s.type + ((parentGroup != null)? (" " + parentGroup):"") + " ("+step.step+"."+stage+")" );
				try {
						task.setType( s.type ); // do this before setRecipient
				} catch( DSException e ) {
					int code = e.getErrorCode();
				    System.out.println( "DSException: task.setType " + s.type + ": " + e.getMessage() + ", " + RoutingUtil.DSExceptionCodeName(code) );
				}
				try {
						task.setRecipient( recipientHandle );
				} catch( DSException e ) {
					int code = e.getErrorCode();
							    System.out.println( "DSException: task.setRecipient" + recipientHandle.toString() + ": " + e.getMessage() + ", " + RoutingUtil.DSExceptionCodeName(code) );
				}
	
				// built tasks on the 1st stage should point to previous
				if( stage == 1) {
					// if is not the 1st step,
					if( step.step > 1) {
						// hook this task from last step's completion task
						task.addPredecessor( step.prevCompletion );
					} 
				} else if (stageOut0 !=null) {
		    		// Stages after the first follow the previous stage-out. A first stage follows
		    		// the previous step's completion, or nothing at all in step 1.
		    		task.addPredecessor( stageOut0 );
				}
				task.setDSTaskCallback(
					"com.cymelia.docushare.routing.RoutingCallback" );
				// A stage's tasks stack in column x0, 80 apart, using the stage's shared y
				// counter, which rises after each task. For example, the third task lands at
				// 20+80*2 = 180.
				s.setTaskLocation(task, s.x0, 20+80*(s.y-1));
	
			// Link tasks near to source
					if (stageBranch != null)
			    		stageBranch.addPredecessor(task);
					else
			    		stageOut.addPredecessor(task);
		
					if (s.shareReview) {
			    		task.setAttribute("ShareReview", Boolean.TRUE);
					}
		
					// The reply-notice task is named "Re: " plus the task id. It is assigned to
					// the step owner, placed one column to the right, and runs after the task.
					if (s.notifyReply || step.notifyReply) {
			    		DSAsynchronousTask sync = (DSAsynchronousTask)
					step.addAsyncTask( rootTask, "Re: " +
						   		task.getDSTaskID().getValue(), step.owner, s.x0+100, 0+80*(s.y-1) );
			    		sync.addPredecessor( task );
					}

					if (!s.isWF && parentGroup != null) {
						task.setDSGroupRole( new DSHandle( parentGroup ) );
					}

					s.y ++;
	    	}
		} catch( Exception e ) {
	    	System.out.println( "#RecipientUnit# " + e );
		}
    }

	/**
	 * Builds the tasks with a fresh, empty set of included users, so no user is skipped as already
	 * chosen by another unit.
	 */
	public RecipientUnit( RoutingStep step, RecipientsStage s, DSTask stageOut0, String recipient, String percentReply ) {
		new RecipientUnit(step, s, stageOut0, recipient, percentReply, new HashSet());
	}

}
