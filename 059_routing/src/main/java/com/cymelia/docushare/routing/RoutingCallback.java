/*
 * Drives document routing tasks through the workflow engine's callback hooks. When a task becomes
 * active, perform stamps its start time and derives the first step's due date from the StepXML
 * attribute. It then emails the assignee, rewrites the workflow's RoutingStatus, and grants the
 * assignee (a user, or a group parsed from the task name) any missing rights on each routed
 * document. It records each added ACL entry as a task attribute. When a task finishes, done
 * removes those entries, and checkReplyRate decides whether enough replies arrived to force the
 * remaining parallel tasks done. The successor from getSyncSuccessor is the shared meeting point:
 * its predecessors are the parallel tasks of a step, and group records live on it.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskCallback;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/*
 * Task callback for routing workflows, implements DSTaskCallback
 */
public class RoutingCallback implements DSTaskCallback
{
   public void initialize(DSTask dstask)
      throws DSException
   {
      // Performs no setup; the callback keeps no per-task state between calls.
      System.out.println("RoutingCallback: initialize called...");
   }

   // Returns the first successor that isn't an asynchronous task
   // (or the last successor if all of them are asynchronous)
   public static DSTask getSyncSuccessor(DSTask task) throws Exception
   {
      Iterator it = task.getSuccessors().iterator();
      // Stays null when the task has no successors, so null is returned in that case.
      DSTask t = null;
      if (it.hasNext())
         t = (DSTask)it.next();
      while (t instanceof DefaultDSAsynchronousTask && it.hasNext())
         t = (DSTask)it.next();      
      return t;
   }

   /**
    * Synchronized on the callback instance, so two perform calls through the same instance cannot
    * interleave the read of RoutingStatus with its write.
    */
   private synchronized void updateRoutingStatus(DSTask task, 
                                          DSWorkflow workflow, DSSession session)
   {
      try 
      {
         // if it is 'Delivered' or 'Disapproved', don't bother to update
         String status = (String)workflow.getAttribute("RoutingStatus");
         if (status != null)
         {
            // indexOf also matches step-qualified values such as "Step 2: Disapproved", not only
            // the bare word.
            if (status.equals("Delivered") || (status.indexOf("Disapproved") != -1))
               return;
         }
         // format is "Step #: name, name", or just the names for one step
         status = "";
         boolean justOneStep = true;
         int stepCount = 1;
         String name = task.getName();
         String stepXML = (String)workflow.getAttribute("StepXML");
         if (stepXML != null)
         {
            // The value of the last <step_no> element is taken as the step count; 9 is the length
            // of "<step_no>", e.g. "<step_no>3</step_no>" gives 3 and marks the routing as
            // multi-step.
            int pos = stepXML.lastIndexOf("<step_no>");
            if (pos > -1)
            {
               stepCount = Integer.parseInt(stepXML.substring(pos + 9, 
                                        stepXML.indexOf("</step_no>", pos)).trim());
               if (stepCount > 1) justOneStep = false;
            }
         }
         else
         {
            // Without StepXML only the size of StepInfoArray decides; stepCount then stays 1 and
            // only appears in the log line.
            ArrayList infos = (ArrayList)workflow.getAttribute("StepInfoArray");
            if (infos != null && infos.size() > 1) justOneStep = false;
         }

         if (!justOneStep) // the step number is taken from the task name
            status = "Step " + name.substring(name.indexOf('(') + 1, 
                                              name.indexOf('.')) + ": ";
         System.out.println("RoutingCallback.updateRoutingStatus: status = " +
                              status + ", steps = " + stepCount);
         // The successor's predecessors are the tasks running in parallel in this step, this task
         // included.
         DSTask theNext = getSyncSuccessor(task);
         ArrayList priorTasks = theNext.getPredecessors();
         int n = priorTasks.size();
         for (int i = 0; i < n; i++)
         {
            DSTask t = (DSTask)priorTasks.get(i);
            name = t.getName();
            String id = null;
            if (name.indexOf("Group-") != -1)
            {
               String groupName = null;
               // The group id sits between the first space and " (", e.g. "Review Group-12 (2.1)"
               // yields "Group-12", which is then replaced by the group's title.
               id = name.substring(name.indexOf(' ') + 1, name.indexOf(" ("));
               DSGroup group = (DSGroup)session.getObject(new DSHandle(id), 
                                       new DSSelectSet("title"));
               groupName = group.getTitle();
               name = groupName;
            }
            else
            {
               try
               {
                  // A user task shows the helper's short name; if that lookup fails, the account's
                  // username is used instead.
                  name = RoutingUtil.getAmberUtilAPI().getShortName(
                               t.getResource(), session.getCredential());
               }
               catch(Exception e)
               {
                  System.out.println("RoutingCallback.updateRoutingStatus()" +
                                     ", ambAPI.getShortName: " + e);
                  name = ((DSUser)session.getObject(t.getResource(), 
                               new DSSelectSet("username"))).getUserName();
               }
            }
            
            // The first name is appended after the prefix. A different name later truncates to the
            // text before ':' and stops. For example, with prefix "Step 2: ", the assignees alice,
            // alice give "Step 2: alice", while alice, bob give "Step 2". A single-step routing
            // with differing names becomes "Started".
            if (status.equals("") || status.endsWith(": "))
            {
               status += name;
            }
            else if (!status.endsWith(name))
            {
               // get rid of the content after ':'
               int pos = status.indexOf(':');
               status = (pos == -1) ? "Started" : status.substring(0, pos);
               break;
            }
         }

         // with several steps, an Information routing is marked as 'Delivered'
         if (!justOneStep && "Information".equals(workflow.getAttribute("Action")))
         {
            // e.g. "Step 2: alice" becomes "Step 2: Delivered", and the delivered event is
            // emitted. A single-step Information routing is not marked here.
            int pos = status.indexOf(':');
            if (pos > -1) status = status.substring(0, pos);
            status += ": Delivered";
            DSRouting.emitRoutingEvent(
                       "com.cymelia.docushare.routing.delivered", workflow);
         }
         workflow.setAttribute("RoutingStatus", status);
         System.out.println("RoutingCallback.updateRoutingStatus: " + 
                              "RoutingStatus is set as " + status);
      }
      catch (Exception e)
      {
         // Any failure leaves RoutingStatus as it was; the error is only logged.
         System.out.println("RoutingCallback.updateRoutingStatus: " + e);
      }
   }

