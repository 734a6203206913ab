/*
 * Keeps the state of a multi-page routing wizard between requests: the owner, subject and body,
 * the documents to route, and an ordered list of StepData objects whose element i is step i+1.
 * setCmd_fromPage is called once per request; it first applies the "cmd" parameter (navigate, add
 * or remove a step, load, save or delete a template, submit), then reads the form fields of the
 * page named by "fromPage" into the current step. Templates store the steps as XML in the workflow
 * attribute "StepXML", written by StepArrayToXML and read by XMLToStepArray. Before launch,
 * checkACL works out the ACL entries the owner and recipients lack, and createWorkflow builds the
 * workflow through RoutingStep and tags each document's version with its ID. Most lookups use
 * dsSession, which setCmd_fromPage or setDSSession must set first.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAcl;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.rmi.RemoteException;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the state of the routing wizard across its pages.
 */
public class WizardBean {
  /**
   * One-based index of the step being edited; addStep, removeStep and the Next, Back and Edit
   * commands keep it in line with stepArray, and setCmd_fromPage returns it.
   */
  int curStep = 1;
  /**
   * Page the current request came from. The field keeps its value across requests, so a request
   * with no "fromPage" keeps the previous page number.
   */
  int fromPage = 0;
  /**
   * Command of the previous request, set in setCmd_fromPage's finally block; a Load_Template that
   * repeats it is ignored, so template steps are not appended twice.
   */
  String previousCmd = "";

  String cmd = "";

  /**
   * Set once Submit has run; createWorkflow(true) then skips rebuilding and only retags versions
   * with the existing workflow. Cleared only when a request arrives with no cmd.
   */
  boolean afterSubmit = false;

  /**
   * Owner's handle string and user name, both replaced by setOwner on the first page and on
   * Save_Template; checkACL looks the owner up by this handle.
   */
  String owner = "owner";
  String ownerName = "ownerName";

  String subject = "";
  String body = "";

  /**
   * Handle strings of the routed documents, without duplicates, with "File-" rewritten to
   * "Document-"; promoteRoutedDocuments may swap an entry for a version handle.
   */
  ArrayList documents = new ArrayList();

  /**
   * StepData objects in order; the element at index i has step == i+1 after every add, remove or
   * template load.
   */
  ArrayList stepArray = new ArrayList();

  HttpServletRequest request = null;

  DSSession dsSession = null;

  /**
   * Template name and visibility, set by Save_Template before createWorkflow(false); useTemplate
   * holds the workflow ID string named by Load_Template or Delete_Template.
   */
  String templateName = null;
  boolean privateTemplate = true;
  String useTemplate = null;

  /**
   * Workflow returned by the last successful createWorkflow; getCreatedWorkflowID reads its ID.
   */
  DSWorkflow workflow = null;
  String changeACLBasedOn = DSRouting.getChangeACLBasedOn();
  /**
   * ID returned by RoutingUtil.addDraftDocumentForUser and passed back in for each further draft
   * document, so all drafts share it; Submit removes that workflow and resets this to 0, and 0
   * means none.
   */
  int draftDocWorkflow = 0;

  /**
   * ANDed across all ACLs in checkACL, so one ACL where the owner lacks the checked bit makes it
   * false until the next reset.
   */
  boolean canOwnerManageAllDoc = true;

  /**
   * Filled by checkACL: the map goes from an ACL object's handle to the entries it must gain, and
   * dsAcls lists those same objects.
   */
  HashMap mapACLEntries = null;
  public ArrayList dsAcls = null;
  /**
   * Search settings for getUserGroupList, set from page 2's form.
   */
  public String SearchCmd = "Search";    // Search, ShowAll or ShowFavorites
  public String UserOrGroup = "User";
  public String SearchBy = "";

  public int getFromPage() {
    return fromPage;
  }

  public String getCommand() {
    return cmd;
  }

  public void setDSSession(DSSession dsSession) {
    this.dsSession = dsSession;
  }

  /**
   * Returns 0 both when no workflow was created and when reading its ID throws.
   */
  public int getCreatedWorkflowID() {
    if (workflow == null)
      return 0;
    try {
      return workflow.getDSWorkflowID().getValue();
    }
    catch(Exception e) {
      return 0;
    }
  }

  /**
   * Stores the handle as a string; checkACL and getOwnerRecipients rebuild a DSHandle from it.
   */
  public void setOwner(DSUser user) throws Exception {
    owner = user.getHandle().toString();
    ownerName = user.getUserName();
  }

  public String getOwner() {
    return owner;
  }
  public String getOwnerName() {
    return ownerName;
  }

  public void setRoutingSubject(String subject) {
    this.subject = subject;
  }

  public String getRoutingSubject() {
    return subject;
  }

  public void setRoutingBody(String body) {
    this.body = body;
  }

  public String getRoutingBody() {
    return body;
  }

  public void setStepArray(ArrayList alSteps) {
    this.stepArray = alSteps;
  }

  /**
   * A null string, or one shorter than ten characters, yields an empty list, not null.
   */
  public void setStepArray(String stepArrayXML) {
    this.setStepArray(XMLToStepArray(stepArrayXML));
  }

