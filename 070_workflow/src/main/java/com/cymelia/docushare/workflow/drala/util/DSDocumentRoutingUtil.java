/*
 * Builds a DSDocumentRoutingBean snapshot of one workflow and lists the workflows owned by a given
 * resource. make loads the workflow by id and reads its attributes through getWorkflowAttribute.
 * It fills the bean's routingInfo map with owner, subject, due date, a normalized status, the
 * routed documents, and per-task recipient data keyed by "taskId_recipient".
 * getResourceOwnedWorkflows scans every workflow id and caches each owner handle and name in a
 * static concurrent map, which removeWorkflowCache also uses, then filters the owned workflows by
 * optional include and exclude regexes. A class-locked flag turns away other callers while the
 * first fill of an empty cache runs.
 */
package com.cymelia.docushare.workflow.drala.util;

import com.zalbetra.workflow.Escalate;
import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSDocumentRoutingBean;
import com.cymelia.docushare.workflow.DSWorkflowID;

import gnu.regexp.RE;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class DSDocumentRoutingUtil {

  /**
   * Any value other than the tagged two-element array, including null, is returned unchanged, so
   * callers still cast and null-check the result themselves.
   */
  static Object getWorkflowAttribute(Workflow wf, String name) throws DSException, RemoteException {
    Object value = wf.retrieveAttribute(name);
    if (value instanceof String[]) {
      // A two-element string array tagged "AR17013" in its second element
      // carries the real value in its first element.
      String[] array = (String[]) value;
      if (array.length == 2 && "AR17013".equals(array[1])) {
        return array[0];
      }
    }
    return value;
  }

  /**
   * Any exception anywhere, including a ClassCastException from an attribute of an unexpected
   * type, is caught at the end, printed, and turned into a null return, so callers must handle
   * null. Building the bean also writes a CallbackClass attribute onto some tasks, so this is not
   * a read-only call.
   */
  public static DSDocumentRoutingBean make(DSWorkflowID workflowid) {
    try {
      Workflow wf = WorkflowManager.getWorkflow(workflowid.getValue());
      DSDocumentRoutingBean bean = new DSDocumentRoutingBean();

      // Step Info
      bean.stepInfos = (ArrayList) getWorkflowAttribute(wf, "StepInfoArray");
      bean.stepXML = (String) getWorkflowAttribute(wf, "StepXML");

      // Routing Info
      HashMap routingInfo = bean.routingInfo;

      // Routing Owner, Routing Name, Action
      routingInfo.put("Owner", "" + wf.getRootTask().getResource());
      routingInfo.put("WorkflowName", wf.getName());
      String action = (String) getWorkflowAttribute(wf, "Action");
      if (action != null) {
        routingInfo.put("Action", action);
      }

      // Subject, Body, Owner Name
      String subject = (String) getWorkflowAttribute(wf, "Subject");
      routingInfo.put("Subject", (subject == null) ? "" : subject);
      String body = (String) getWorkflowAttribute(wf, "Body");
      routingInfo.put("Body", (body == null) ? "" : body);
      String ownerName = (String) getWorkflowAttribute(wf, "OwnerName");
      routingInfo.put("OwnerName", (ownerName == null) ? "" : ownerName);
      routingInfo.put("CreationTime", wf.getRootTask().getStartDate());
      // Stored as read, so this entry may hold null.
      routingInfo.put("ChangeACLBasedOn", getWorkflowAttribute(wf, "ChangeACLBasedOn"));

      // By Date
      Date dueDate = null;
      // Picks the escalation that ends first among those whose target is in state ordinal 1. For
      // example, end dates of 10:00:30 and then 10:00:15 first give 10:00:20, which is later than
      // 10:00:15, so the result becomes 10:00:05.
      Iterator itrTask = wf.getTasks();
      while (itrTask.hasNext()) {
        Task task = (Task) itrTask.next();
        if (task instanceof Escalate) {
          Escalate escalate = (Escalate) task;
          Date endDate = escalate.getEndDate();
          Task target = escalate.getTarget();
          // Earliest escalation end date of a target in state 1, minus 10
          // seconds.
          if (target != null && target.getState().getOrd() == 1 &&
              (dueDate == null || dueDate.after(endDate))) {
            dueDate = new Date(endDate.getTime() - 10000);
          }
        }
      }
      // Stays null when no escalation qualifies.
      routingInfo.put("ByDate", dueDate);

      // Routing Status
      String status = (String) getWorkflowAttribute(wf, "RoutingStatus");
      if (status != null) {
        // Any status ending in "Disapproved", e.g. "Step 1/3: Disapproved", is reduced to the bare
        // word.
        if (status.endsWith("Disapproved")) {
          status = "Disapproved";
        } else if (status.equals("Terminated")) {
          status = "Terminated";
        } else // Show variation of All steps completed,
        { // not Step 2/2 Completed, Step 2/2 Completed ...
          int idx = status.indexOf('/');
          // Collapses a "Step n/m: status" value to "All steps completed" when the numbers on
          // either side of the slash match, e.g. "Step 2/2: Approved". The whole run of digits on
          // each side is compared; an empty side never matches.
          int start = idx;
          // When there is no slash, idx is -1, both digit scans stop at once and the match test
          // below fails, so the status is kept as is.
          while (start > 0 && Character.isDigit(status.charAt(start - 1))) {
            start--;
          }
          int end = idx + 1;
          while (idx != -1 && end < status.length() && Character.isDigit(status.charAt(end))) {
            end++;
          }
          // Trace for "Step 12/12": idx is 7, start backs up to 5, end advances to 10, and "12"
          // equals "12". "Step 2/3" fails the comparison and is kept unchanged.
          if (idx != -1 && start < idx && idx + 1 < end &&
              status.substring(start, idx).equals(status.substring(idx + 1, end))) {
            status = "All steps completed";
          }
        }
      }
      // For a finished workflow, only a missing or "Started" status is replaced, using the
      // action's wording. "Approv" is tested before "Review", so an action containing both yields
      // "Approved". An empty string on a finished workflow is left empty, because only unfinished
      // workflows map an empty status to "Started".
      if (wf.isDone()) {
        if (status == null || status.equals("Started")) {
          if (action == null) {
            status = "Completed";
          } else if (action.indexOf("Approv") != -1) {
            status = "Approved";
          } else if (action.indexOf("Review") != -1) {
            status = "Reviewed";
          } else if (action.indexOf("Acknowledge") != -1) {
            status = "Acknowledged";
          } else if (action.indexOf("Information") != -1) {
            status = "Delivered";
          } else {
            status = "Completed";
          }
        }
      } else {
        if (status == null || status.length() == 0) {
          status = "Started";
        }
      }
      routingInfo.put("RoutingStatus", status);

      // Document List and document routing versions
      ArrayList documents = new ArrayList();
      // Three cases follow: no Documents attribute reads the workflow's own document list; a value
      // with '-' and longer than 10 characters is parsed as a "doc=version" list; any other
      // non-null value leaves the document list empty.
      String docs = (String) getWorkflowAttribute(wf, "Documents");
      if (docs == null) // New style document routing
      {
        // Get document list from workflow documents.
        Iterator itr = wf.getDocuments();
        while (itr.hasNext()) {
          String doc = (String) itr.next();
          documents.add(doc);

          // Document Routed Versions
          String routed = doc;
          // Only ids starting with "Document" look up a base draft version. Every other id is
          // recorded as its own routed version.
          if (routed.startsWith("Document")) {
            String baseDraftVersion = (String) getWorkflowAttribute(wf, routed + "_BaseDraftVersion");
            if (baseDraftVersion != null) {
              routed = baseDraftVersion;
            }
          }
          routingInfo.put(doc + "_RoutedVersion", routed);

          // The lookup key uses '_' in place of '-', but the result is stored under the document
          // id as given.
          String lastReviewDraft = (String) getWorkflowAttribute(wf, doc.replace('-', '_') + "_LastReviewDraft");
          if (lastReviewDraft != null)
            routingInfo.put(doc + "_LastReviewDraft", lastReviewDraft);
        }
      } else if (docs.indexOf('-') != -1 && docs.length() > 10) // "{doc=ver, ...}" list
      {
        // Example: "{Document-12=3, Document-15=1}" loses its braces and splits into
        // "Document-12=3" and "Document-15=1", giving doc "Document-12" with version "3". A token
        // without '=' serves as both doc and version.
        if (docs.startsWith("{")) {
          docs = docs.substring(1);
        }
        if (docs.endsWith("}")) {
          docs = docs.substring(0, docs.length() - 1);
        }

        StringTokenizer st = new StringTokenizer(docs, ",");
        while (st.hasMoreTokens()) {
          String docVer = st.nextToken().trim();

          String ver, doc = ver = docVer;
          int idx = docVer.indexOf('=');
          if (idx != -1) {
            ver = docVer.substring(idx + 1).trim();
            doc = docVer.substring(0, idx).trim();
          }

          documents.add(doc);
          routingInfo.put(doc + "_RoutedVersion", ver);

          String lastReviewDraft = (String) getWorkflowAttribute(wf, doc.replace('-', '_') + "_LastReviewDraft");
          if (lastReviewDraft != null) {
            routingInfo.put(doc + "_LastReviewDraft", lastReviewDraft);
          }
        }
      }
      routingInfo.put("Documents", documents);
      // Copied through as stored; it may be null.
      routingInfo.put("DocTitleArray", getWorkflowAttribute(wf, "DocTitleArray"));

      // Tasks
      ArrayList tid_recipients = new ArrayList();
      // Only non-root tasks whose DSTask attribute ends with one of the two handled implementation
      // names are listed. Reply tasks ("Re: ") and "Step ... Completed" marker tasks are skipped.
      // A missing DSTask becomes "null" and so is skipped as well.
      Iterator tasks = wf.getTasks();
      while (tasks.hasNext()) {
        Task task = (Task) tasks.next();
        if (task.isRoot()) {
          continue;
        }

        String tname = task.getName();
        if (tname.indexOf("Re: ") != -1 || (tname.startsWith("Step ") && tname.endsWith(" Completed"))) {
          continue;
        }

        String dsTask = "" + task.retrieveAttribute("DSTask");
        if (!dsTask.endsWith("DSRoutingTaskImpl") && !dsTask.endsWith("DefaultDSAsynchronousTaskImpl")) {
          continue;
        }

        String type = (String) task.retrieveAttribute("Type");
        // Fall back to a default task name derived from the type or action.
        if (tname.indexOf("Review") == -1 && tname.indexOf("Approv") == -1 && tname.indexOf("Acknowledge") == -1 &&
            tname.indexOf("Info") == -1) {
          if (type != null && dsTask.endsWith("DSRoutingTaskImpl")) {
            tname = type + " (1.1)";
          } else if (action != null) {
            if (action.indexOf("Approv") != -1) {
              tname = "Approval (1.1)";
            } else if (action.indexOf("Review") != -1) {
              tname = "Review (1.1)";
            } else if (action.indexOf("Acknowledge") != -1) {
              tname = "Acknowledge (1.1)";
            } else if (action.indexOf("Info") != -1) {
              tname = "Information (1.1)";
            }
          }
        }

        // Attach the fix-up callback to tasks that have none.
        if (task.retrieveAttribute("CallbackClass") == null) {
          if (action != null)
          {
            task.storeAttribute("CallbackClass", "com.cymelia.docushare.routing.FixRoutingCallback", "java.lang.String");
          }
        }

        String recipient = "" + task.getResource();
        // Example: task 42 with recipient "User-7" gives the key "42_User-7". The list entry
        // "42_User-7: Approval (1.1)" carries the numeric id before the first '_' that the sort
        // below reads.
        String tid_recipient = task.getId() + "_" + recipient;

        tid_recipients.add(tid_recipient + ": " + tname);

        Date activeTime = (Date) task.retrieveAttribute("ActiveTime");
        if (activeTime != null) {
          // Keyed by the bare task id, unlike the other per-task entries, which use tid_recipient.
          routingInfo.put(task.getId() + "", activeTime);
        }

        Boolean shareReview = (Boolean) task.retrieveAttribute("ShareReview");
        if (shareReview != null) {
          routingInfo.put(tid_recipient + "_ShareReview", shareReview);
        }

        Boolean lastReviewer = (Boolean) task.retrieveAttribute("LastReviewer");
        if (lastReviewer != null) {
          routingInfo.put(tid_recipient + "_LastReviewer", lastReviewer);
        }

        Boolean allowRecipientMakeChanges = (Boolean) task.retrieveAttribute("AllowRecipientMakeChanges");
        if (allowRecipientMakeChanges != null) {
          routingInfo.put(tid_recipient + "_AllowRecipientMakeChanges", allowRecipientMakeChanges);
        }

        String recipientResponseVersionString = (String) task.retrieveAttribute("RecipientResponseVersion");
        if (recipientResponseVersionString != null) {
          routingInfo.put(tid_recipient + "_RecipientResponseVersion", recipientResponseVersionString);
        }

        String addedVersionsString = (String) task.retrieveAttribute("AddedVersions");
        if (addedVersionsString != null) {
          routingInfo.put(tid_recipient + "_AddedVersions", addedVersionsString);
        }

        // For each routed document, looks up the recipient's draft. Example: doc "Document-12" and
        // recipient "User-7" first try "Document_12_User_7", then "Document-12_User-7". A hit is
        // stored under the '-' form.
        Iterator itr = documents.iterator();
        while (itr.hasNext()) {
          String doc = (String) itr.next();
          String draft = (String) getWorkflowAttribute(wf, (doc + "_" + recipient).replace('-', '_'));
          // Fall back to the key with '-' left as is.
          if (draft == null) {
            draft = (String) getWorkflowAttribute(wf, doc + "_" + recipient);
          }
          if (draft != null) {
            routingInfo.put(doc + "_" + recipient, draft);
          }
        }

        // In normal case, the value of RecipientComment should always have
        // been encoded by URLEncoder.encode.
        String decodedComment = (String) task.retrieveAttribute("RecipientComment");
        // A value that already contains a space is taken as plain text and not decoded. A decoding
        // failure, such as a malformed '%' sequence, keeps the raw value. The comment entry is
        // written even when it is null.
        if (decodedComment != null && !(decodedComment.contains(" "))) {
          try {
            decodedComment = URLDecoder.decode(decodedComment, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            System.out.println("DSDocumentRoutingBean decode failed: " + e.getMessage());
            e.printStackTrace();
          } catch (Exception e) {
            System.out
                .println("DSDocumentRoutingBean decode failed, It may due to original data is not encode. "
                    + "ignore it: " + e.getMessage());
          }
        }
        routingInfo.put(tid_recipient + "_Comment", decodedComment);

        Boolean privateComment = (Boolean) task.retrieveAttribute("PrivateComment");
        if (privateComment != null) {
          routingInfo.put(tid_recipient + "_PrivateComment", privateComment);
        }

        // Time Status Responded, Status Comment Responded
        Object attr = task.retrieveAttribute("RecipientStatusTime");
        // Only one outcome is recorded per task: a response time with its status, otherwise a skip
        // time, otherwise the end date when the state ordinal is 4.
        if (attr != null) {
          routingInfo.put(tid_recipient + "_StatusTime", attr);
          routingInfo.put(tid_recipient + "_Status", task.retrieveAttribute("RecipientStatus"));
        } else // Time Status Skipped
        {
          Object skipTime = task.retrieveAttribute("SkipTime");
          if (skipTime != null) {
            routingInfo.put(tid_recipient + "_SkipTime", skipTime);
          } else // Time Status Passive
          {
            if (task.getState().getOrd() == 4)
            {
              routingInfo.put(tid_recipient + "_PassiveTime", task.getEndDate());
            }
          }
        }
      }
      // Orders entries by numeric task id, so "9_..." sorts before "42_...", which a plain string
      // sort would reverse. An entry whose prefix does not parse compares equal to everything, and
      // the stable sort keeps such entries in their current order.
      Collections.sort(tid_recipients, new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          try {
            String s1 = (String) o1;
            String s2 = (String) o2;
            int n1 = Integer.parseInt(s1.substring(0, s1.indexOf('_')));
            int n2 = Integer.parseInt(s2.substring(0, s2.indexOf('_')));
            return n1 - n2;
          } catch (Exception e) {
          }
          return 0;
        }
      });
      routingInfo.put("TaskID_Recipients", tid_recipients);
      return bean;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  // Cached owner handle and workflow name of a workflow; the names
  // DSWorkflow and DSArchivedWorkflow are kept in short form.
  class WFInfo {
    /**
     * The constructor stores these short forms for the two known names and getWorkflowName maps
     * them back, so callers always see the full names.
     */
    static final String DSWorkflow = "#1";
    static final String DSArchivedWorkflow = "#2";

    private String userHandle = null;
    private String workflowName = null;

    public WFInfo(Resource owner, String wfName) {
      // A null owner leaves userHandle null, so that workflow can never match a resource in
      // getResourceOwnedWorkflows.
      if (owner != null) {
        userHandle = "" + owner;
      }
      if (wfName == null) {
        workflowName = null;
      } else if (wfName.equals("DSWorkflow")) {
        workflowName = DSWorkflow;
      } else if (wfName.equals("DSArchivedWorkflow")) {
        workflowName = DSArchivedWorkflow;
      } else {
        workflowName = wfName;
      }
    }

    public String getUserHandle() {
      return userHandle;
    }

    public String getWorkflowName() {
      if (workflowName == null) {
        return null;
      } else if (workflowName.equals(DSWorkflow)) {
        return "DSWorkflow";
      } else if (workflowName.equals(DSArchivedWorkflow)) {
        return "DSArchivedWorkflow";
      } else {
        return workflowName;
      }
    }

    public String toString() {
      return "WFInfo (" + getUserHandle() + ", " + getWorkflowName() + ")";
    }
  }

  /**
   * Shared across threads and all instances; entries are added lazily and
   * removed only through removeWorkflowCache.
   */
  private static Map<Integer, WFInfo> workflowOwnerCache = new ConcurrentHashMap<Integer, WFInfo>();

  /**
   * Read and written only while holding the DSDocumentRoutingUtil class lock.
   */
  private static boolean initialCacheInProcess = false;

  /**
   * Non-positive ids are ignored. The log line shows the removed entry, or null if the id was not
   * cached.
   */
  public static void removeWorkflowCache(int wfID) {
    if (wfID > 0 && workflowOwnerCache != null) {
      System.out.println("DSDocumentRoutingUtil: workflowOwnerCache.remove (" + wfID + ") = " + workflowOwnerCache.remove(new Integer(wfID)));
    }
  }

  /**
   * Returns the ids whose cached owner handle equals the resource's string form, filtered by the
   * optional patterns. It fills the cache for any workflow id not yet seen.
   */
  public DSWorkflowID[] getResourceOwnedWorkflows(DSHandle resource, String includes, String excludes) {
    // A request arriving while the first fill of an empty cache runs gets an empty array rather
    // than waiting. The flag is checked and set under a class lock, so only one call starts
    // filling.
    boolean initialCaching = false;
    synchronized (DSDocumentRoutingUtil.class) {
      if (initialCacheInProcess) {
        System.out.println("getResourceOwnedWorkflows: initial caching is in process, skip request from " + resource);
        return new DSWorkflowID[0];
      }

      if (workflowOwnerCache.size() == 0) {
        // workflowOwnerCache is empty.
        // We will avoid multiple initial caching. i.e. keep the cache empty if
        // initial caching is in process and return no workflow list immediately.
        System.out.println("getResourceOwnedWorkflows: initial caching  start ");
        initialCacheInProcess = true;
        initialCaching = true;
      }
    }

    long t0 = System.currentTimeMillis();

    RE includesRE = null;
    RE excludesRE = null;
    try {
      // If the includes pattern fails to compile, the excludes pattern is never built. With both
      // left null, every owned workflow then passes the filters below.
      includesRE = (includes == null) ? null : new RE(includes);
      excludesRE = (excludes == null) ? null : new RE(excludes);
    } catch (Exception ex) {
      // Invalid patterns are ignored.
    }

    List list = new ArrayList();
    // A failed owner or name lookup caches an empty WFInfo. That id is then neither retried nor
    // matched until removeWorkflowCache drops it.
    int wfId[] = WorkflowManager.getAllWorkflows();
    for (int i = 0; i < wfId.length; i++) {
      String wfName;
      WFInfo wfInfo = workflowOwnerCache.get(wfId[i]);
      if (wfInfo == null) {
        try {
          Resource owner = WorkflowManager.getTask(wfId[i]).getResource();
          wfName = WorkflowManager.getWorkflowName(wfId[i]);
          wfInfo = new WFInfo(owner, wfName);
        } catch (Exception e) {
          System.out.println("getResourceOwnedWorkflows(" + resource + ") getResource or getWorkflowName for workflow " +
              wfId[i] + ": " + e);
          wfInfo = new WFInfo(null, null);
        }
        workflowOwnerCache.put(wfId[i], wfInfo);
      }

      // include only the specified DSRD resource
      if (("" + resource).equals(wfInfo.getUserHandle())) {
        wfName = wfInfo.getWorkflowName();

        // With only one pattern given, the missing one is simply not applied.
        if (includes == null && excludes == null) {
          list.add(new DSWorkflowID(wfId[i]));
        } else {
          try {
            if (includesRE != null &&
                includesRE.getMatch(wfName) == null) {
              continue;
            }
          } catch (Exception ex) {
            // Ignore exception so the workflow is still listed.
          }
          try {
            if (excludesRE != null &&
                excludesRE.getMatch(wfName) != null) {
              continue;
            }
          } catch (Exception ex) {
            // Ignore exception so the workflow is still listed.
          }
          list.add(new DSWorkflowID(wfId[i]));
        }
      }
    }

    long t1 = System.currentTimeMillis();

    // Only the call that set the flag clears it. Later calls then fill the cache incrementally
    // without being turned away.
    if (initialCaching) {
      synchronized (DSDocumentRoutingUtil.class) {
        initialCacheInProcess = false;
      }
      System.out.println("getResourceOwnedWorkflows: initial caching completed ");
    }
    System.out.println("getResourceOwnedWorkflows(" + resource + ", " + includes + ", " + excludes + ") returned " +
        list.size() + " workflows, time = " + (t1 - t0) + " ms");

    // Returns an empty array when the resource owns no matching workflow.
    return (DSWorkflowID[]) list.toArray(new DSWorkflowID[list.size()]);
  }

}