   /**
    * Acts only for first-step tasks (name containing " (1.") and only once per workflow. The
    * ByDays attribute serves as the marker that ByDate was already derived.
    */
   private void setStep1ByDateFromByDays(DSTask dstask)
   {
      try
      {
         String name = dstask.getName();
         if (name == null || name.indexOf(" (1.") == -1) return;
         DSWorkflow workflow = dstask.getWorkflow();
         if (workflow.getAttribute("ByDays") != null) return;// ByDate has already been set 

         String stepXML = (String)workflow.getAttribute("StepXML");
         if (stepXML == null) return;
         // only use the part upto </stepData> 
         stepXML = stepXML.substring(0, 11 + stepXML.indexOf("</stepData>"));
         int pos0 = stepXML.indexOf("<byDays>");
         int pos1 = stepXML.indexOf("</byDays>");
         if (pos0 ==-1 || pos1==-1) return;
         // 8 is the length of "<byDays>", e.g. "<byDays>5</byDays>" gives 5. A value with spaces
         // or non-digits throws and is logged by the catch below.
         int numDays = Integer.parseInt(stepXML.substring(pos0+8, pos1));

         // The due date comes from the escalation helper for step 1 of this workflow, not from
         // simple date arithmetic.
         Date date = RoutingUtil.setEscalateDelayDays(
                     workflow.getDSWorkflowID(), 1, numDays);
         workflow.setAttribute("ByDate", date);
         System.out.println("RoutingCallback.setStep1ByDateFromByDays(): " +
                         "after workflow.setAttribute(ByDate, " + date + ")");
         // The marker is written only after ByDate succeeded, so a failed attempt is retried on
         // the next first-step perform.
         workflow.setAttribute("ByDays", new Integer(numDays));
      }
      catch(Exception e)
      {
         System.out.println("RoutingCallback: setStep1ByDateFromByDays(): "+e);
      }
   }