  /**
   * Applies the command first and reads the page's fields second, so a command such as Add_Step
   * changes curStep before the fields are stored. Returns the step to show next. A DSException is
   * logged and rethrown; previousCmd is updated whatever happens.
   */
  public int setCmd_fromPage(HttpServletRequest request) throws Exception {
    this.request = request;
    // The session is read from the request each time and replaces one given to setDSSession.
    dsSession = (DSSession) request.getAttribute("DSSession");
    cmd = request.getParameter("cmd");
    String spage = "";
      spage = request.getParameter("fromPage");
    System.out.println("##WizardBean.setCmd_fromPage(" + cmd + ", " + spage + ")");
    System.out.println("##WizardBean.setCmd_fromPage previous cmd: " + previousCmd);

    try {
    // A missing or non-numeric "fromPage" throws here and is ignored, leaving the value from the
    // last request.
    try {
      fromPage = Integer.parseInt(spage);
    }
    catch (Exception ex) {
    }

    // Only a "docs" value longer than five characters replaces the document list.
    if (fromPage != 0) {
      String sDocs = request.getParameter("docs");
      if (sDocs != null && sDocs.length() > 5) {
        setDocuments(sDocs);
      }
    }

    // No cmd starts a new wizard: all state is cleared and one empty step is added, so curStep
    // becomes 1. Because fromPage is then 0, the collecting phase below sets the owner and reads
    // "documents".
    if (cmd == null) {
      afterSubmit = false;
      documents = new ArrayList();
      stepArray = new ArrayList();
      curStep = addStep();
      fromPage = 0;
      subject = "";
      body = "";
      canOwnerManageAllDoc = true;
      mapACLEntries = null;
      dsAcls = null;
      draftDocWorkflow = 0;
    }
    else if (cmd.equals("Next")) {
      // curStep moves only on Next from page 4 and Back from page 1; for example Next on page 4
      // with curStep 2 gives 3, and other pages keep the step.
      if (fromPage == 4) {
        curStep++;
      }
    }
    else if (cmd.equals("Back")) {
      if (fromPage == 1) {
        curStep--;
      }
    }
    else if (cmd.equals("Done")) {
    }
    else if (cmd.equals("Add_Step")) {
      curStep = addStep();
    }
    else if (cmd.startsWith("Edit")) {
      // The step number follows the first underscore, for example "Edit_3" gives 3; a number out
      // of range makes getStep return null and the page setters do nothing.
      curStep = Integer.parseInt(cmd.substring(cmd.indexOf('_')+1));
    }
    else if (cmd.startsWith("Remove") && !cmd.equals("RemoveDocument")) {
      if (stepArray.size() > 1) {
        curStep = removeStep(Integer.parseInt(cmd.substring(cmd.indexOf('_')+1)));
      }
    }
    else if (cmd.equals("Submit")) {
      // Builds and launches the workflow, then drops the shared draft-document workflow; if that
      // removal fails, the error is logged and the ID is kept.
      createWorkflow(true);
      afterSubmit = true;

      if (draftDocWorkflow > 0)
        try {
          DSRouting.dswfm.removeWorkflow(new DSWorkflowID(draftDocWorkflow));
          System.out.println("##WizardBean removed draftDocWorkflow " + draftDocWorkflow);
          draftDocWorkflow = 0;
        }
        catch(Exception ex) {
          System.out.println("##WizardBean remove draftDocWorkflow " + draftDocWorkflow + ": " + ex);
        }
    }
    else if (cmd.equals("Save_Template")) {
      // "asPrivate" must equal "true" for a private template. Inside the try, a failing owner
      // lookup or a missing or non-numeric "wfID_overwrite" is logged and the save goes on; a
      // positive ID first removes that existing template.
      templateName = request.getParameter("saveAs");
      privateTemplate = request.getParameter("asPrivate").equals("true");
      try {
        setOwner((DSUser) dsSession.getLoginPrincipal());
          int wfID_overwrite = Integer.parseInt(request.getParameter("wfID_overwrite"));
          if (wfID_overwrite > 0) {
            (new DSRouting()).removeWorkflow(wfID_overwrite);
          }
      }
      catch(Exception e) {
        System.out.println("##WizardBean Save_Template " + e.getMessage());
      }
      createWorkflow(false);
    }
    else if (cmd.equals("Load_Template") && !cmd.equals(previousCmd)) {
      try {
        useTemplate = request.getParameter("useTemplate");
        DSWorkflow wf = DSRouting.dswfm.getWorkflow(new DSWorkflowID(Integer.parseInt(useTemplate)));
        if (stepArray.size() > 1) {
          ArrayList alSteps = null;
          // A template with only "StepInfoArray" is converted, and the XML is set on the workflow
          // so later loads take the XML path.
          String stepXML = (String) wf.getAttribute("StepXML");
          if (stepXML != null)
            alSteps = XMLToStepArray(stepXML);
          else {
            alSteps = stepInfosToStepArray((ArrayList) wf.getAttribute("StepInfoArray"));
            wf.setAttribute("StepXML", StepArrayToXML(alSteps));
          }
          if (alSteps != null) {
            // A trailing step with no recipients is dropped before appending. For example, with
            // three steps where step 3 is empty and a two-step template, step 3 goes, n starts at
            // 3, and the template steps become 3 and 4.
            if (((StepData) stepArray.get(stepArray.size()-1)).recipients.size() == 0)
              stepArray.remove(stepArray.size()-1);
            int n = stepArray.size() + 1;
            for (Iterator iter = alSteps.iterator(); iter.hasNext();) {
              StepData stepData = (StepData) iter.next();
              stepData.step = n++;
              stepArray.add(stepData);
            }
          }
          else {
            System.out.println("##WizardBean.Load_Template(" + useTemplate + ") null StepInfoArray");
          }
        }
        else {
          // The literal text "null" is treated like a missing attribute.
          subject = (String) wf.getAttribute("Subject");
          if (subject == null || subject.equals("null"))
            subject = "";
          ownerName = (String) wf.getAttribute("OwnerName");
          // Without a stored owner name, the owner handle is shown instead.
          if ((ownerName == null || ownerName.equals("null")) && owner != null)
            ownerName = owner;
          else if (ownerName == null)
            ownerName = "null";
          body = (String) wf.getAttribute("Body");
          if (body == null || body.equals("null"))
            body = "";
          ArrayList alSteps = null;
          String stepXML = (String) wf.getAttribute("StepXML");
          if (stepXML != null)
            alSteps = XMLToStepArray(stepXML);
          else {
            alSteps = stepInfosToStepArray((ArrayList) wf.getAttribute("StepInfoArray"));
            wf.setAttribute("StepXML", StepArrayToXML(alSteps));
          }
          if (alSteps != null)
            stepArray = alSteps;
          else {
            System.out.println("##WizardBean.Load_Template(" + useTemplate + ") null StepInfoArray");
          }
        }

        // drop recipients that no longer exist
        removeDeletedRecipient();
      }
      catch(Exception e) {
        System.out.println("##WizardBean.Load_Template(" + useTemplate + "): " + e);
      }
    }
    else if (cmd.equals("Delete_Template")) {
      try {
        // Removal failures are only logged; the wizard state is left unchanged.
        useTemplate = request.getParameter("useTemplate");
        (new DSRouting()).removeTemplate(useTemplate);
      }
      catch(Exception e) {
        System.out.println("##WizardBean.Delete_Template(" + useTemplate + "): " + e);
      }
    }
    else if (cmd.equals("RemoveDocument")) {
    }

    //collect form parameters
    if (fromPage == 0) {
      // Page 0 sets the owner to the login user and takes the initial documents from the
      // "documents" parameter.
      setOwner((DSUser) dsSession.getLoginPrincipal());

      String sDocs = request.getParameter("documents");
      if (sDocs != null)
        setDocuments(sDocs);
    }
    else if (fromPage == 1 && !cmd.equals("Load_Template") && !cmd.equals("Back")) {
      if (curStep == 1) {
        subject = request.getParameter("subject");
        body = request.getParameter("body");
      }
      String routingAction = request.getParameter("routingAction");
      // The order parameter's name is built from the action, for example action "Review" reads
      // "ReviewOrder".
      setActionOrder(curStep, routingAction, request.getParameter("shareReview") != null, request.getParameter(routingAction + "Order"));
    }
    else if (fromPage == 2) {
      // Recipients are saved on every page-2 command except Back, including the search commands
      // below.
      if (! cmd.equals("Back"))
        setRecipients(curStep, request.getParameter("recipients"), request.getParameter("recipientNames"), request.getParameter("groupToExpand"));

      if (cmd.equals("Search")) {
        SearchCmd = "Search";
        UserOrGroup = request.getParameter("UserOrGroup");
        SearchBy = request.getParameter("SearchBy");
      }
      else if (cmd.equals("ShowAll")) {
        SearchCmd = "ShowAll";
        UserOrGroup = request.getParameter("UserOrGroup");
        SearchBy = "";
      }
      else if (cmd.equals("ShowFavorites")) {
        SearchCmd = "ShowFavorites";
        UserOrGroup = request.getParameter("UserOrGroup");
        SearchBy = "";
      }
      else {
        UserOrGroup = "User";
        SearchBy = "";
      }
    }
    else if (fromPage == 3) {
      Date byDate = null;
      Integer byDays = null;

      // Without the "hasByDate" box, both byDate and byDays stay null, which clears the step's
      // deadline. "isReal" picks a fixed date over a number of days.
      if (request.getParameter("hasByDate") != null) {
        String isReal = request.getParameter("isReal");
        if (isReal != null && isReal.equals("true")) {
          String sByDate = request.getParameter("byDate");
          try {
            // The date format goes into a static field of RoutingUtil, shared by every bean,
            // before the date is parsed; a parse failure leaves byDate null.
            RoutingUtil.customDateFormat = request.getParameter("dateFormat");
            byDate = RoutingUtil.parseDate(sByDate,  request.getLocale());
          }
          catch(ParseException e) {
            System.out.println("##WizardBean.parseDate(" + sByDate + "): " + e);
          }
        }
        else {
          String sByDays = request.getParameter("RelativeList");
          // A relative choice of "none", or none at all, falls back to the "CustomDays" text; a
          // non-numeric value leaves byDays null.
          if (sByDays == null || sByDays.equals("none"))
            sByDays = request.getParameter("CustomDays");
          try {
            byDays = new Integer(sByDays);
          }
          catch(Exception e) {
            System.out.println("##WizardBean parse byDays " + sByDays + ": " + e);
          }
        }
      }

      setEscalation(curStep,
                    byDate,
                    byDays,
                    request.getParameter("escalationAction"),
                    request.getParameter("notifyOverdue") != null,
                    request.getParameter("notifyCompletion") != null,
                    request.getParameter("notifyReply") != null);
    }
    }//try
    catch (DSException ex2) {
      System.out.println("##WizardBean.setCmd_fromPage(" + cmd + ", " + spage + "): ErrorCode " + ex2.getErrorCode() + ", " + ex2.getMessage());
      throw ex2;
    }
    finally {
      // A null cmd is stored as "" so the equals check in Load_Template never sees null.
      previousCmd = cmd == null ? "" : cmd;
    }
    return curStep;
  }

