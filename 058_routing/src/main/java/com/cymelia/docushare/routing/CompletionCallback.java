/*
 * Runs when a routing step's completion task fires. It marks the matching "Completed" task done
 * and derives the workflow's RoutingStatus from the kind of task that finished. After an approval
 * where every response names the same version, it can make the routed versions preferred. It then
 * either loads the next step's action and due date into workflow attributes or, after the last
 * step, removes ACL entries recorded for the workflow. Step definitions come from the StepXML or
 * StepInfoArray attribute via WizardBean, and step numbers are parsed from the completion task's
 * name, so that naming must match the code that creates the tasks.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAcl;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CompletionCallback
	implements DSTaskCallback {

	public void initialize(DSTask task) throws DSException{
		System.out.println("CompletionCallback: initialize called...");	
	}

	/**
	 * Errors in the sibling-task lookup, the preferred-version block, the step-number parse, ACL
	 * cleanup and due-date escalation are only logged, so later steps still run and the status
	 * attributes are still written. Only a DSException escaping the rest is rethrown.
	 */
	public void perform(DSTask task) throws DSException {
		try {
			System.out.println("CompletionCallback: perform called...");	

			DSWorkflow workflow = task.getWorkflow();
			String tName = task.getName();
			try {
				// The sibling is found by the first seven characters of this task's name plus
				// "Completed"; a name such as "Step 2 Completion" looks for "Step 2 Completed".
				// Only the first match is marked done.
				DSTask tasks[] = workflow.getTasks();
				for (int i=0; i<tasks.length; i++) {
					if (tasks[i].getName().equals(tName.substring(0,7)+"Completed"))
					{
						tasks[i].setDone();
						System.out.println("After setDone task "+tasks[i].getDSTaskID().getValue());
						break;
					}				
				}
			} catch (Exception e4) {System.out.println("Escalation setDone by "+tName+":"+e4);}
			

			String rStatus = (String)workflow.getAttribute("RoutingStatus");
			// A status already set to Delivered or Overdue is kept. Otherwise it is derived from
			// the predecessor that fed this completion task.
			if (rStatus==null || !rStatus.equals("Delivered") && !rStatus.equals("Overdue")) {
				DSTask pTask = (DSTask)task.getPredecessors().get(0);
				// A synchronous task between the recipients and this completion task is stepped
				// over to reach the real branch or routing task.
				if (pTask instanceof DefaultDSSynchronousTask) {
					pTask = (DSTask)pTask.getPredecessors().get(0);
				}
				if (pTask instanceof DSBranchTask) {
					rStatus = "Approved";
					DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.approved", workflow);
				}
				else if (pTask instanceof DSRoutingTask) {
					String type = ((DSRoutingTask)pTask).getType();
					if (type.equals("Review")) {
						rStatus = "Reviewed";
						DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.reviewed", workflow);
					}
					else if (type.equals("Approval")) {
						rStatus = "Approved";
						DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.approved", workflow);
					}
					else if (type.equals("Acknowledge")) {
						rStatus = "Acknowledged";
						DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.acknowledged", workflow);
					}
					else if (type.equals("Information")) {
						rStatus = "Delivered";
						DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.delivered", workflow);
					}
					else {
						rStatus = "Completed";
						DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.completed", workflow);
					}
				}
			}

			String action = null;
			Date aByDate = null;
			StepData newStepData = null;
			ArrayList stepArray = null;
			// StepXML takes precedence; StepInfoArray is converted only when no XML is stored.
			String stepXML = (String)workflow.getAttribute("StepXML");
			if (stepXML != null) {
				stepArray = WizardBean.XMLToStepArray(stepXML);
			}
			else {
				stepArray = WizardBean.stepInfosToStepArray((ArrayList)workflow.getAttribute("StepInfoArray"));
			}


			try {
				
				System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Completion task name: "+ tName + " and task state is "+task.getState().getValue());	

				// The step number is the second space-separated word of the task name, so "Step 2
				// Completion" gives 2 and selects stepArray index 1 below.
				String taskNo = tName.split(" ")[1];
				int completionTaskNum =  Integer.parseInt(taskNo);
				DSTask preTask =  (DSTask)task.getPredecessors().get(0);
				System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Pre task is "+ preTask.getDSTaskID().getValue()+ " with state "+ preTask.getState().getValue());	


				if (preTask.getState().equals(DSTaskState.DONE)) {
					System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Pre task is DONE with stepArraysize "+stepArray.size());

					if (stepArray!=null && stepArray.size()>=completionTaskNum)
					{
						StepData targetStepData = ((StepData)stepArray.get(completionTaskNum-1));
						System.out.println("Completion Callback: SettingPreferredVersionOnApproved: targetStepData.getStep: "+targetStepData.getStep()+" and action "+targetStepData.getAction() +" and makeRoutedVersionPreferredWhenApproved "+targetStepData.getMakeRoutedVersionPreferredWhenApproved());


						// Only an approval step with the make-preferred flag set goes on to
						// compare recipient responses; any other step leaves preferred versions
						// unchanged.
						if (targetStepData.action.contains("Approv")
								&& targetStepData.makeRoutedVersionPreferredWhenApproved) {

							//check that all non-skipped recipients responded with the same version
							boolean allResponseVersionsAreSame = true;

							// The recipient tasks are the predecessors of the branch task that
							// precedes the synchronous task before this completion task.
							DSTask bTask =  (DSTask)preTask.getPredecessors().get(0);
							if (bTask instanceof DSBranchTask) {
								String firstTasksResponseStrng ="";

								// The first recipient that did not disapprove, was not skipped and
								// recorded a response version sets the reference string. If none
								// qualifies, the reference stays empty.
								for (Iterator iter = bTask.getPredecessors().iterator(); iter.hasNext();) {
									DSTask task1 = (DSTask) iter.next();
									String responseString = (String)task1.getAttribute("RecipientResponseVersion");
									String taskStatus1 = (String)task1.getAttribute("RecipientStatus");
									Date skipTime= (Date)task1.getAttribute("SkipTime");
									//If recipeint has not Dissapprove one of the recipients, then use that tasks response string as the basis if that task is not skipped
									if (!taskStatus1.contains("Disapproved") && responseString != null && skipTime == null) {																
										firstTasksResponseStrng = responseString;
										break;																				
									}									
								}

								// Any disapproval vetoes the change, as does any non-skipped
								// response that differs from the reference; recipients with no
								// response or a skip time are ignored.
								for (Iterator iter = bTask.getPredecessors().iterator(); iter.hasNext();) {
									DSTask task2 = (DSTask) iter.next();
									String responseString = (String)task2.getAttribute("RecipientResponseVersion");									
									String taskStatus2 = (String)task2.getAttribute("RecipientStatus");
									Date skipTime= (Date)task2.getAttribute("SkipTime");

									if (taskStatus2.contains("Disapproved")) {
										allResponseVersionsAreSame = false;
										break;
									}

									if (responseString != null && skipTime == null) {

										if (!firstTasksResponseStrng.equals(responseString)) {
											System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Response Version is not same for all the recipients (tasks). Compared firstTask reponse string --> "+ firstTasksResponseStrng + " with "+ " task id " + task2.getDSTaskID().getValue() +" with response string " + responseString); 

											allResponseVersionsAreSame = false;
											break;										
										}

									}

								}
								System.out.println("Completion Callback: SettingPreferredVersionOnApproved: allResponseVersionsAreSame --> "+ allResponseVersionsAreSame +". Change routed version to preferred");

								if (allResponseVersionsAreSame) {

									DSSession dsSession = WorkflowUtility.getDSSession(workflow);	
									String Documents = (String) workflow.getAttribute("Documents");
									System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Documents: "+ Documents);

									// Documents is expected to look like "{handle=versionHandle,
									// ...}". Other formats are ignored and nothing is changed.
									if (Documents.startsWith("{") && Documents.endsWith("}")) {

										String docsAttClean = Documents.substring(1, Documents.length() -1);
										System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Documents attribute clean : "+ docsAttClean);
										// Splitting on '=' and ',' yields alternating document and
										// version handles, which are read in pairs. An odd token
										// count makes the second nextToken throw, and that
										// exception is caught below.
										StringTokenizer token = new StringTokenizer(docsAttClean, "=,");
										while (token.hasMoreTokens()) {

											String docHandle = token.nextToken().trim();
											String nextDocVersionHandle= token.nextToken().trim();
											// Only pairs whose value is a version handle are acted
											// on; other values are skipped.
											if (nextDocVersionHandle.startsWith("Version-")) {

												DSVersion version = (DSVersion) dsSession.getObject(new DSHandle(nextDocVersionHandle),DSSelectSet.NO_PROPERTIES);
												DSDocument document = (DSDocument) dsSession.getObject(new DSHandle(docHandle), DSSelectSet.NO_PROPERTIES);

												// The document's current preferred version is
												// compared first, so an already preferred version is
												// not set again.
												if (!document.getPreferredVersion(DSSelectSet.NO_PROPERTIES).equals(version)) {
													System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Setting preferred Version as  : "+ version + " for Document " + document);
													document.setPreferredVersion(version);

												}	
												else
												{
													System.out.println("Completion Callback: SettingPreferredVersionOnApproved: "+ version + " is already the preferred version for document "+ document);
												}
												
												System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Completed.");

											}
										}

									}

								}
								else
								{
									System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Not changing preferred Version");
								}


							}

						}

					}

				}
			} catch (Exception e) {
				System.out.println("Completion Callback: SettingPreferredVersionOnApproved: Exception "+e);	
			}


			// From here the completion task name is assumed to contain "Completion"; the text
			// before it is the step label, for example "Step 2 ".
			if (stepArray!=null && stepArray.size()>0) {
				String stepComment = tName;
				String stepName = stepComment.substring(0, stepComment.indexOf("Completion"));
				if (stepArray.size()>1) {
					// With several steps the status records progress, for example "Step 2/3:
					// Approved".
					rStatus = stepName.trim()+"/"+stepArray.size()+": "+rStatus;
				}

				int i = 1;
				// The number after the first five characters of the label is the finished step,
				// 1-based. If parsing fails, step 1 is assumed.
				try {i = Integer.parseInt(stepName.substring(5).trim());} catch (Exception e3) {System.out.println("CompletionCallback parseInt for "+stepName+": "+e3);}
				System.out.println("Workflow "+workflow.getDSWorkflowID().getValue()+": thisStep = "+i);
				// A step number at or beyond the step count means the last step has finished; it
				// then ends routing instead of loading a next step.
				if (i < 1 || stepArray.size() <= i) {
					//## revoke temp session ACL
					try {
						String changeACLBasedOn = (String)workflow.getAttribute("ChangeACLBasedOn");
						if (changeACLBasedOn!=null && changeACLBasedOn.equals("workflow")) {
							DSSession dsSession = WorkflowUtility.getDSSession(workflow);
							// AddedAclMap maps each object handle to the ACL entries granted to it
							// for this workflow; those entries are taken off every listed object.
							HashMap map = (HashMap) workflow.getAttribute("AddedAclMap");
							for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
								DSHandle objectHandle = (DSHandle) iter.next();
								DSObject obj = dsSession.getObject(objectHandle,DSSelectSet.NO_PROPERTIES);
								DSAclEntry[] aclEntries = (DSAclEntry[]) map.get(objectHandle);
								CompletionCallback.removeAclEntries(obj, aclEntries);
								if (aclEntries!=null) {
									System.out.print("CompletionCallback: removed aclEntries: ");
									for (int j=0; j<aclEntries.length; j++) {
										System.out.print(aclEntries[j]+", ");
									}
									System.out.println("");
								}
							}
						}
					}
					catch (Exception e3) {System.out.println("CompletionCallback recover ACL: "+e3);}
				}
				else {
					// Because i is 1-based for the finished step, index i in the 0-based array is
					// the next step. With i=1 and three steps, index 1 is step 2.
					newStepData = (StepData)stepArray.get(i);
					action = newStepData.action;
					aByDate = newStepData.byDate;
					System.out.println("newStepData.byDate = "+newStepData.byDate+", newStepData.byDays = "+newStepData.byDays);
					// A day count overrides the fixed date. The escalation delay is set for step
					// i+1, the next step's number, and its returned date becomes the new ByDate.
					if (newStepData.byDays != null) {
						try {
							aByDate = RoutingUtil.setEscalateDelayDays(workflow.getDSWorkflowID(), i+1, newStepData.byDays);
						} catch (Exception e2) {System.out.println("CompletionCallback set newByDate: "+e2);}
					}
				
				}
			}
			
			workflow.setAttribute("RoutingStatus", rStatus);
			System.out.println("CompletionCallback: RoutingStatus set as "+rStatus);
			if (action != null) {
				workflow.setAttribute("Action", action);
				System.out.println("CompletionCallback: Action set as "+action);
			}
			// ByDate is written even when null, as after the last step, which clears any earlier
			// due date.
			workflow.setAttribute("ByDate", aByDate);
			System.out.println("CompletionCallback: ByDate updated as "+aByDate);
			
			// The completion event is emitted only when no routing job is running for this
			// workflow.
			if (!DSRouting.isJobRunning(workflow.getDSWorkflowID().getValue())) {
				DSRouting.emitRoutingEvent("com.cymelia.docushare.routing.completed", workflow);
			}
		} catch (DSException e) {
			System.out.println("CompletionCallback.perform(task "+task.getDSTaskID().getValue()+"): "+e);
			e.printStackTrace();
			throw e;
		} catch (RemoteException e1) {
			System.out.println("CompletionCallback.perform(task "+task.getDSTaskID().getValue()+"): "+e1);
		}
	}

	public void load(DSTask task) throws DSException {
		System.out.println("CompletionCallback: load called...");	
	}

	public void done(DSTask task) throws DSException {
		System.out.println("CompletionCallback: done called...");	
	}

	public void exception(DSTask task) throws DSException {
		System.out.println("CompletionCallback: exception called...");	
	}

	/**
	 * Applies the given entries to the ACL and then removes the given principals whose entries are
	 * left with zero permissions. Other principals, and given principals that keep some
	 * permission, stay in place.
	 */
	public static void removeAclEntries(DSAcl acl, DSAclEntry[] aclEntries)
	throws DSException {
		acl.modifyAclEntries(null, aclEntries, true, true);
		// remove entries of the given principals that are left without permissions
		String pList = "";
		for (int i=0; i<aclEntries.length; i++) {
			pList += aclEntries[i].principal+",";
		}
		ArrayList principalsToRemove = new ArrayList();
		DSAclEntry[] acls = acl.getAclEntries();
		for (int i=0; i<acls.length; i++) {
			if (acls[i].permissions == 0) {
				if (pList.indexOf(acls[i].principal+",")>-1) {
					principalsToRemove.add(acls[i].principal);
				}
			}
		}
		acl.removeAclEntries((DSHandle[])principalsToRemove.toArray(new DSHandle[principalsToRemove.size()]), true, true);
	}
}