   /**
    * Same first-step, once-only rule as the days variant, using BySeconds as its marker.
    */
   private void setStep1ByDateFromBySeconds(DSTask dstask)
   {
      try
      {
         String name = dstask.getName();
         if (name == null || name.indexOf(" (1.") == -1) return;
         DSWorkflow workflow = dstask.getWorkflow();
         if (workflow.getAttribute("BySeconds") != null) return;// byDate has already been set 

         String stepXML = (String)workflow.getAttribute("StepXML");
         if (stepXML == null) return;
         // only use the part upto </stepData> 
         stepXML = stepXML.substring(0, 11 + stepXML.indexOf("</stepData>"));
         int pos0 = stepXML.indexOf("<bySeconds>");
         int pos1 = stepXML.indexOf("</bySeconds>");
         if (pos0 ==-1 || pos1==-1) return;
         // 11 is the length of "<bySeconds>", e.g. "<bySeconds>3600</bySeconds>" gives 3600.
         int numSeconds = Integer.parseInt(stepXML.substring(pos0+11, pos1));

			// The 1000L literal makes the multiplication long, so large second counts do not
			// overflow int. For example, 3600 gives a date one hour from now.
			Date date = new Date(System.currentTimeMillis() + numSeconds * 1000L);
         workflow.setAttribute("ByDate", date);
         System.out.println("RoutingCallback.setStep1ByDateFromBySeconds():" +
                         " after workflow.setAttribute(ByDate, " + date + ")");
         workflow.setAttribute("BySeconds", new Integer(numSeconds));
      }
      catch(Exception e)
      {
         System.out.println("RoutingCallback: setStep1ByDateFromBySeconds(): "+e);
      }
   }