  public int getSteps() {
    return stepArray.size();
  }

  /**
   * Steps are one-based; 0 or a number past the end returns null, and the per-step getters and
   * setters turn that into null, false or no change.
   */
  public StepData getStep(int step) {
    if (step < 1 || step > stepArray.size())
      return null;
    return (StepData) stepArray.get(step-1);
  }

  /**
   * Appends an empty step and makes it current; for example, with two steps the new one is step 3
   * and curStep becomes 3.
   */
  public int addStep() {
    StepData stepData = new StepData();
    stepArray.add(stepData);
    curStep = stepArray.size();
    stepData.step = curStep;
    System.out.println("##WizardBean.addStep(): " + stepData);
    return curStep;
  }

  /**
   * Later steps are renumbered down by one, and curStep follows the step it pointed to. For
   * example, with steps 1 to 4 and curStep 3, removing 2 gives curStep 2; removing 4 leaves it 3.
   * Out-of-range numbers change nothing.
   */
  public int removeStep(int step) {
    if (step < 1 || step > stepArray.size()) {
      return curStep;
    }
    stepArray.remove(step-1);
    for (int i = step-1; i < stepArray.size(); i++) {
      ((StepData) stepArray.get(i)).step--;
    }
    if (curStep >= step && curStep > 1) {
      curStep--;
    }
    return curStep;
  }

  public ArrayList getDocuments() {
    return documents;
  }

  /**
   * Joins handles with "&", the form setDocuments splits on; for example [A, B] gives "A&B" and an
   * empty list gives "".
   */
  public String getDocumentsString() {
    Iterator iter = documents.iterator();
    String str = "";
    while (iter.hasNext()) {
      str += iter.next() + "&";
    }
    return str.length() == 0 ? str : str.substring(0, str.length() - 1);
  }

  /**
   * Replaces the whole list. Handles are split on "|" when one is present, otherwise on "&";
   * duplicates are skipped. Each new draft document is registered with the shared draft workflow,
   * and lookup failures are logged without dropping the handle. Ends by promoting simple
   * documents.
   */
  public void setDocuments(String sDocs) {
    if (sDocs == null) {
      return;
    }
    documents = new ArrayList();
    StringTokenizer tkn;
    if (sDocs.indexOf("|") > -1) {
      tkn = new StringTokenizer(sDocs, "|");
    }
    else {
      tkn = new StringTokenizer(sDocs, "&");
    }
    DSObject obj;
    String handle;
    int n = 0;
    while (tkn.hasMoreTokens()) {
      handle = tkn.nextToken();
      if (handle != null && handle.startsWith("File-")) {
        handle = "Document-" + handle.substring(5);
      }
      if (!documents.contains(handle)) {
        documents.add(handle);
        try {
          obj = dsSession.getObject(
              new DSHandle(handle),
              new DSSelectSet("title"));
          if (obj instanceof DSDocument &&
              ((DSDocument) obj).isDraft()) {
            // The running draftDocWorkflow ID is passed in and the returned one kept, so every
            // draft in the list joins the same workflow.
            draftDocWorkflow = RoutingUtil.addDraftDocumentForUser(owner, handle,
                                                                   obj.getTitle(), draftDocWorkflow);
            System.out.println("##WizardBean addDraftDocumentForUser returned " + draftDocWorkflow);
          }
        }
        catch (Exception ex) {
          System.out.println("##WizardBean addDraftDocumentForUser: " + ex);
        }
      }
      n++;
    }
    promoteRoutedDocuments();
  }

  /**
   * Rejects null and any handle not starting with "Document-" or "File-" with a DSException.
   * Unlike setDocuments, it does not register drafts.
   */
  public void addDocument(String handle) throws Exception {
    if (handle == null ||
        !(handle.startsWith("Document-") || handle.startsWith("File-"))) {
      throw new DSException("Invalid document handle " + handle + "!");
    }
    if (handle.startsWith("File-")) {
      handle = "Document-" + handle.substring(5);
    }
    if (documents == null) {
      documents = new ArrayList();
    }
    if (!documents.contains(handle)) {
      documents.add(handle);
    }
    promoteRoutedDocuments();
  }

