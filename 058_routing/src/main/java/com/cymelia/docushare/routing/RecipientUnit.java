/*
 * Expands one recipient, either a single user or a group, into the active users who are not
 * already listed in a recipient set shared across units. It then creates one routing task per user
 * and wires each task into its step and stage. Nested groups are walked recursively, and each
 * nested group is visited once. For a group recipient it also stores the number of replies the
 * stage needs, read from a percentage or a count.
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

public class RecipientUnit {
	int y;
	/**
	 * Users added by this unit alone; one routing task is created for each.
	 */
	HashSet		set = new HashSet();
	/**
	 * Replaced by the caller's set in the constructor, so it collects recipients across all units
	 * that share it and lets later units skip users already added.
	 */
	HashSet		WholeSet = new HashSet();
	/**
	 * Handles of nested groups already expanded, so a group reached twice, or through a membership
	 * cycle, is not walked again.
	 */
	HashSet		ProcessedGroupSet = new HashSet();

	/**
	 * A member that is neither a group nor a user is ignored. A failure stops the expansion of
	 * this group, and the failure is logged.
	 */
	private void addMembers (DSGroup group) {
		try {
			DSObjectIterator m = group.getMembers(DSSelectSet.NO_PROPERTIES);
			while (m.hasNext()) {
				DSPrincipal p = (DSPrincipal)m.next();
				if (p instanceof DSGroup) {
					if (!ProcessedGroupSet.contains( p.getHandle())) { // only process if group was not processed before
						ProcessedGroupSet.add( p.getHandle()); // add recipient to processed group list
						addMembers((DSGroup)p);
					}
				}
				else {
					if (p instanceof DSUser) {
						// skip those whose accounts are inactive.
						DSUser user = (DSUser)p;
						if (WholeSet.contains( p.getHandle())) {
							System.out.println("addMembers("+group+"): "+p.getHandle()+" already included in recipients list");
						} else {
						if (user.getIsActive()) {
								set.add(p.getHandle());
							WholeSet.add(p.getHandle());
							System.out.println("addMembers("+group+"): added "+p.getHandle());
						}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("addMembers("+group+"): "+e);
		}
	}

	public HashSet recipientList () {
		return WholeSet;
	}

	public RecipientUnit(RoutingStep rStep, RecipientsStage rStage, DSTask outTask, String recipient, String precentReply, HashSet WholeRecipientsList) { // recipients already in WholeRecipientsList are skipped
		this.WholeSet = WholeRecipientsList;
		System.out.println("RecipientUnit(stageOut0="+outTask+", "+recipient+", "+precentReply+")");
		try {
			int i = rStage.stage;
			DSTask stageOut = rStage.stageOut;
			DSBranchTask stageBranch = rStage.stageBranch;
			String groupId = null;
			DSSession session = DSRouting.mAdminSession;
			if (recipient.startsWith("User-")) {
				try {
					DSUser dsUser = (DSUser)session.getObject( new DSHandle(recipient),
									DSSelectSet.NO_PROPERTIES);
					// skip inactive user and recipient already in recipient list (whole set)
						if (WholeSet.contains(new DSHandle(recipient))) {
							System.out.println("RecipientUnit(): "+new DSHandle(recipient)+" already included in recipients list");
						}
					else {
					if (dsUser.getIsActive()) {
							set.add(new DSHandle(recipient));
							WholeSet.add(new DSHandle(recipient));
						}
					}
				} catch (Exception e1) {
					System.out.println("RecipientUnit DSUser "+recipient+": "+e1);
				}
			}
			else if (recipient.startsWith("Group-")) {
				try {
					groupId = recipient;
					DSGroup dsGroup = (DSGroup)session.getObject(new DSHandle(recipient) , 
										DSSelectSet.NO_PROPERTIES);
					addMembers(dsGroup);
				} catch (Exception e2) {
					System.out.println("RecipientUnit expand "+recipient+": "+e2);
				}
			}
			// The required replies are a percentage of the active members, rounded down, or an
			// absolute count. For example, "50%" of 5 members gives 2. A ">" prefix means strictly
			// more than, so ">50%" of 4 members gives 1+2 = 3. When parsing fails, all
			// members are required.
			if (!precentReply.equals("100%")) {
				int totalRecipients = set.size();
							Integer iVar = new Integer(totalRecipients);
				try{
					if (precentReply.startsWith(">") && precentReply.endsWith("%"))
						iVar = new Integer(1 + totalRecipients * Integer.parseInt(precentReply.substring(1, precentReply.length()-1)) / 100);
					else if (precentReply.endsWith("%"))		
						iVar = new Integer(totalRecipients * Integer.parseInt(precentReply.substring(0, precentReply.length()-1)) / 100);
					else
						iVar = new Integer(Integer.parseInt(precentReply));
				}catch(Exception e3)
				{
					System.out.println("precentReply = "+precentReply+": "+e3);
				}

				if (groupId != null) {
					// The attribute name is the group handle with '-' replaced by '_' plus
					// "_NumberReply", for example "Group-7" gives "Group_7_NumberReply". It is
					// stored on the branch task for Approval stages, otherwise on the stage's out
					// task.
					String attName = groupId.replace('-', '_')+"_NumberReply";
					try {
						if (rStage.type.equals("Approval"))
							stageBranch.setAttribute(attName, iVar);
							else
								stageOut.setAttribute(attName, iVar);
						
						}
						catch (DSException e3) {
						int error = e3.getErrorCode();
						System.out.println("DSException: setAttribute "+attName+": "+e3.getMessage()+", "+RoutingUtil.DSExceptionCodeName(error));
				}
			}
			}
			DSTask rootTask = rStep.workflow.getRootTask();
			Iterator it = this.set.iterator();
			while (it.hasNext()) {
				DSHandle handle = (DSHandle)it.next();
				// Tasks are created only for users this unit added, so a recipient that was
				// skipped or inactive gets no task. The task title carries the stage type, the
				// group handle if any, and "(step.stage)".
				DSRoutingTask task = (DSRoutingTask)rStep.wfmgr.addChildTask (rootTask,
						"com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", rStage.type+(groupId!=null? " "+groupId : "")+" ("+rStep.step+"."+i+")");
				try {
					task.setType(rStage.type);
				} catch (DSException e4) {
					int error = e4.getErrorCode();
					System.out.println("DSException: task.setType "+rStage.type+": "+e4.getMessage()+", "+RoutingUtil.DSExceptionCodeName(error));
				}
				try {
					task.setRecipient(handle);
				} catch (DSException e5) {
					int error = e5.getErrorCode();
					System.out.println("DSException: task.setRecipient"+handle.toString()+": "+e5.getMessage()+", "+RoutingUtil.DSExceptionCodeName(error));
				}
				// The first stage of a later step waits for the previous step's completion task.
				// Later stages wait for the given out task, if one is given.
				if (i == 1) {
					if (rStep.step > 1) {
						task.addPredecessor(rStep.prevCompletion);
					}
				} else {
					if (outTask != null) {
						task.addPredecessor(outTask);
					}
				}
				task.setDSTaskCallback("com.cymelia.docushare.routing.RoutingCallback");
				// Each recipient sits one row lower in the stage column: y=1 gives 20, y=2 gives
				// 100, because rStage.y is incremented after each task.
				rStage.setTaskLocation(task,rStage.x0,20+80*(rStage.y-1));
				// Recipient tasks feed the branch task when the stage has one, otherwise the
				// stage's out task.
				if (stageBranch != null) {
					stageBranch.addPredecessor(task);
				}
				else {
					stageOut.addPredecessor(task);
				}
				if (rStage.shareReview) {
					task.setAttribute("ShareReview", Boolean.TRUE);
				}
				if (rStage.lastReviewer) {
					task.setAttribute("LastReviewer", Boolean.TRUE);
				}
				if (rStage.allowRecipientMakeChanges) {
					task.setAttribute("AllowRecipientMakeChanges", Boolean.TRUE);
				}
				if (rStage.originalRoutedDocumentsPreferred) {
					task.setAttribute("OriginalRoutedDocumentsPreferred", Boolean.TRUE);
				}
				if (rStage.makeRoutedVersionPreferredWhenApproved) {
					task.setAttribute("MakeRoutedVersionPreferredWhenApproved", Boolean.TRUE);						
				}
				// A reply notification task for the step owner is added after the recipient task
				// when either the stage or the step asks for reply notices.
				if (rStage.notifyReply || rStep.notifyReply) {
					DSAsynchronousTask notifyTask = (DSAsynchronousTask) rStep.addAsyncTask( rootTask, "Re: "+task.getDSTaskID().getValue(), rStep.owner,
										rStage.x0+100, 0+80*(rStage.y-1));
					notifyTask.addPredecessor(task);
				}
				if (!rStage.isWF && groupId != null) {
					task.setDSGroupRole(new DSHandle(groupId));
				}
				rStage.y++;
			}																																		 	
		} catch (Exception e6) {
			System.out.println("#RecipientUnit# "+e6);
		}
	}

	public RecipientUnit(RoutingStep rStep, RecipientsStage rStage, DSTask outTask, String recipient, String precentReply) {
		this(rStep, rStage, outTask, recipient, precentReply, new HashSet()); // interface for existing caller. Also gives entry point for returning recipients list and passing list to RecipientUnit
	}
}