   public void perform(DSTask dstask)
      throws DSException
   {
      // Only DSException reaches this outer handler, which logs and rethrows it. The inner blocks
      // absorb email and ACL failures so the task still proceeds.
      try
      {
      System.out.println("RoutingCallback: perform called...");
      // set active time for the current step
      dstask.setAttribute("ActiveTime", new Date());
      // update "ByDate" from "ByDays" or "BySeconds" of the first step
      setStep1ByDateFromByDays(dstask);
      // Runs after the days variant, so when the first step carries both values, the seconds-based
      // ByDate replaces the days-based one.
      setStep1ByDateFromBySeconds(dstask);

      String name = dstask.getName();
      DSHandle resource = dstask.getResource();
      // send out the request email to the user
      try
      {
         // The request email is keyed by the assignee handle and the task id. A mail failure is
         // logged and does not stop the task.
         RoutingUtil.eMailUser(resource.toString(), 
                           dstask.getDSTaskID().getValue(), "Request");
      }
      catch(Exception e)
      {
         System.out.println("RoutingCallback: perform() send Request email: " + e);
      }
      DSWorkflow workflow = dstask.getWorkflow();
      DSSession session = WorkflowUtility.getDSSession(workflow);
      updateRoutingStatus(dstask, workflow, session);
      // no ACL needed
      String basis = (String)workflow.getAttribute("ChangeACLBasedOn");
      // A missing ChangeACLBasedOn counts the same as "workflow": documents keep their ACLs
      // untouched.
      if (basis == null || basis.equals("workflow")) return;

      DSHandle id = null;
      try
      {
         String groupId = "";
         if (name.indexOf("Group-") != -1)
         {
            // Same name parsing as in updateRoutingStatus; groupId also forms part of the record
            // key below.
            groupId = name.substring(name.indexOf(' ')+1, name.indexOf(" ("));
            id = new DSHandle(groupId);
         }
         else
         {
            id = resource;
         }

         // The principal is fetched without properties; it is used only for permission checks and
         // as the ACL entry's subject.
         DSPrincipal principal = (DSPrincipal)session.getObject(
                                      id, DSSelectSet.NO_PROPERTIES);
         DSTask st = getSyncSuccessor(dstask);

         ArrayList documents = DSRouting.getDocuments(workflow);
         Iterator it = documents.iterator();
         while (it.hasNext())
         {
            String docId = (String)it.next();

            // with group_id, the current task was cloned for each individual 
            // of the same group. If added acl is recorded in time, just skip.
            if (name.indexOf("Group-") != -1)
            {
               // Key example: document "abc-1" with group "Group-12" gives
               // "abc_1_Group_12_AddedAcl". Hyphens become underscores in every AddedAcl key.
               Object value = st.getAttribute((docId+"_"+groupId)
                                 .replace('-', '_')+"_AddedAcl");
               if (value != null) continue;
            }

            DSObject doc = session.getObject(
                                new DSHandle(docId), DSSelectSet.NO_PROPERTIES);
            DSDocument document = null;
            DSVersion version = null;
            // A routed id may name a document or a version. Both objects are resolved so that
            // rights are checked on each.
            if (doc instanceof DSDocument)
            {
               document = (DSDocument)doc;
               version = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            }
            else if (doc instanceof DSVersion)
            {
               version = (DSVersion)doc;
               document = version.getDocument(DSSelectSet.NO_PROPERTIES);
            }

            // Bitmask of only the rights the principal lacks; rights it already has are never
            // re-granted.
            int permissions = 0;
            // The server property picks between the coarse Read/Write model and the finer
            // ReadObject/ReadLinked/WriteLinked model.
            if ( ((Boolean)session.getServerProperty("threePermissionMode")).booleanValue() )
            {
               if (!document.checkPermissions(principal, DSPermission.Read) ||
                   !version.checkPermissions(principal, DSPermission.Read))
                  permissions |= DSPermission.Read;
               // a review task also needs delete 
               String type = ((DSRoutingTask)dstask).getType();
               if (type.equals("Review"))
               {
                  // The write-type right is checked and granted on the document only, never on the
                  // version.
                  if (!document.checkPermissions(principal, DSPermission.Write))
                     permissions |= DSPermission.Write;
               }
            }
            else
            {
               if (!document.checkPermissions(principal, DSPermission.ReadObject) ||
                   !version.checkPermissions(principal, DSPermission.ReadObject))
                  permissions |= DSPermission.ReadObject;
               if (!document.checkPermissions(principal, DSPermission.ReadLinked) ||
                   !version.checkPermissions(principal, DSPermission.ReadLinked))
                  permissions |= DSPermission.ReadLinked;
               // a review task also needs delete 
               String type = ((DSRoutingTask)dstask).getType();
               if (type.equals("Review"))
               {
                  if (!document.checkPermissions(principal, DSPermission.WriteLinked))
                     permissions |= DSPermission.WriteLinked;
               }
            }
            // When the principal already holds everything, no entry is added and nothing is
            // recorded, so done has nothing to remove.
            if (permissions != 0)
            {
               DSAclEntry newAclEntry = new DSAclEntry(id, permissions);
               document.modifyAclEntries(new DSAclEntry[] {newAclEntry}, 
                                                          null, true, true);
               // only a draft version gets the additional acl as well
               if (version.isDraft())
               {
                  version.modifyAclEntries(new DSAclEntry[] {newAclEntry}, 
                                                            null, true, true);
               }

               // a group records the added acl on the successor task
               if (name.indexOf("Group-") != -1)
                  st.setAttribute((docId+"_"+groupId).replace('-', '_')+"_AddedAcl", newAclEntry);
               else
                  dstask.setAttribute(docId.replace('-', '_') + "_AddedAcl", 
                                      newAclEntry); 
            }
         }
      }
      catch (Exception e)
      {
         // One failing document ends the loop, so later documents get no added rights.
         System.out.println("##RoutingCallback perform() add ACL for " 
                          + id + ": " + e);
      }
      } catch (DSException ex) {
      // The trace is printed before the exception is passed back to the workflow engine.
      ex.printStackTrace();
      throw ex;
      }
   }