  /**
   * Turns each simple document into a versioned one through DSSessionImpl.versionify. A document
   * handle stays in the list as it is; a version handle is replaced by the handle of the
   * document's new preferred version. Returns true if any was promoted, and a failure on one entry
   * is logged and the loop goes on.
   */
  public boolean promoteRoutedDocuments() {
    boolean bPromoted = false;
    if (documents == null)
      return bPromoted;
    for (int i = 0; i < documents.size(); i++) {
      String stdDoc = (String) documents.get(i);
      try {
        DSObject dso = dsSession.getObject(new DSHandle(stdDoc), DSSelectSet.NO_PROPERTIES);
        DSDocument newDoc = null;
        DSVersion newVer = null;
        if (dso instanceof DSDocument) {
          if (dsSession.isSimpleDoc(((DSDocument) dso).getHandle())) { //is simple doc
            ((DSSessionImpl) dsSession).versionify(((DSDocument) dso).getHandle()); //promote to versionable doc
            newVer = ((DSDocument) dso).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            bPromoted = true;
          }
        }
        else if (dso instanceof DSVersion) {
          newVer = (DSVersion) dso;
          newDoc = newVer.getDocument(DSSelectSet.NO_PROPERTIES);
          if (dsSession.isSimpleDoc(newDoc.getHandle())) { //is simple doc
            ((DSSessionImpl) dsSession).versionify(newDoc.getHandle()); //promote to versionable doc
            newVer = newDoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            bPromoted = true;
            documents.set(i, newVer.getHandle().toString());
            System.out.println("promoteRoutedDocuments() old doc = " + stdDoc + ", new doc = " + documents.get(i));
          }
        }
      }
      catch(Exception e) {
        System.out.println("promoteRoutedDocuments() for " + stdDoc + ": " + e);
      }
    }
    return bPromoted;
  }

  /**
   * Matches the exact stored string, so a "File-" handle does not match its stored "Document-"
   * form.
   */
  public void removeDocument(String handle) {
    if (handle == null) {
      return;
    }
    if (documents.contains(handle)) {
      documents.remove(handle);
    }
  }

  public String getActionOrder(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.getActionOrder();
  }

  /**
   * A reply setting of "Ordered" is appended to the action, for example "Review" becomes
   * "ReviewOrdered"; any other value goes into replyRate. The type comes from the action's prefix,
   * and shareReview is stored only for Review actions.
   */
  public void setActionOrder(int step, String action, boolean shareReview, String replyRatio) {
    StepData stepData = getStep(step);
    if (stepData == null) return;
    stepData.action = action;
    if (replyRatio != null) {
      if (replyRatio.equals("Ordered"))
        stepData.action += "Ordered";
      else
        stepData.replyRate = replyRatio;
    }
    if (stepData.action.startsWith("Approv")) {
      stepData.type = "Approval";
    }
    else if (stepData.action.startsWith("Review")) {
      stepData.type = "Review";
      stepData.shareReview = shareReview;
    } else if (stepData.action.startsWith("Acknowledge")) {
      stepData.type = "Acknowledge";
    }
    else {
      stepData.type = "Information";
    }
  }

  public ArrayList getRecipients(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.recipients;
  }

  public ArrayList getRecipientNames(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.recipientNames;
  }

  public void setRecipients(int step, String recipients, String sExpandGroup) {
    setRecipients(step, recipients, "", sExpandGroup);
  }

  /**
   * Replaces both lists of the step. Names pair with handles by position, and a handle with no
   * name left uses itself as its name. The handle equal to sExpandGroup is replaced by its members
   * with their full names. Duplicates are skipped. For example, "A&G" with expand group "G" stores
   * A, then each member of G.
   */
  public void setRecipients(int step, String recipients, String recipientNames, String sExpandGroup) {
    System.out.println("##WizardBean.setRecipients(" + step + ", " + recipients + ", " + recipientNames + ", " + sExpandGroup + ")");
    StepData stepData = getStep(step);
    if (stepData == null) return;
    stepData.recipients = new ArrayList();
    stepData.recipientNames = new ArrayList();
    StringTokenizer tkn1 = new StringTokenizer(recipients, "&");
    StringTokenizer tkn2 = new StringTokenizer(recipientNames + "", "&");
    String handle, name;
    int n = 0;
    while (tkn1.hasMoreTokens()) {
      handle = tkn1.nextToken();
      name = handle;
      if (tkn2.hasMoreTokens()) {
        name = tkn2.nextToken();
      }
      if (handle.equals(sExpandGroup)) {
        //if group, add all members
        try {
          DSGroup dsg = (DSGroup) dsSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
          DSObjectIterator itMembers = dsg.getMembers(DSSelectSet.NO_PROPERTIES);
          while (itMembers.hasNext()) {
            DSPrincipal dsp = (DSPrincipal) itMembers.next();
            handle = dsp.getHandle().toString();
            name = getFullName(dsp);
            if (!stepData.recipients.contains(handle)) {
              stepData.recipients.add(handle);
              stepData.recipientNames.add(name);
            }
          }
        } catch(Exception e) {
          System.out.println("##WizardBean expandGroup " + sExpandGroup + ":" + e);
        }
      }
      else if (!stepData.recipients.contains(handle)) {
        stepData.recipients.add(handle);
        stepData.recipientNames.add(name);
      }
      n++;
    }
  }

  /**
   * Returns the handle string when the full-name lookup fails.
   */
  public String getFullName(DSObject dso) throws RemoteException, DSException, IllegalAccessException {
    DSHandle dsh = dso.getHandle();
    try {
      return RoutingUtil.getAmberUtilAPI().getFullName(dsh, dsSession.getCredential());
    }
    catch (Exception ex) {
      System.out.println("##WizardBean.getFullName(): " + ex);
      return dsh.toString();
    }
  }

  /**
   * A date already past is kept in byDatePast, and byDate is replaced by RoutingUtil.roundDate
   * applied to now; the other fields are stored as given.
   */
  public void setEscalation(int step, Date byDate, Integer byDays, String escalationAction, boolean overdue, boolean completion, boolean reply) {
    System.out.println("##WizardBean.setEscalation(step=" + step + ", byDate=" + byDate + ", byDays=" + byDays + ", escalation=" + escalationAction + ", " + overdue + ", " + completion + ", " + reply + ")");
    StepData stepData = getStep(step);
    if (stepData == null) return;
    if (byDate != null && byDate.before(new Date())) {
      stepData.byDatePast = byDate;
      byDate = RoutingUtil.roundDate(new Date(), false);
      System.out.println("WizardBean.setEscalation() fixed past " + stepData.byDatePast + " to " + byDate);
    }
    stepData.byDate = byDate;
    stepData.byDays = byDays;
    stepData.escalationAction = escalationAction;
    stepData.notifyOverdue = overdue;
    stepData.notifyCompletion = completion;
    stepData.notifyReply = reply;
  }

