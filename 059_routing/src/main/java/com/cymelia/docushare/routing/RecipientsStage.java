package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * RecipientsStage builds the tasks of one stage of a routing step: a stage-out task,
 * a branch task for approvals, and one routing task per recipient.
 */

public class RecipientsStage {

    public RoutingStep  step = null;
    public String   type;
    public boolean  shareReview = false;
    public boolean  lastReviewer = false;
    public boolean  allowRecipientMakeChanges = false;
    public boolean  originalRoutedDocumentsPreferred = false;
    public boolean  makeRoutedVersionPreferredWhenApproved = false;
    public int      stage = 1;                    // default
    public int      x0 = 0;                
    public int      y = 1;
    /**
     * parallel recipients and its percentRelpy
     */
    private ArrayList  recipients = new ArrayList();
    private ArrayList  percentReplies = new ArrayList();
    public boolean  notifyReply = false;

    /**
     * Exactly one of stageOut or stageBranch gates recipients; for Approval the branch does and
     * leads on to stageOut.
     */
    public DefaultDSSynchronousTask  stageOut = null;
    // or
    public DSBranchTask  stageBranch = null;
    
    // Targets for branching
    /**
     * The target for a true choice from this stage
     */
    public RecipientsStage  trueTargetStage = null;
    /**
     * Target for false choice from this stage
     */
    public RecipientsStage  falseTargetStage = null;
    /**
     * Target for overdue action from this stage
     */
    public RecipientsStage  overdueTargetStage = null;

    /**
     * if isWf, groupRole will not be set
     */
    public boolean isWF = true;

    public RecipientsStage( RoutingStep s ) {
        step = s;
        type = step.type;
        shareReview = step.shareReview;
        lastReviewer = step.lastReviewer;
        allowRecipientMakeChanges = step.allowRecipientMakeChanges;
        originalRoutedDocumentsPreferred = step.originalRoutedDocumentsPreferred;
        makeRoutedVersionPreferredWhenApproved = step.makeRoutedVersionPreferredWhenApproved;
        notifyReply = step.notifyReply;
    }

    /**
     * Add a recipient to this stage. Call createTasks when done adding recipients.
     * 
     * This method simply collect parallel recipients to this stage
     * 
     * @param handle - handle (i.e. user or group) of recipient
     * @param percentReply - percentage of recipients required to reply
     */
    public void addRecipient( String handle, String percentReply ) {
	// The recipients list can contain Users, Groups, and Groups of
	// Groups. All of these things can be resolved into one
	// or more users by navigating thru member lists.
	//
	// This list will also serve as the recipients for this stage.
	recipients.add( handle );
	percentReplies.add( percentReply );
    }

    private static void err( String s ) {
	System.out.println( "#RecipientsStage# " + s );
    }

    /**
     * Create all tasks required for this routing step
     *
     */
    public void createTasks( RoutingStep step, DSTask stageOut0, int x0) {
	createTasks(step, stageOut0, x0, true);
    }
    /**
     * isWF false makes recipient tasks record their group role.
     */
    public void createTasks( RoutingStep step, DSTask stageOut0, int x0, boolean isWF) {

	this.x0 = x0;
	DSWorkflowManager wfmgr = step.wfmgr;
	DSWorkflow workflow = step.workflow;
	this.isWF = isWF;
	try {
	    DSTask rootTask = workflow.getRootTask();

	    // Create a stage-out task
	    stageOut = (DefaultDSSynchronousTask)wfmgr.addChildTask(
								    rootTask, // parent task
								    "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl", // type of task
								    "Stage Out (" + step.step + "."+stage+")" );
	    // Place this task near to the upper RoutingStep
	    int x = this.x0 + ((notifyReply || step.notifyReply) ? 200 : 100);
	    int y = 20;
	    setTaskLocation(stageOut, x, y);
	    
	    if( type.equals("Approval")) {
		stageBranch = (DSBranchTask)wfmgr.addChildTask(
					       rootTask, // parent task
					       "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl", // type of task
					       "Branch ("+step.step+"."+stage+")" );
		stageBranch.setDSBranchCallback(
						"com.cymelia.docushare.routing.BranchCallback" );

		stageBranch.setTrueTargetId( stageOut.getDSTaskID() );
		// A false outcome on any approval branch goes to the step's shared false/overdue target.
		stageBranch.setFalseTargetId( step.getFalseOrId( x+100 ) );
		y = 120;
		// Place branch just below its Stage-Out
		setTaskLocation(stageBranch, x, y);
	    }
	    // Recipients and percentReplies are filled in pairs by addRecipient, so both iterators
	    // advance together.
	    Iterator itRecipientsList = recipients.iterator(); // single reference
	    Iterator itPerc = percentReplies.iterator(); // single reference
	    // One set for all recipients of the stage so duplicates across groups are dropped.
	    HashSet h = new HashSet(); //resets to empty
	    while( itRecipientsList.hasNext() ) { // recipients already added are carried over in h
				String recipientItem = (String)itRecipientsList.next();
				String recipientItem_PercentReply = (String) itPerc.next();
			    RecipientUnit ru = new RecipientUnit(step, this, stageOut0, recipientItem, recipientItem_PercentReply, h);
			    h = ru.recipientList();
	    }

		// Must run after all RecipientUnits, since the quota counts predecessors they attached.
		try {
			// do it after RecipientUnits have been added
			String perc = step.replyRate;
			if (!perc.equals("100%")) {
				DSTask task = null;
		    	if( type.equals("Approval")) 
					task = stageBranch;
		    	else
					task = stageOut;
				int numberReceivedThisStep = task.getPredecessors().size();
				Integer replyNumberStep = new Integer(numberReceivedThisStep);
				if (perc.endsWith("%")) {
					if (perc.startsWith(">")) {
						int precentReplyInt = Integer.parseInt(perc.substring(1, perc.length()-1));
						// A ">" prefix means strictly more than, e.g. ">50%" of 4 replies gives
						// 1+2 = 3.
						replyNumberStep = new Integer(1 + numberReceivedThisStep * precentReplyInt/100);
					} else {
						int precentReplyInt = Integer.parseInt(perc.substring(0, perc.length()-1));
						// Rounds down, e.g. 50% of 5 gives 2.
						replyNumberStep = new Integer(numberReceivedThisStep * precentReplyInt/100);
					}
				} else {
					replyNumberStep = new Integer(Integer.parseInt(perc));
				}

				// Set attribute numberReply
				task.setAttribute("NumberReply", replyNumberStep);
			}
		} catch( DSException e ) {
			int code = e.getErrorCode();
			System.out.println( "DSException: setAttribute NumberReply: " + e.getMessage() + ", " + RoutingUtil.DSExceptionCodeName(code) );
		}

	    // Link to the true stage
	    if( trueTargetStage != null ) {
		// Create that stage's tasks after this stage-out
		trueTargetStage.createTasks( step, stageOut, x+100, isWF);
	    } else {
		step.createCompletion( x+100, stageOut );
	    }
	} catch( Exception e ) {
	    err( "createTasks() stage=" + stage + ", recipients=" + recipients + ": " + e );
	    e.printStackTrace();
	}
	
    }

    /**
     * Set the location of the specified task.
     */
    public void setTaskLocation( DSTask task, int x, int y ) {
	step.setTaskLocation( task, x, y );
    }

}