   public void done(DSTask dstask)
      throws DSException
   {
      System.out.println("RoutingCallback: done called...");
      DSWorkflow workflow = dstask.getWorkflow();
      DSSession session = WorkflowUtility.getDSSession(workflow);
      String name = dstask.getName();
      String basis = "";
      // For a group task, the reply rate is checked first, then the shared group entry is removed
      // once enough replies arrived or every member replied, and the method returns before the
      // per-user cleanup.
      if (name.indexOf("Group-") != -1)
      {
         // we need to check reply rate and force DSTask.setDone().
         String groupId = name.substring(name.indexOf(' ')+1, name.indexOf(" ("));
         // A group member's done does nothing further until the reply threshold is met or every
         // same-named task has replied. The added group ACL stays until then.
         if (!checkReplyRate(dstask, groupId) && !groupReplied(dstask)) return;

         // now remove the temporary group ACL added in perform()
         try
         {
            ArrayList documents = DSRouting.getDocuments(workflow);
            Iterator it = documents.iterator();
            while (it.hasNext())
            {
               String docId = (String)it.next();
               DSObject doc =  session.getObject(
                                new DSHandle(docId), DSSelectSet.NO_PROPERTIES);
               if (doc instanceof DSVersion)
                  doc = ((DSVersion)doc).getDocument(DSSelectSet.NO_PROPERTIES);
               DSDocument document = (DSDocument)doc;

               // The record is read from the successor, where perform stored it for the whole
               // group.
               DSTask t = getSyncSuccessor(dstask);
               DSAclEntry newAclEntry = (DSAclEntry)t.getAttribute(
                  (docId+"_"+groupId).replace('-', '_')+"_AddedAcl");
               if (newAclEntry != null) 
               {
                  // The entry goes in the second array, the one perform leaves null, so it is
                  // taken off the document. Draft versions that also received it are not touched
                  // here.
                  document.modifyAclEntries(null, 
                           new DSAclEntry[] {newAclEntry}, true, true);
                  System.out.println("##GroupRoutingCallback done(): group done," +
                                  " removed added ACL for " + docId +"_"+groupId);
               }
            }
         }
         catch (Exception e)
         {
            System.out.println("##RoutingCallback done() remove added Group ACL: " + e);
         }
         return;
      }

      try
      {
      ArrayList documents = DSRouting.getDocuments(workflow);
      Iterator it = documents.iterator();
      while (it.hasNext())
      {
         String docId = (String)it.next();
         DSObject doc =  session.getObject(
                                new DSHandle(docId), DSSelectSet.NO_PROPERTIES);
         if (doc instanceof DSVersion)
            doc = ((DSVersion)doc).getDocument(DSSelectSet.NO_PROPERTIES);
         DSDocument document = (DSDocument)doc;

         // Same key perform wrote on this task: document id with hyphens replaced by underscores.
         DSAclEntry newAclEntry = (DSAclEntry)dstask.getAttribute(
                                             docId.replace('-', '_') + "_AddedAcl");
         if (newAclEntry != null)
            document.modifyAclEntries(null, new DSAclEntry[] {newAclEntry}, true, true);
      }
      }
      catch (Exception e)
      {
         System.out.println("##RoutingCallback done() remove added ACL: " + e);
      }

      // With no group, the plain NumberReply attribute applies and every predecessor counts. The
      // result is not needed here.
      checkReplyRate(dstask, null);
   }

   /**
    * Returns true when every task of this group name before the successor has a reply time.
    */
   private boolean groupReplied(DSTask dstask)
   {
      try
      {
         // Group clones share one task name, so matching by name selects the members of this
         // group.
         Iterator t = getSyncSuccessor(dstask).getPredecessors().iterator();
         while (t.hasNext())
         {
            DSTask task = (DSTask)t.next();
            if (dstask.getName().equals(task.getName())
                && task.getAttribute("RecipientStatusTime") == null)
               return false;
         }
         return true;
      }
      catch (Exception e)
      {
         System.out.println("##RoutingCallback groupReplied(): " + e);
         // A failure counts as "not all replied", which keeps the group's ACL in place.
         return false;
      }
   }