  public Date getByDate(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.byDate;
  }

  public Integer getByDays(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.byDays;
  }

  /**
   * The overdue date is worked out by StepData from its own fields.
   */
  public Date getOverdueDate(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.getOverdueDate();
  }

  public String getEscalationAction(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return null;
    return stepData.escalationAction;
  }

  public boolean getNotifyOverdue(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return false;
    return stepData.notifyOverdue;
  }

  public boolean getNotifyCompletion(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return false;
    return stepData.notifyCompletion;
  }

  public boolean getNotifyReply(int step) {
    StepData stepData = getStep(step);
    if (stepData == null) return false;
    return stepData.notifyReply;
  }

  /**
   * Drops recipients whose lookup throws a DSException naming DbNoSuchObjectException or with
   * error code 3 or 5. A name is removed only while the names list is longer than the handles
   * list, which keeps the two lists aligned. Returns true if any was removed.
   */
  public boolean removeDeletedRecipient() {
    boolean removedOne = false;
    for (int step = 0; step < stepArray.size(); step++) {
      StepData stepData = (StepData) stepArray.get(step);
      for (int recipient = 0; recipient < stepData.recipients.size(); recipient++) {
        String recipientId = (String) stepData.recipients.get(recipient);
        try {
          dsSession.getObject(new DSHandle(recipientId), DSSelectSet.NO_PROPERTIES);
        }
        catch (DSException e) {
          System.out.println("##WizardBean.removeDeletedRecipient(): " + e);
          if (e.toString().indexOf("DbNoSuchObjectException") != -1 || e.errorCode == 3 || e.errorCode == 5) {
            stepData.recipients.remove(recipient);
            if (stepData.recipientNames.size() > stepData.recipients.size()) {
              stepData.recipientNames.remove(recipient);
            }
            // Steps back so the element that moved into this index is checked next.
            recipient--;
            removedOne = true;
            System.out.println("##WizardBean.removeDeletedRecipient() removed deleted recipient " + recipientId);
          }
        }
      }
    }
    return removedOne;
  }

  /**
   * Returns {handle, action} pairs with the owner first. The owner's type is "Review" if any step
   * with recipients has an action containing "Approv" or "Review", otherwise "Information". A
   * principal in several steps appears once per step; for example, owner O with one Approval
   * recipient R gives [{O, Review}, {R, Approval...}].
   */
  public ArrayList getOwnerRecipients() {
    ArrayList alOwnerRecipient_RecipientType = new ArrayList();
    String strOwnerRecipientType = "Information";
    for (int step = 0; step < stepArray.size(); step++) {
      StepData stepData = (StepData) stepArray.get(step);
      Iterator iter = stepData.recipients.iterator();
      while (iter.hasNext()) {
        alOwnerRecipient_RecipientType.add(new String[] {(String) iter.next(), stepData.action});
        if (stepData.action.indexOf("Approv") != -1 || stepData.action.indexOf("Review") != -1) {
          strOwnerRecipientType = "Review";
        }
      }
    }
    alOwnerRecipient_RecipientType.add(0, new String[] {owner, strOwnerRecipientType});
    return alOwnerRecipient_RecipientType;
  }

  public boolean getCanOwnerManageAllDoc() {
    return canOwnerManageAllDoc;
  }

  /**
   * Valid only after checkACL has filled the map; an object that needed no new entries gives null.
   */
  public DSAclEntry[] getAdditionalACL(DSHandle objectHandle) {
    // ACL entries collected by checkACL for the given object
    return (DSAclEntry[]) mapACLEntries.get(objectHandle);
  }