   /**
    * Returns true only when the step has enough replies. In that case, every predecessor of the
    * successor still without a reply time (same-named tasks only for a group) is forced done.
    */
   private boolean checkReplyRate(DSTask dstask, String group)
   {
      try
      {
         boolean enough = false;
         DSTask st = getSyncSuccessor(dstask);
         String name = dstask.getName();
         // The concatenation turns a missing status into the string "null", which matches neither
         // branch below.
         String status = "" + dstask.getAttribute("RecipientStatus");
         System.out.println("##RoutingCallback checkReplyRate(" + 
                     dstask.getDSTaskID().getValue() + 
                     "): " + name + " = " + status);

         // how many replies are needed
         String attrKey = (group==null) ? "NumberReply" : 
                          group.replace('-','_') + "_NumberReply";
         Integer number = (Integer)st.getAttribute(attrKey);
         // With no required count, a disapproval ends the step at once. Approval, or any other
         // status, leaves the step waiting.
         if (number == null)
         {
            if (status.equals("Disapproved"))
            {
               enough = true;
            }
            else if (status.equals("Approved"))
            {
               return false;               
            }
         }
         else if (number.intValue() == 1)
         {
            // A required count of one means this reply alone is enough.
            enough = true;
         }
         else // check if enough replies already received
         {
            int totalReplies = 0;
            int totalTeams = 0;
            ArrayList tasks = st.getPredecessors();
            Iterator t = tasks.iterator();
            while (t.hasNext())
            {
               DSTask task = (DSTask)t.next();
               if (group != null && !name.equals(task.getName()))
                  continue;
               // Counts the considered tasks and those with a reply time, stopping as soon as
               // replies reach the required number.
               totalTeams++;
               Object replyTime = task.getAttribute("RecipientStatusTime");
               if (replyTime != null)
               {
                  totalReplies++;
                  if (totalReplies >= number.intValue())
                  {
                     enough = true;
                     break;
                  }
               }
            }

            // Also enough when every counted task replied, even if that is fewer than required.
            // For example, a required count of 3 with two tasks that both replied still passes.
            if (totalReplies >= totalTeams)
            {
               enough = true;
            }
         }

         if (!enough) return false;
         // now must set other waiting tasks done()=1 if not already so.
         ArrayList tasks = st.getPredecessors();
         Iterator t = tasks.iterator();
         while (t.hasNext())
         {
            DSTask task = (DSTask)t.next();
            if (group != null && !name.equals(task.getName()))
               continue;
            Object replyTime = task.getAttribute("RecipientStatusTime");
            // A reply time marks a task that finished on its own; only waiting tasks are forced.
            if (replyTime != null) continue;// this one is already done()=1
            // must be a waiting one
            try
            {
               if (task instanceof DSRoutingTask)
                  ((DSRoutingTask)task).setCondition(true); // isDone for condition
               // SkipTime marks tasks completed by force rather than by a reply. The condition is
               // set to true before setDone.
               task.setAttribute("SkipTime", new Date());
               task.setDone();
               System.out.println("##GroupRoutingCallback done(): enough replies, forced "
                                  + task.getResource() + " done for group " + group);
            }
            catch(Exception e)
            {
               // A failure on one waiting task is logged, and the remaining tasks are still
               // processed.
               System.out.println("##RoutingCallback set group members done: " + e);
            }
         }
         return true;
      }
      catch (Exception e)
      {
         System.out.println("##RoutingCallback checkReplyRate(): " + e);
         return false;
      }
   }      

   public void load(DSTask dstask)
      throws DSException
   {
      // Nothing is restored on load, since the callback holds no state.
      System.out.println("RoutingCallback: load called...");
   }

   public void exception(DSTask dstask)
      throws DSException
   {
      // Engine exceptions are only logged; no ACL or status cleanup happens here.
      System.out.println("RoutingCallback: exception called...");
   }
}