  /**
   * Reads the documents through the admin session and pairs each document with its preferred
   * version; a draft version is also checked on its own, paired with itself. For each checked
   * object it finds which permission bits the owner and each recipient lack, merges them per
   * principal, and records objects needing entries in mapACLEntries and dsAcls, which it returns.
   * Exceptions are logged and rethrown.
   */
  public DSAcl[] checkACL() throws Exception {
    try {
      mapACLEntries = new HashMap();
      dsAcls = new ArrayList();
      DSRouting.getWorkflowUpdateACL();

      DSDocument dsd;
      DSVersion dsv;
      DSObject dso;
      ArrayList dsTmpAcls = new ArrayList();
      ArrayList dsTmpVersions = new ArrayList();
      for (Iterator iter = documents.iterator(); iter.hasNext();) {
        String handle = (String) iter.next();
        dso = DSRouting.mAdminSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
        dsd = null;
        dsv = null;
        if (dso instanceof DSDocument) {
          dsd = (DSDocument) dso;
          dsv = dsd.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        }
        else if (dso instanceof DSVersion) {
          dsv = (DSVersion) dso;
          dsd = dsv.getDocument(DSSelectSet.NO_PROPERTIES);
        }
        // These two lists stay parallel, so the two iterators below advance together; a draft adds
        // the pair (version, version).
        dsTmpAcls.add(dsd);
        dsTmpVersions.add(dsv);
        if (dsv.isDraft()) {
          dsTmpAcls.add(dsv);
          dsTmpVersions.add(dsv);
        }
      }

      DSUser ownerDSU = (DSUser) dsSession.getObject(new DSHandle(owner), DSSelectSet.NO_PROPERTIES);

      Iterator it = dsTmpAcls.iterator();
      Iterator itVer = dsTmpVersions.iterator();

      boolean threePermissionMode = ((Boolean) dsSession.getServerProperty("threePermissionMode")).booleanValue();
      DSAcl dsAcl;
      DSAcl dsAcl2;
      while (it.hasNext()) {
        dsAcl = (DSAcl) it.next();
        dsAcl2 = (DSAcl) itVer.next();

        DSAclEntry[] AclEntries = dsAcl.getAclEntries();
        DSAclEntry[] AclEntries2 = dsAcl2.getAclEntries();

        // The owner check uses mask 1 against the first ACL of each pair only.
        canOwnerManageAllDoc = canOwnerManageAllDoc &&
          checkPermissionsByHand(ownerDSU, 1, AclEntries, ownerDSU.getGroups(DSSelectSet.NO_PROPERTIES));

        // Each handle is fetched once per checked object in one batch call; the map removes
        // repeats, and each principal's group iterator is kept for checkPermissionsByHand, which
        // resets it before use.
        HashMap mapPrincipals = new HashMap();
        HashMap mapGroups = new HashMap();
        for (Iterator iterR = getOwnerRecipients().iterator(); iterR.hasNext();) {
          mapPrincipals.put(new DSHandle(((String[]) iterR.next())[0]), null);
        }
        DSHandle[] dshsPrincipals = (DSHandle[]) mapPrincipals.keySet().toArray(new DSHandle[mapPrincipals.size()]);
        DSObjectIterator itAPrincipleObject = dsSession.getObjects(dshsPrincipals, DSSelectSet.NO_PROPERTIES);
        while (itAPrincipleObject.hasNext()) {
          DSObject dsoAPrincipal = itAPrincipleObject.nextObject();
          mapPrincipals.put(dsoAPrincipal.getHandle(), (DSPrincipal) dsoAPrincipal);
          mapGroups.put(dsoAPrincipal.getHandle(), ((DSPrincipal) dsoAPrincipal).getGroups(DSSelectSet.NO_PROPERTIES));
        }

        ArrayList dsAclEntries = new ArrayList();
        for (Iterator iterR = getOwnerRecipients().iterator(); iterR.hasNext();) {
          String[] arAction_Owners = (String[]) iterR.next();
          DSHandle recipient = new DSHandle(arAction_Owners[0]);
          DSPrincipal recipientDSP = (DSPrincipal) mapPrincipals.get(recipient);
          int permissions = 0;

          // Mask 100 is 0x64, so the bits added are the ones checked, on both the object and its
          // version. For Review actions, mask 18 (0x12) is checked on the first ACL only; if it is
          // missing, the recipient's own first entry decides what to add. For example, an entry
          // with a 0x64 bit but no 0x12 bit adds only 0x12.
          if (threePermissionMode) {
            System.out.println("WizardBean.checkACL(): before " + ((DSObject) dsAcl).getHandle() + ".checkPermissions(" + recipientDSP.getHandle() + ", DSPermission.AllRead)");
            if (!checkPermissionsByHand(recipientDSP, 100, AclEntries, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle())) ||
                !checkPermissionsByHand(recipientDSP, 100, AclEntries2, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle()))) {
              permissions |= 0x64;
            }

            if (arAction_Owners[1].indexOf("Review") != -1) {
              System.out.println("WizardBean.checkACL(): before " + ((DSObject) dsAcl).getHandle() + ".checkPermissions(" + recipientDSP.getHandle() + ", DSPermission.AllWrite)");
              if (!checkPermissionsByHand(recipientDSP, 18, AclEntries, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle()))) {
                boolean hasRead = false;
                boolean hasWriteLinked = false;
                for (int i = 0; i < AclEntries.length; i++) {
                  if (AclEntries[i].principal.equals(recipientDSP.getHandle())) {
                    if ((AclEntries[i].permissions & 0x64) > 0)
                      hasRead = true;
                    if ((AclEntries[i].permissions & 0x12) > 0)
                      hasWriteLinked = true;
                    break;
                  }
                }
                if (!hasRead)
                  permissions |= 0x64;
                if (!hasWriteLinked)
                  permissions |= 0x12;
              }
            }
          }
          else {
            // Masks 4 and 32 (0x20) are checked on both ACLs; for Review actions, mask 16 (0x10)
            // is checked on the first only, with the same own-entry test as above.
            System.out.println("WizardBean.checkACL(): before " + ((DSObject) dsAcl).getHandle() + ".checkPermissions(" + recipientDSP.getHandle() + ", DSPermission.ReadObject)");
            if (!checkPermissionsByHand(recipientDSP, 4, AclEntries, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle())) ||
                !checkPermissionsByHand(recipientDSP, 4, AclEntries2, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle()))) {
              permissions |= 4;
            }
            if (!checkPermissionsByHand(recipientDSP, 32, AclEntries, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle())) ||
                !checkPermissionsByHand(recipientDSP, 32, AclEntries2, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle()))) {
              permissions |= 0x20;
            }

            if (arAction_Owners[1].indexOf("Review") != -1) {
              System.out.println("WizardBean.checkACL(): before " + ((DSObject) dsAcl).getHandle() + ".checkPermissions(" + recipientDSP.getHandle() + ", DSPermission.WriteLinked)");
              if (!checkPermissionsByHand(recipientDSP, 16, AclEntries, (DSObjectIterator) mapGroups.get(recipientDSP.getHandle()))) {
                boolean hasRead = false;
                boolean hasWriteLinked = false;
                for (int i = 0; i < AclEntries.length; i++) {
                  if (AclEntries[i].principal.equals(recipientDSP.getHandle())) {
                    if ((AclEntries[i].permissions & 4) > 0)
                      hasRead = true;
                    if ((AclEntries[i].permissions & 0x10) > 0)
                      hasWriteLinked = true;
                    break;
                  }
                }
                if (!hasRead)
                  permissions |= 4;
                if (!hasWriteLinked)
                permissions |= 0x10;
              }
            }
          }
          // The same principal can appear more than once, for example as owner and as a recipient,
          // so bits are ORed into its existing entry, matched by handle string.
          if (permissions != 0) {
            boolean found = false;
            for (int i = 0; i < dsAclEntries.size(); i++) {
              if (recipient.toString().equals(((DSAclEntry)dsAclEntries.get(i)).principal.toString())) {
                ((DSAclEntry)dsAclEntries.get(i)).permissions |= permissions;
                found = true;
              }
            }
            if (!found)
              dsAclEntries.add(new DSAclEntry(recipient, permissions));
          }
        }
        // Objects whose principals already hold everything checked are left out of both the map
        // and the returned array.
        if (dsAclEntries.size() > 0) {
          DSAclEntry[] newEntries = (DSAclEntry[]) dsAclEntries.toArray(new DSAclEntry[dsAclEntries.size()]);
          mapACLEntries.put(((DSObject) dsAcl).getHandle(), newEntries);
          dsAcls.add(dsAcl);
        }
      } // while

      return (DSAcl[]) dsAcls.toArray(new DSAcl[dsAcls.size()]);
    }
    catch (Exception ex) {
      System.out.println("##WizardBean.checkACL: " + ex);
      throw ex;
    }
  }

  /**
   * True when any entry grants every bit of the mask, either to the principal itself or to one of
   * the groups the iterator yields. For example, with mask 0x64 an entry of 0x74 passes and one of
   * 0x24 does not. The iterator is reset before and after each entry so each entry is compared
   * with the full group list.
   */
  private boolean checkPermissionsByHand(DSPrincipal toCheck, int permissions, DSAclEntry[] aclEntries, DSObjectIterator iter) throws DSException {
    iter.reset();
    for (int i = 0; i < aclEntries.length; i++) {
      if (aclEntries[i].principal.equals(toCheck.getHandle()) &&
          (aclEntries[i].permissions & permissions) == permissions)
        return true;
      while (iter.hasNext()) {
        DSObject dso = iter.nextObject();
        if (aclEntries[i].principal.equals(dso.getHandle()) &&
            (aclEntries[i].permissions & permissions) == permissions)
          return true;
      }
      iter.reset();
    }
    return false;
  }

  /**
   * Rebuilds the workflow through RoutingStep.loadWizardBean unless launching after a submit; a
   * null result ends the call. Each document's version, either the handle itself or the document's
   * preferred version, then gets the workflow ID appended. A tagging failure is logged, not
   * rethrown, and stops tagging the remaining documents.
   */
  public void createWorkflow(boolean launchWorkflow) throws DSException {
    try {
      if (! launchWorkflow || ! afterSubmit) {
        workflow = (new RoutingStep()).loadWizardBean(this, launchWorkflow);
        if (workflow == null)
          return;
      }
    }
    catch (DSException ex) {
      System.out.println("##WizardBean.createWorkflow: ErrorCode " + ex.getErrorCode() + ", " + ex.getMessage());
      throw ex;
    }

    try {
      ListIterator it = documents.listIterator(0);
      DSVersion dsv;
      for (int i = 0; it.hasNext(); i++) {
        String strDocHandle = (String) it.next();
        DSObject dso = dsSession.getObject(new DSHandle(strDocHandle), DSSelectSet.NO_PROPERTIES);
        dsv = null;
        if (dso instanceof DSVersion) {
          dsv = (DSVersion) dso;
        }
        else if (dso instanceof DSDocument) {
          dsv = ((DSDocument) dso).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        }

        RoutingUtil.appendWfIdForVersion(dsv.getHandle(), dsSession, workflow.getDSWorkflowID().toString());
      }
    }
    catch (Exception ex) {
      System.out.println("##WizardBean.createWorkflow Store workflowID to Version: " + ex);
    }
  }

  /**
   * Lists the users and groups for the current search, leaving out those in addRecipients.
   */
  public ArrayList getUserGroupList(ArrayList addRecipients) {
    ArrayList list = new ArrayList();
    try {
      HashSet hashRecipients = new HashSet(addRecipients);
      // Recipients already chosen and two domain principals are left out of every list.
      hashRecipients.add(dsSession.getDomainPrincipal(1).toString());
      hashRecipients.add(dsSession.getDomainPrincipal(1002).toString());
      if (SearchCmd.equals("Search") || SearchCmd.equals("ShowAll")) {
        DSSelectSet dsssToGet;
        DSObjectIterator objects;

        // turn the ? and * wildcards into a regular expression
        boolean bSearchFiltered = false;
        String searchRegex = "";
        if (SearchBy != null) {
          // The trimmed, lowercased text is stored back into SearchBy; an empty result turns
          // filtering off.
          SearchBy = SearchBy.trim().toLowerCase();
          if (SearchBy.length() > 0) {
            bSearchFiltered = true;
            searchRegex = wildcardToRegex(SearchBy);
          }
        }

        if (!UserOrGroup.equals("Group")) {
          ArrayList alUsers = new ArrayList();
          // Users are limited to levels allowed the viewMyTasks action; for Review steps the
          // "minimum" level is removed. If the current step cannot be read, the error is logged
          // and all levels are kept.
          String[] arUserLevelsAll = dsSession.whoCanDo("com.cymelia.docushare.viewMyTasks");
          try {
            String[] ar;
            if (getStep(curStep).action.indexOf("Review") > -1) {
              ArrayList alUserLevels = new ArrayList();
              for (int i = 0; i < arUserLevelsAll.length; i++) {
                if (!arUserLevelsAll[i].equalsIgnoreCase("minimum")) {
                  alUserLevels.add(arUserLevelsAll[i]);
                }
              }
              ar = new String[alUserLevels.size()];
              arUserLevelsAll = (String[]) alUserLevels.toArray(ar);
            }
          }
          catch (Exception ex) {
            System.out.println("#WizardBean, review remove minimum user: " + ex);
          }

          for (int i = 0; i < arUserLevelsAll.length; i++) {
            System.out.println("WizardBean, userLevels[" + i + "] = " + arUserLevelsAll[i]);
          }

          dsssToGet = new DSSelectSet(new String[] {"first_name", "last_name", "username"});
          objects = dsSession.instances("User", dsssToGet, "userLevel", arUserLevelsAll);
          DSObject object = null;
          DSUser dsUser = null;
          Pattern searchPattern = Pattern.compile(searchRegex);
          while (objects.hasNext()) {
            try {
              object = objects.nextObject();
              dsUser = (DSUser) object;
              // Matches anywhere in "first|last|username" in lowercase, so "jo*n" becomes "jo.*n"
              // and matches a user named john.
              if (!hashRecipients.contains(dsUser.getHandle().toString()) && (!bSearchFiltered || searchPattern.matcher((dsUser.getFirstName() + "|" + dsUser.getLastName() + "|" + dsUser.getUserName()).toLowerCase()).find()))
                alUsers.add(dsUser);
            }
            catch (Exception ex) {
              System.out.println("##WizardBean.getUserGroupList user: " + ex);
            }
          }
          list.addAll(alUsers);
        }

        if (!UserOrGroup.equals("User")) {
          ArrayList alGroups = new ArrayList();
          objects = dsSession.instances("Group", null);
          DSGroup dsGrp = null;
          Pattern searchPattern = Pattern.compile(searchRegex);
          while (objects.hasNext()) {
            try {
              dsGrp = (DSGroup) objects.nextObject();
              // Groups are matched on their lowercased title.
              if (!hashRecipients.contains(dsGrp.getHandle().toString()) && (!bSearchFiltered || searchPattern.matcher(dsGrp.getTitle().toLowerCase()).find()))
                alGroups.add(dsGrp);
            }
            catch (Exception ex) {
              System.out.println("##WizardBean.getUserGroupList group: " + ex);
            }
          }
          list.addAll(alGroups);
        }
      }
      else if (SearchCmd.equals("ShowFavorites")) {
        ArrayList lst = new ArrayList();
        DSSelectSet selectSet = new DSSelectSet();
        // Favorites are split by class name, so other favorite types are never listed.
        DSUser userLP = (DSUser) dsSession.makeEmptyObject(dsSession.getLoginPrincipalHandle());

        DSObjectIterator it = userLP.getFavorites(selectSet);

        while (it.hasNext()){
          DSObject oFav = it.nextObject();
          if (!UserOrGroup.equals("Group")) {
            if (oFav.getDSClass().getName().equals("User")) {
                DSUser oUser =(DSUser)oFav;
                if (!hashRecipients.contains(oUser.getHandle().toString()))
                  lst.add(oUser);
             }
          }
          if (!UserOrGroup.equals("User")) {
            if (oFav.getDSClass().getName().equals("Group")) {
              DSGroup oGroup =(DSGroup)oFav;
              if (!hashRecipients.contains(oGroup.getHandle().toString()))
                lst.add(oGroup);
            }
           }
        }

        list.addAll(lst);
      }
      ArrayList list2 = new ArrayList();
      try {
        // Without registry access, the result holds at most the login user, and only if that user
        // was found above. If the access check itself fails, the empty list is returned.
        boolean hasRegistryAccess = RoutingUtil.getAmberUtilAPI().hasRegistryAccess(dsSession.getCredential());
        if (! hasRegistryAccess) {
          // without registry access only the login user may be listed
          DSHandle hLoginUser = dsSession.getLoginPrincipalHandle();
          DSObject dso;
          for (int i = 0; i < list.size(); i++) {
            dso = (DSObject) list.get(i);
            if (hLoginUser.equals(dso.getHandle())) {
              list2.add(dso);
              break;
            }
          }
          return list2;
        }
      }
      catch (Exception ex) {
        System.out.println("##WizardBean.hasRegistryAccess(): " + ex);
        return list2;
      }

      // Sorted with the session locale's collator: users by last name, others by title. Ties
      // compare last name plus first name when either side is a user, then the handle strings. An
      // exception inside compare counts as equal.
      final Collator collator = Collator.getInstance(dsSession.getLocale());
      Collections.sort(list, new Comparator() {
        public int compare(Object o1, Object o2) {
          try {
            String lf1 = null;
            String lf2 = null;
            if (o1 instanceof DSUser)
              lf1 = ((DSUser) o1).getLastName();
            else
              lf1 = ((DSObject) o1).getTitle();
            if (o2 instanceof DSUser)
              lf2 = ((DSUser) o2).getLastName();
            else
              lf2 = ((DSObject) o2).getTitle();
            int n = collator.compare(lf1, lf2);
            if (n != 0)
              return n;
            else {
              if ((o1 instanceof DSUser) || (o2 instanceof DSUser)) {
                if (o1 instanceof DSUser)
                  lf1 += ((DSUser) o1).getFirstName();
                if (o2 instanceof DSUser)
                  lf2 += ((DSUser) o2).getFirstName();
                n = collator.compare(lf1, lf2);
                if (n != 0)
                  return n;
              }
              String s1 = ((DSObject) o1).getHandle().toString();
              String s2 = ((DSObject) o2).getHandle().toString();
              return collator.compare(s1, s2);
            }
          }
          catch (Exception e) {}
          return 0;
        }
      });
      return list;
    }
    catch (DSException ex2) {
      // A DSException returns whatever was gathered so far, unsorted.
      return list;
    }
  }

  /**
   * "?" becomes ".", "*" becomes ".*", and any other non-letter, non-digit is escaped with a
   * backslash; for example "a.b*" gives "a\.b.*".
   */
  private static String wildcardToRegex(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '?')
        sb.append('.');
      else if (c == '*')
        sb.append(".*");
      else {
        if (!Character.isLetterOrDigit(c))
          sb.append('\\');
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Cuts out each "<stepData>…</stepData>" block in order, closing tag included (11 characters),
   * and parses it with StepData's string constructor. Null input or input shorter than ten
   * characters gives an empty list.
   */
  public static ArrayList XMLToStepArray(String xml) {
    ArrayList alStepData = new ArrayList();
    if (xml == null || xml.length() < 10) return alStepData;
    int n1 = 0;
    int n2 = 0;
    while (true) {
      n1 = xml.indexOf("<stepData>", n2);
      if (n1 == -1) break;
      n2 = xml.indexOf("</stepData>", n1);
      String stepXML = xml.substring(n1, n2 + 11);
      alStepData.add(new StepData(stepXML));
    }
    return alStepData;
  }

  public String getStepArrayXML() {
    return StepArrayToXML(stepArray);
  }

  /**
   * Only the last step is skipped when it has no recipients; empty steps elsewhere are written.
   * For example, three steps with the last one empty give steps="2" and two blocks.
   */
  public static String StepArrayToXML(ArrayList alStepData) {
    int steps = 0;
    String xml = "";
    for (int n = 0; n < alStepData.size(); n++) {
      StepData stepData = (StepData) alStepData.get(n);
      if (stepData.recipients.size() == 0 && n == alStepData.size()-1) {
        break;
      }
      xml += stepData.toXML();
      steps++;
    }
    xml = "<stepArray steps=\"" + steps + "\">" + xml + "</stepArray>";
    return xml;
  }

  /**
   * Copies fields one by one; the recipient lists are the StepInfo's own list objects, not copies.
   */
  public static StepData stepInfoToStepData(StepInfo stepInfo) {
    if (stepInfo == null) {
      return null;
    }
    StepData stepData = new StepData();
    stepData.step = stepInfo.step;
    stepData.action = stepInfo.action;
    stepData.shareReview = stepInfo.shareReview;
    stepData.type = stepInfo.type;
    stepData.replyRate = stepInfo.replyRate;
    stepData.recipients = stepInfo.recipients;
    stepData.recipientNames = stepInfo.recipientNames;
    stepData.byDate = stepInfo.byDate;
    stepData.escalationAction = stepInfo.escalationAction;
    stepData.notifyOverdue = stepInfo.notifyOverdue;
    stepData.notifyCompletion = stepInfo.notifyCompletion;
    stepData.notifyReply = stepInfo.notifyReply;
    return stepData;
  }

  /**
   * A null StepInfo becomes a null element, keeping positions.
   */
  public static ArrayList stepInfosToStepArray(ArrayList alStepInfo) {
    ArrayList alStepData = new ArrayList();
    for (Iterator iter = alStepInfo.iterator(); iter.hasNext();) {
      StepInfo stepInfo = (StepInfo) iter.next();
      alStepData.add(stepInfoToStepData(stepInfo));
    }
    return alStepData;
  }

  public static String stepInfosToXML(ArrayList alStepInfo) {
    ArrayList alStepData = stepInfosToStepArray(alStepInfo);
    return StepArrayToXML(alStepData);
  }

  /**
   * checkActiveUser(ArrayList al)
   * @param alUsers user and group handles; group members are checked too
   * @return true:when there is an active user among them.
   */
  public boolean checkActiveUser(ArrayList alUsers) {
    ArrayList alRecipients = new ArrayList();

    for (int i = 0; i < alUsers.size(); i++){
      String handle = (String)alUsers.get(i);
      alRecipients.add(handle);
    }

    for (int i = 0; i < alRecipients.size(); i++) {
      try {
        String handle = (String) alRecipients.get(i);
        if (handle.startsWith("Group-")) {
          DSGroup dsg = (DSGroup) dsSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
          DSObjectIterator itMembers = dsg.getMembers(DSSelectSet.NO_PROPERTIES);
          while (itMembers.hasNext()) {
            DSPrincipal dsp = (DSPrincipal)itMembers.next();
            handle = dsp.getHandle().toString();
            alRecipients.add(handle);
          }
          continue;
        }
        DSUser dsu = (DSUser) dsSession.getObject(
            new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
        if (dsu.getIsActive())
          return true;
      }
      catch (Exception ex) {
        System.out.println("##WizardBean checkActiveUser :" + ex);
      }
    }
    return false;
  }

  /**
   * Wraps one user or group handle in a list for the list version.
   */
  public boolean checkActiveUser(String handle){
    ArrayList list = new ArrayList();
    list.add(handle);
    return checkActiveUser(list);
  }
}
