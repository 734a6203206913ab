/*
 * Keeps the state of a multi-page routing wizard between HTTP requests: the routed document
 * handles, the owner, the subject and body, and an ordered list of StepData steps. Each request
 * enters through setCmd_fromPage. It first applies the posted command, which can move between
 * steps, add or remove steps, load, save or delete a template, or submit. It then stores the
 * fields of the page named by fromPage into the current step, and on Done it may append an owner
 * step. createWorkflow passes the whole bean to RoutingStep.loadWizardBean and then tags each
 * document's version with the new workflow ID. checkACL and getUserGroupList read the same steps
 * and recipients to find missing ACL entries and to list candidate recipients for the recipients
 * page.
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
 * Holds mutable wizard state with no synchronization; setCmd_fromPage writes most fields, and the
 * per-step getters read them through getStep.
 */
public class WizardBean
{

    /**
     * One-based position in stepArray of the step being edited, and the value setCmd_fromPage
     * returns; Next and Back move it without range checks, and getStep returns null for an
     * out-of-range value, so the per-step setters then do nothing.
     */
    int      curStep              = 1;

    /**
     * Number of the wizard page that posted the current request, 0 on first entry; a missing or
     * non-numeric "fromPage" leaves the previous value in place.
     */
    int      fromPage             = 0;

    /**
     * Set in the finally block of setCmd_fromPage to the last command ("" for null) and compared
     * only by Load_Template, so a second consecutive Load_Template request does not append the
     * template's steps again.
     */
    String   previousCmd          = "";

    /*
     * cmd can be: Add_Step, (Edit_1, Remove_2), Next, Back, Done, Search
     */
    String   cmd                  = "";

    /* field to indicate that a workflow has been created */
    boolean  afterSubmit          = false;

    /* workflow owner username handle and display name */
    String   owner                = "owner";

    /**
     * Set from the user name by setOwner, or by Load_Template from the template's "OwnerName"
     * attribute, falling back to the owner handle, or to the literal "null" when owner is null
     * too.
     */
    String   ownerName            = "ownerName";

    /* user's routing subject */
    String   subject              = "";

    /* user's routing body */
    String   body                 = "";

    /* user's routed documents */
    ArrayList documents = new ArrayList();

    /* user selected routing steps, an array of stepData */
    ArrayList stepArray           = new ArrayList();

    /* HttpServletRequest for this bean */
    HttpServletRequest request = null;

    /* DSSession for this bean */
    DSSession  dsSession            = null;

    /*
     * templateName on a save request, specified by user to save current
     * workflow template as.
     */
    String     templateName         = null;

    /*
     * The type of the template, either private or not.
     */
    boolean    privateTemplate      = true;

    /*
     * useTemplate on a select request, specified by user to load the workflow
     * template instance with the given ID.
     */
    String     useTemplate          = null;

    /**
     * Result of the last createWorkflow call, read by getCreatedWorkflowID and used to tag
     * document versions; null until Submit or Save_Template builds one.
     */
    DSWorkflow workflow           = null;

    /*
     * ACL change policy, as reported by DSRouting.
     */
    String     changeACLBasedOn     = DSRouting.getChangeACLBasedOn();

    /**
     * ID of the workflow that RoutingUtil.addDraftDocumentForUser returns while draft documents
     * are added, with 0 meaning none; Submit removes it and a null command resets it.
     */
    int     draftDocWorkflow     = 0;

    /**
     * Last value of the page-1 checkbox; the Done handling reads it to decide whether to append an
     * owner step after the current step.
     */
    boolean    lastReviewerEnabled  = false;

    /**
     * ANDed over every checked ACL in checkACL, so once false it stays false until a null command
     * resets it; checkACL itself never sets it back to true.
     */
    boolean    canOwnerManageAllDoc = true;

    /**
     * Filled by checkACL with the handle of each lacking ACL object mapped to its DSAclEntry
     * array; null before the first checkACL, so getAdditionalACL throws NullPointerException if
     * called earlier.
     */
    HashMap     mapACLEntries        = null;

    /**
     * The ACL objects that checkACL found lacking entries, in the order they were found; their
     * handles are the keys of mapACLEntries.
     */
    public ArrayList dsAcls           = null;

    /**
     * "Search", "ShowAll" or "ShowFavorites", set from the recipients page; getUserGroupList
     * returns an empty list for any other value.
     */
    public String    SearchCmd        = "Search";

    /**
     * getUserGroupList lists only users for "User" and only groups for "Group", and both for any
     * other value, because it tests !equals("Group") and !equals("User") separately.
     */
    public String UserOrGroup = "User";

    /**
     * Raw search text from the recipients page; getUserGroupList rewrites this field in place into
     * a lowercase regex, so after a listing it holds the converted pattern.
     */
    public String SearchBy = "";




    public int getFromPage()
    {
        return fromPage;
    }


    public String getCommand()
    {
        return cmd;
    }

    /**
     * setCmd_fromPage replaces this value with the request's "DSSession" attribute on every call,
     * so this setter only matters for calls made outside that path.
     */
    public void setDSSession(DSSession dsSession)
    {
        this.dsSession = dsSession;
    }


    /**
     * Returns 0 both when nothing has been created and when reading the ID throws, so a caller
     * cannot tell the two cases apart.
     */
    public int getCreatedWorkflowID()
    {
        if (workflow == null) {
            return 0;
        }
        else {
            try {
                return workflow.getDSWorkflowID().getValue();
            }
            catch (Exception e) {
                return 0;
            }
        }
    }


    /**
     * Stores the handle string, which every later lookup of the owner parses back into a DSHandle;
     * a null user throws NullPointerException before either field changes.
     */
    public void setOwner(DSUser user)
        throws Exception
    {

        owner = user.getHandle().toString();
        ownerName = user.getUserName();
    }


    public String getOwner()
    {
        return owner;
    }


    public String getOwnerName()
    {
        return ownerName;
    }


    public void setRoutingSubject(String subject)
    {
        this.subject = subject;
    }


    public String getRoutingSubject()
    {
        return subject;
    }


    public void setRoutingBody(String body)
    {
        this.body = body;
    }


    public String getRoutingBody()
    {
        return body;
    }


    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show in the
     * bean; curStep is not adjusted.
     */
    public void setStepArray(ArrayList stepArray)
    {
        this.stepArray = stepArray;
    }


    /**
     * A null string or one shorter than 10 characters parses to an empty list, which leaves
     * curStep pointing past the end.
     */
    public void setStepArray(String StepArrayXML)
    {
        setStepArray(XMLToStepArray(StepArrayXML));
    }


    /**
     * Handles one request in three phases: apply cmd, store the posted page fields for the step
     * that is current after the command, then on Done add a last-reviewer step. The command runs
     * first, so for example Edit_2 posted from page 1 writes that page's fields into step 2.
     * Returns curStep. A DSException is logged and rethrown, other exceptions pass through
     * unlogged, and previousCmd is updated either way.
     */
    public int setCmd_fromPage(HttpServletRequest request)
        throws Exception
    {

        this.request = request;
        // Every repository lookup in this bean uses this session, so it is refreshed from the
        // request on each call.
        dsSession = (DSSession) request.getAttribute("DSSession");
        cmd = request.getParameter("cmd");
        String sFromPage = request.getParameter("fromPage");

        System.out.println("##WizardBean.setCmd_fromPage(" + cmd + ", " + sFromPage + ")");
        System.out.println("##WizardBean.setCmd_fromPage previous cmd: " + previousCmd);
        try {
            try {
                // The empty catch keeps the previous fromPage when the parameter is missing or
                // non-numeric.
                fromPage = Integer.parseInt(sFromPage);
            }
            catch (Exception e) {
            }
            /*
             * Documents may be passed back from a wizard page; they replace
             * the current document array.
             */
            if (fromPage != 0) {
                String docs = request.getParameter("docs");

                // Only a "docs" value longer than 5 characters replaces the document list; null or
                // short values such as "" leave it as it is.
                if (docs != null && docs.length() > 5) {
                    setDocuments(docs);
                }
            }
            // A request without cmd starts a new wizard, clearing documents, steps and ACL
            // results; addStep on the emptied list creates step 1, and fromPage 0 below then sets
            // the owner and the documents.
            if (cmd == null) {
                /*
                 * Reset everything to initiate a new workflow request.
                 */
                afterSubmit = false;
                documents = new ArrayList();
                stepArray = new ArrayList();
                // addStep sets curStep itself and returns it, so this assignment only repeats that
                // value, here 1.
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
                // Next changes the step only when posted from page 4; from pages 1 to 3 curStep
                // stays, and the page data below is saved into it.
                if (fromPage == 4) {
                    curStep++;
                }
            }
            else if (cmd.equals("Back")) {
                // Back goes to the previous step only from page 1; on step 1 this makes curStep 0,
                // which getStep treats as absent.
                if (fromPage == 1) {
                    curStep--;
                }
            }
            else if (cmd.equals("Done")) {
                /* handled after the page data has been stored */
            }
            else if (cmd.equals("Add_Step")) {
                // Appends an empty step and makes it current; its page data is stored below under
                // the new number.
                curStep = addStep();
            }
            else if (cmd.startsWith("Edit")) {
                // "Edit_3" yields step 3 from the text after the first underscore; a non-numeric
                // suffix throws NumberFormatException out of this method.
                curStep = Integer.parseInt(cmd.substring(cmd.indexOf('_') + 1));
            }
            else if (cmd.startsWith("Remove") && !cmd.equals("RemoveDocument")) {
                // Refuses to remove the only step, so the list never becomes empty through this
                // command; "RemoveDocument" is excluded above because it also starts with
                // "Remove".
                if (stepArray.size() > 1) {
                    curStep = removeStep(Integer.parseInt(cmd.substring(cmd.indexOf('_') + 1)));
                }
            }
            else if (cmd.equals("Submit")) {
                // afterSubmit is set only after createWorkflow, so a repeated Submit skips
                // building the workflow but still tags the versions of the current documents with
                // the stored workflow's ID.
                createWorkflow(true);
                afterSubmit = true;
                /*
                 * The workflow that tracked draft documents is no longer
                 * needed once the real workflow has been created.
                 */
                if (draftDocWorkflow > 0) {
                    try {
                        // A failed removal is only logged and draftDocWorkflow keeps its ID.
                        DSRouting.dswfm.removeWorkflow(new DSWorkflowID(draftDocWorkflow));
                        System.out.println("##WizardBean removed draftDocWorkflow " +
                                           draftDocWorkflow);
                        draftDocWorkflow = 0;
                    }
                    catch (Exception e) {
                        System.out.println("##WizardBean remove draftDocWorkflow " + draftDocWorkflow +
                                           ": " + e);
                    }
                }
            }
            else if (cmd.equals("Save_Template")) {
                templateName = request.getParameter("saveAs");
                // privateTemplate is true only when "asPrivate" is exactly "true".
                privateTemplate = request.getParameter("asPrivate").equals("true");
                try {
                    // The owner is reset to the login user before saving; a missing or non-numeric
                    // "wfID_overwrite" throws inside this try, is logged, and skips the removal,
                    // but the template is still saved below.
                    setOwner( (DSUser) dsSession.getLoginPrincipal());

                    // Check if we are over writing a private copy
                    // of the template that was previouly used
                    // we need to delete the template that was used
                    // if we are not saving as a new template.
                    int wfID_Overwrite = Integer.parseInt(request.getParameter("wfID_overwrite"));
                    // A positive ID names an earlier template that is removed before the new one
                    // is created; if removal throws, the new template is still saved.
                    if (wfID_Overwrite > 0) {
                        DSRouting dsr = new DSRouting();
                        dsr.removeWorkflow(wfID_Overwrite);
                    }
                }
                catch (Exception e) {
                    System.out.println("##WizardBean Save_Template " + e.getMessage());
                }
                // storePath false always rebuilds through loadWizardBean, whatever afterSubmit
                // says.
                createWorkflow(false);
            }
            else if (cmd.equals("Load_Template")) {
                // Skips the load when the previous request was also Load_Template, so the same
                // template is not applied twice.
                if (!cmd.equals(previousCmd)) {
                    System.out.println("WizardBean Load Template: "
                                       + "was clicked with stepArray size " + stepArray.size()
                                       + " and useTemplate " + request.getParameter("useTemplate"));
                    try {
                        useTemplate = request.getParameter("useTemplate");
                        // This local variable shadows the workflow field, so loading a template
                        // never changes getCreatedWorkflowID; a non-numeric useTemplate throws
                        // here and the load is only logged.
                        DSWorkflow workflow = DSRouting.dswfm.getWorkflow(new DSWorkflowID(Integer.parseInt(useTemplate)));

                        // With more than one step already present the template's steps are
                        // appended; otherwise the template's subject, owner name, body and steps
                        // replace the current ones.
                        if (stepArray.size() > 1) { // append template steps
                            StepData stepData = null;
                            // Steps come from the "StepXML" attribute when present, otherwise from
                            // the "StepInfoArray" list of StepInfo objects, whose converted XML is
                            // then set back on the workflow as "StepXML".
                            String StepXML = (String) workflow.getAttribute("StepXML");
                            ArrayList stepInfos = null;
                            if (StepXML != null) {
                                stepInfos = XMLToStepArray(StepXML);
                            }
                            else {
                                stepInfos = stepInfosToStepArray( (ArrayList)
                                    workflow.getAttribute("StepInfoArray"));
                                workflow.setAttribute("StepXML", StepArrayToXML(stepInfos));
                            }
                            if (stepInfos != null) {
                                // check for an existing last step
                                // that has no recipients and remove it.
                                StepData tempstep = (StepData) stepArray.get(stepArray.size() - 1);
                                if (tempstep.recipients.size() == 0) {
                                    stepArray.remove(stepArray.size() - 1);
                                }

                                // Renumbers the appended steps to follow on; with steps 1 and 2
                                // filled, a three-step template becomes steps 3, 4 and 5.
                                int needNumber = stepArray.size() + 1;
                                Iterator it = stepInfos.iterator();
                                while (it.hasNext()) {
                                    stepData = (StepData) it.next();
                                    stepData.step = needNumber++;
                                    stepArray.add(stepData);
                                }
                                // Any "lastReviewer" text in the XML, including
                                // "lastReviewerEnabled", sends the whole list through
                                // modifyStepXMLLastReviewer, which gives marked steps the owner as
                                // recipient.
                                if (StepXML != null && StepXML.contains("lastReviewer")) {
                                    stepArray = modifyStepXMLLastReviewer(stepArray);
                                }
                            }
                            else {
                                System.out.println("##WizardBean.Load_Template(" + useTemplate +
                                                   ") null StepInfoArray");
                            }
                        }
                        else {
                            // A missing attribute or the literal string "null" becomes an empty
                            // subject, and body is handled the same way below.
                            subject = (String) workflow.getAttribute("Subject");
                            if (subject == null || subject.equals("null")) {
                                subject = "";
                            }

                            // Falls back to the owner handle when the stored name is missing or
                            // "null"; only when owner is also null does the literal "null" remain.
                            ownerName = (String) workflow.getAttribute("OwnerName");
                            if ((ownerName == null || ownerName.equals("null")) && owner != null) {
                                ownerName = owner;
                            }
                            else if (ownerName == null) {
                                ownerName = "null";
                            }
                            body = (String) workflow.getAttribute("Body");
                            if (body == null || body.equals("null")) {
                                body = "";
                            }
                            ArrayList stepInfos = null;
                            String StepXML = (String) workflow.getAttribute("StepXML");
                            if (StepXML != null) {
                                stepInfos = XMLToStepArray(StepXML);
                            }
                            else {
                                stepInfos = stepInfosToStepArray( (ArrayList)
                                    workflow.getAttribute("StepInfoArray"));
                                workflow.setAttribute("StepXML", StepArrayToXML(stepInfos));
                            }
                            if (stepInfos != null) {
                                // The template's list replaces the steps, while curStep is left as
                                // it was and can point past the end when the template has fewer
                                // steps.
                                stepArray = stepInfos;
                                if (StepXML != null && StepXML.contains("lastReviewer")) {
                                    stepArray = modifyStepXMLLastReviewer(stepArray);
                                }
                            }
                            else {
                                System.out.println("##WizardBean.Load_Template(" + useTemplate +
                                                   ") null StepInfoArray");
                            }
                        }
                        // Runs after either branch, so recipients the session can no longer
                        // resolve are dropped from every step, not only from the loaded ones.
                        removeDeletedRecipient();
                    }
                    catch (Exception e) {
                        System.out.println("##WizardBean.Load_Template(" + useTemplate + "): " + e);
                    }
                }
            }
            else if (cmd.equals("Delete_Template")) {
                try {
                    // Deletion is keyed by the raw "useTemplate" string; failures are only logged.
                    useTemplate = request.getParameter("useTemplate");
                    DSRouting dsr = new DSRouting();
                    dsr.removeTemplate(useTemplate);
                }
                catch (Exception e) {
                    System.out.println("##WizardBean.Delete_Template(" + useTemplate + "): " + e);
                }
            }
            else if (cmd.equals("RemoveDocument")) {
            }

            /*
             * Always updates page data BEFORE advancing to next page because
             * wizard buttons check for conditions using those data.
             */
            if (fromPage == 0) { // initiate owner & documents
                // The owner is set before the documents are read because setDocuments registers
                // draft documents under the owner's handle.
                setOwner( (DSUser) dsSession.getLoginPrincipal());
                String docs = request.getParameter("documents");
                if (docs != null) {
                    setDocuments(docs);
                }
            }
            else if (fromPage == 1 && !cmd.equals("Load_Template") && !cmd.equals("Back")) {
                // Subject and body are taken only while editing step 1; on later steps the stored
                // values are kept.
                if (curStep == 1) {
                    subject = request.getParameter("subject");
                    body = request.getParameter("body");
                }
                // Checkbox fields count as checked when present at all, so absence means false.
                lastReviewerEnabled = (request.getParameter("lastReviewerEnabled") != null);

                System.out.println("lastReviewerEnabled is now " + lastReviewerEnabled);

                System.out.println("allowRecipientMakeChanges is now " +
                                   request.getParameter("allowRecipientMakeChanges"));
                // The order field's name is built from the action, so routingAction "Review" reads
                // "ReviewOrder"; setActionOrder appends "Ordered" for that value and stores any
                // other non-null value as the reply rate.
                String actionName = request.getParameter("routingAction");
                setActionOrder(curStep, actionName, (request.getParameter("shareReview") != null),
                               lastReviewerEnabled,
                               (request.getParameter("allowRecipientMakeChanges") != null),
                               (request.getParameter("makeRoutedVersionPreferredWhenApproved") != null),
                               request.getParameter(actionName + "Order"));
            }
            else if (fromPage == 2) { // from recipients page
                // Back discards the recipients posted from this page; any other command stores
                // them, expanding the group named in "groupToExpand" into its members.
                if (!cmd.equals("Back")) {
                    setRecipients(curStep, request.getParameter("recipients"),
                                  request.getParameter("recipientNames"),
                                  request.getParameter("groupToExpand"));
                }

                // Search keeps the typed text, while ShowAll and ShowFavorites clear it; SearchCmd
                // keeps its last value for every other command.
                if (cmd.equals("Search")) {
                    SearchCmd = "Search";
                    UserOrGroup = request.getParameter("UserOrGroup");
                    SearchBy = request.getParameter("SearchBy");
                }
                else if (cmd.equals("ShowAll")){
                    SearchCmd = "ShowAll";
                    UserOrGroup = request.getParameter("UserOrGroup");
                    SearchBy = "";
                }
                else if (cmd.equals("ShowFavorites")){
                    SearchCmd = "ShowFavorites";
                    UserOrGroup = request.getParameter("UserOrGroup");
                    SearchBy = "";
                }
                else {
                    // Any other command resets the listing to users with no filter.
                    UserOrGroup = "User";
                    SearchBy = "";
                }

            }
            else if (fromPage == 3) { // from escalation page
                Date dDate = null;
                Integer iDays = null;
                // Without "hasByDate" both dDate and iDays stay null, so setEscalation clears the
                // step's deadline.
                if (request.getParameter("hasByDate") != null) {
                    String isReal = request.getParameter("isReal");
                    if (isReal != null && isReal.equals("true")) {
                        String sDate = request.getParameter("byDate");
                        try {
                            // use the date format from the page if any
                            RoutingUtil.customDateFormat = request.getParameter("dateFormat");
                            dDate = RoutingUtil.parseDate(sDate, request.getLocale());
                        }
                        catch (ParseException e) {
                            System.out.println("##WizardBean.parseDate(" + sDate + "): " + e);
                        }
                    }
                    else {
                        String sDays;
                        sDays = request.getParameter("RelativeList");
                        // RelativeList wins unless it is missing or "none", in which case
                        // CustomDays is used.
                        if (sDays == null || sDays.equals("none")) {
                            sDays = request.getParameter("CustomDays");
                        }
                        try {
                            // "7" gives 7; null or non-numeric text throws NumberFormatException,
                            // which is logged and leaves iDays null.
                            iDays = new Integer(sDays);
                        }
                        catch (Exception e) {
                            System.out.println("##WizardBean parse byDays " + sDays + ": " + e);
                        }
                    }
                }
                // Runs even when parsing failed, so a bad date or day count is stored as null
                // rather than keeping the old value.
                setEscalation(curStep, dDate, iDays, request.getParameter("escalationAction"),
                              request.getParameter("notifyOverdue") != null,
                              request.getParameter("notifyCompletion") != null,
                              request.getParameter("notifyReply") != null);
            }

            if (cmd != null && cmd.equals("Done")) {
                /*
                 * Add an additional step automatically after the review step
                 * if "last reviewer" is checked. This additional step makes
                 * the document owner the reviewer.
                 */
                System.out.println("WizardBean: Done was clicked and "
                                   + "lastReviewerEnabled is " + lastReviewerEnabled
                                   + ". From page is " + fromPage
                                   + ". and curStep is " + curStep);
                // The owner step is added only when the current step is the last one; if a step
                // already follows, nothing is appended.
                if (lastReviewerEnabled) {
                    // getStep returns null for curStep + 1 past the end, which is what
                    // nextStepExists tests.
                    boolean nextStepExists = (getStep(curStep + 1) != null);
                    System.out.println("WizardBean: nextStepExists already ? " + nextStepExists);
                    if (!nextStepExists) {
                        int prevStep = curStep;
                        // Example: step 2 of 2 is a Review step with the flag set, so step 3 is
                        // appended and curStep becomes 3; if addLastReviewerStep declines, curStep
                        // is unchanged and setLastReviewerStep then does nothing.
                        curStep = addLastReviewerStep();
                        setLastReviewerStep(prevStep, curStep);
                    }
                }
            }
        }
        catch (DSException e) {
            // Only DSException is logged here before being rethrown; it still reaches the finally
            // block.
            System.out.println("##WizardBean.setCmd_fromPage(" + cmd + ", " + sFromPage + "): ErrorCode " +
                               e.getErrorCode() +
                               ", " + e.getMessage());
            throw e;
        }
        finally {
            // Runs on success and failure alike, so a failed Load_Template still blocks an
            // immediate repeat.
            previousCmd = cmd == null ? "" : cmd;
        }
        return curStep;
    }


    public int getSteps()
    {
        return stepArray.size();
    }


    /**
     * Steps are numbered from 1; step 0 or any number above the size returns null, which every
     * per-step getter and setter treats as "do nothing".
     */
    public StepData getStep(int step)
    {
        if (step < 1 || step > stepArray.size()) {
            return null;
        }
        return (StepData) stepArray.get(step - 1);
    }


    /**
     * The new step's number is the list size after adding, so with two steps it becomes step 3 and
     * also the current step.
     */
    public int addStep()
    {
        StepData stepData = new StepData();
        stepArray.add(stepData);
        curStep = stepArray.size();
        stepData.step = curStep;
        System.out.println("##WizardBean.addStep(): " + stepData);
        return curStep;
    }


    /**
     * Appends only when the current step exists, its action starts with "Review" and its
     * lastReviewerEnabled flag is set; otherwise curStep is returned unchanged.
     */
    public int addLastReviewerStep()
    {
        System.out.println("##WizardBean.addLastReviewerStep(): size " + stepArray.size());
        StepData stepData = getStep(curStep);
        // A null action on the current step throws NullPointerException here.
        if (stepData != null && stepData.action.startsWith("Review") && stepData.lastReviewerEnabled) {
            stepData = new StepData();
            stepArray.add(stepData);
            curStep = stepArray.size();
            stepData.step = curStep;
            System.out.println("##WizardBean.addLastReviewerStep(): " +
                               stepData +
                               " and curStep now is " + curStep + " and size is " + stepArray.size());
        }
        return curStep;
    }


    /*
     * Fills the last-reviewer step from the previous review step, with the
     * owner as its only recipient.
     */
    public void setLastReviewerStep(int prevStep, int iStep)
    {
        System.out.println("##WizardBean.setLastReviewerStep():" +
                           "start...iStep is " +
                           iStep + " owner " + owner);
        StepData stepData = getStep(iStep);
        StepData prevStepData = getStep(prevStep);
        // Either step missing means no change, which also covers the case where the caller passes
        // the same step twice.
        if (stepData == null || prevStepData == null) {
            return;
        }
		try {
            // Only a previous step that is a Review with the flag set is copied; the owner's name
            // lookup below can throw, and then the new step stays empty.
            if (prevStepData.action.startsWith("Review") && prevStepData.lastReviewerEnabled) {
                System.out.println("##WizardBean.setLastReviewerStep():" +
                                   "setting step data ...");
                ArrayList lOwner = new ArrayList();
                lOwner.add(owner);
                ArrayList lOwnerName = new ArrayList();
                // getFullName falls back to the handle string, but dsSession.getObject itself can
                // throw, which is caught below.
                lOwnerName.add(getFullName(dsSession.getObject(new DSHandle(owner))));

                stepData.action = prevStepData.action;
                // The owner step always shares the review, whatever the previous step chose, and
                // gets lastReviewer set from the previous step's enabled flag.
                stepData.shareReview = true;
                stepData.lastReviewer = prevStepData.lastReviewerEnabled;
                stepData.type = prevStepData.type;
                stepData.replyRate = prevStepData.replyRate;
                stepData.recipients = lOwner;
                stepData.recipientNames = lOwnerName;
                stepData.byDate = prevStepData.byDate;
                stepData.byDays = prevStepData.byDays;
                stepData.escalationAction = prevStepData.escalationAction;
				stepData.notifyOverdue = prevStepData.notifyOverdue;
                stepData.notifyCompletion = prevStepData.notifyCompletion;
                stepData.notifyReply = prevStepData.notifyReply;

                lastReviewerEnabled = stepData.lastReviewerEnabled;
            }
        }
        catch ( Exception e ) {
	    System.out.println("##WizardBean addLastReviewerStep: " +
			       "Exception setting step for owner " + e);
	}
    }


    /**
     * Out-of-range numbers leave everything unchanged and return curStep.
     */
    public int removeStep(int step)
    {
        if (step < 1 || step > stepArray.size()) {
            return curStep;
        }
        // Steps after the removed one are shifted down and renumbered, keeping each step field
        // equal to its position plus one.
        stepArray.remove(step - 1);
        for (int i = step - 1; i < stepArray.size(); i++) {
            ( (StepData) stepArray.get(i)).step--;
        }
        // Example: four steps with curStep 3; removing step 2 makes curStep 2, which is still the
        // same step; removing step 4 leaves it at 3; removing step 1 with curStep 1 keeps 1, now
        // the former step 2.
        if (curStep >= step && curStep > 1) {
            curStep--;
        }
        return curStep;
    }


    public ArrayList getDocuments()
    {
        return documents;
    }


    /**
     * Only handles that resolve to versions are compared with their document's preferred version;
     * document handles are skipped, and the method returns false at the first mismatch.
     */
    public boolean checkAllDocumentsArePreferredVersion()
    {
        boolean flag = true;
        Iterator it = documents.iterator();
        try {
            while (it.hasNext()) {
                String handle = (String) it.next();
                DSObject docObj = dsSession.getObject(new DSHandle(handle),
                                                      DSSelectSet.NO_PROPERTIES);
                DSVersion version = null;
                if (docObj instanceof DSVersion) {
                    version = (DSVersion) docObj;
                    DSDocument doc = version.getDocument(DSSelectSet.NO_PROPERTIES);
                    if (doc != null) {
                      // Versions are compared by their toString text, not by identity.
                      flag = (docObj.toString().equals(doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES).toString()));
                      if (!flag) {
                        return flag;
                      }
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("WizardBean.checkAllDocumentsArePreferredVersion(): Met with Exception  " +
                               e);
        }

        // If a lookup throws before any mismatch is found, the result is still true.
        return flag;
    }


    /**
     * Joins handles with '&', so ["a", "b"] gives "a&b" and an empty list gives "".
     */
    public String getDocumentsString()
    {
        Iterator it = documents.iterator();
        String docString = "";
        while (it.hasNext()) {
            docString += it.next() + "&";
        }
        // Drops only the trailing '&' added after the last handle.
        return docString.length() == 0 ? docString : docString.substring(0, docString.length() - 1);
    }


    /**
     * Replaces the whole list; null leaves it unchanged. The separator is '|' when the text
     * contains one, otherwise '&'. "File-7|Document-7" yields the single entry "Document-7",
     * because File handles are rewritten and duplicates skipped. After parsing,
     * promoteRoutedDocuments may replace version handles in the list.
     */
    public void setDocuments(String ds)
    {
        if (ds == null) {
            return;
        }
        documents = new ArrayList();
        StringTokenizer st;
        // A string containing both separators is split only on '|', so "a&b|c" gives "a&b" and
        // "c".
        if (ds.indexOf("|") > -1) {
            st = new StringTokenizer(ds, "|");
        }
        else {
            st = new StringTokenizer(ds, "&");
        }
        int pos = 0;
        while (st.hasMoreTokens()) {
            String docHandle = st.nextToken();
            // "File-" handles are stored as "Document-" handles with the same suffix, so both
            // forms count as duplicates of each other.
            if (docHandle != null && docHandle.startsWith("File-")) {
                docHandle = "Document-" + docHandle.substring(5);
            }
            // Only handles new to this list are checked for draft status, so a repeated handle is
            // registered at most once per call.
            if (!documents.contains(docHandle)) {
                documents.add(docHandle);
                
        	/* keep track of draft documents for the owner */
        	try {
        	    // Draft documents are recorded under the current owner, and the returned workflow
        	    // ID is passed back in so later drafts are added to the same workflow; lookup
        	    // failures are only logged.
        	    DSObject obj = dsSession.getObject(new DSHandle(docHandle), new DSSelectSet("title"));
        	    if (obj instanceof DSDocument && ((DSDocument) obj).isDraft()) {
        		draftDocWorkflow = RoutingUtil.addDraftDocumentForUser(owner, docHandle,
        			obj.getTitle(), draftDocWorkflow);
        		System.out.println("##WizardBean addDraftDocumentForUser returned " +
        			draftDocWorkflow);
        	    }
        	}
        	catch (Exception e) {
        	    System.out.println("##WizardBean addDraftDocumentForUser: " + e);
        	}
            }
            pos++;
        }
        // Promote any simple docs added as attachments to versions so routing can function properly.
        promoteRoutedDocuments();
    }


    /**
     * Throws DSException for null or for handles that start with neither "Document-" nor "File-";
     * unlike setDocuments it does no draft tracking.
     */
    public void addDocument(String docHandle)
        throws Exception
    {
        // A File handle is checked before it is rewritten, so it passes this test.
        if (docHandle == null ||
            !(docHandle.startsWith("Document-") || docHandle.startsWith("File-"))) {
            throw new DSException("Invalid document handle " + docHandle + "!");
        }
        if (docHandle.startsWith("File-")) {
            docHandle = "Document-" + docHandle.substring(5);
        }
        if (documents == null) {
            documents = new ArrayList();
        }
        if (!documents.contains(docHandle)) {
            documents.add(docHandle);
        }
        // Promote any simple docs added as attachments to versions so routing can function properly.
        promoteRoutedDocuments();
    }


    /**
     * Turns simple documents into versioned ones so each routed item has a version. Objects are
     * read with the admin session but tested and versioned with the user session. Returns true if
     * at least one was versioned, and errors are logged per document without stopping the loop.
     */
    public boolean promoteRoutedDocuments()
    {
	// Check to see if simple docs have been passed in for routing.
	// If this is true we need to versionnify them since routing only works with versions.
	boolean result = false;
 	if (documents == null) {
	    return result;
	}

	for (int i=0; i<documents.size(); i++) {
	    String docHandle = (String) documents.get(i);
	    try {
		// Uses DSRouting.mAdminSession, so lookups here do not depend on the user's own read
		// access.
		DSObject docObj = DSRouting.mAdminSession.getObject(
		    new DSHandle(docHandle),  DSSelectSet.NO_PROPERTIES);
		DSDocument doc = null;
		DSVersion version = null;
		if (docObj instanceof DSDocument) {
		    doc = (DSDocument) docObj;
		    // A document handle stays in the list as it is; only the document is versioned, and
		    // the fetched preferred version is discarded.
		    if(dsSession.isSimpleDoc(doc.getHandle())){
			((DSSessionImpl) dsSession).versionify(doc.getHandle());
			doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
			result = true;
		    }
		}
		else if (docObj instanceof DSVersion) {
		    version = (DSVersion) docObj;
		    doc = version.getDocument(DSSelectSet.NO_PROPERTIES);
		    if(dsSession.isSimpleDoc(doc.getHandle())) {
			((DSSessionImpl) dsSession).versionify(doc.getHandle());
			version = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
			result = true;
			// A version handle is replaced in place by the handle of the document's new preferred
			// version; set keeps the list size, so the loop index stays valid.
			documents.set(i, version.getHandle().toString());
			System.out.println("promoteRoutedDocuments() old doc = " + docHandle +
			    ", new doc = " + (String) documents.get(i));
		    }
		}
	    }
	    catch (Exception e) {
		System.out.println("promoteRoutedDocuments() for " + docHandle + ": " + e);
	    }
	}
	return result;
    }


    /**
     * Matches the exact stored string, so a "File-" handle must be passed in its rewritten
     * "Document-" form to be removed.
     */
    public void removeDocument(String docHandle)
    {
        if (docHandle == null) {
            return;
        }
        // ArrayList.remove(Object) drops only the first equal entry, and setDocuments keeps
        // entries unique.
        if (documents.contains(docHandle)) {
            documents.remove(docHandle);
        }
    }


    public String getActionOrder(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.getActionOrder();
    }


    public void setActionOrder(int step, String actionName, boolean shareReview, String replyRate)
    {
        setActionOrder(step, actionName, shareReview, false, false, false, replyRate);
    }


    /**
     * Sets the step's action and derives its type from the action's prefix. For example "Review"
     * with replyRate "Ordered" becomes "ReviewOrdered". Any other non-null replyRate is stored
     * while the action stays plain, and null keeps the old reply rate. Only the flags of the
     * matching type are updated; flags of other types keep their earlier values.
     */
    public void setActionOrder(int step, String actionName, boolean shareReview,
                               boolean lastReviewerEnabled,
                               boolean allowRecipientMakeChanges,
                               boolean makeRoutedVersionPreferredWhenApproved, String replyRate)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return;
        }
        stepData.action = actionName;
        // replyRate "Ordered" changes the action text instead of the reply rate, so prefix checks
        // below and elsewhere still see the base action.
        if (replyRate != null) {
            if (replyRate.equals("Ordered")) {
                stepData.action += "Ordered";
            }
            else {
                stepData.replyRate = replyRate;
            }
        }
        // The type comes from the action prefix: "Approv", "Review" and "Acknowledge" map to their
        // types, and anything else becomes "Information".
        if (stepData.action.startsWith("Approv")) {
            stepData.type = "Approval";
            stepData.allowRecipientMakeChanges = allowRecipientMakeChanges;
            stepData.makeRoutedVersionPreferredWhenApproved = makeRoutedVersionPreferredWhenApproved;
            System.out.println("WizardBean:setActionOrder(): " +
                               "Setting for approval task " + "--> allowRecipientMakeChanges " +
                               allowRecipientMakeChanges + " and " +
                               " stepData.originalRoutedDocumentsPreferred " + stepData.originalRoutedDocumentsPreferred);
        }
        else if (stepData.action.startsWith("Review")) {
            stepData.type = "Review";
            stepData.shareReview = shareReview;
            stepData.lastReviewerEnabled = lastReviewerEnabled;
            System.out.println("WizardBean:setActionOrder(): " +
                               "Setting for review task " +
                               "--> " + " allowRecipientMakeChanges " + allowRecipientMakeChanges +
                               " and " + " stepData.originalRoutedDocumentsPreferred " + stepData.originalRoutedDocumentsPreferred);
        }
        else if (stepData.action.startsWith("Acknowledge")) {
            stepData.type = "Acknowledge";
        }
        else {
            stepData.type = "Information";
        }
        System.out.println("WizardBean:setActionOrder(): " + "stepdata at end  " + stepData.toXML());
    }


    public ArrayList getRecipients(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.recipients;
    }


    public ArrayList getRecipientNames(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.recipientNames;
    }


    public void setRecipients(int step, String rcpString, String rcpNameString)
    {
        setRecipients(step, rcpString, "", rcpNameString);
    }


    /**
     * Rebuilds the step's recipients from '&'-separated handles and names that are paired by
     * position. A handle without a matching name uses the handle as its name. The handle equal to
     * groupHandle is replaced by the group's members, and duplicates are skipped. Example: "U1&G1"
     * with groupHandle "G1" gives U1 plus each member of G1 not already listed.
     */
    public void setRecipients(int step, String rcpString, String rcpNameString, String groupHandle)
    {
        System.out.println("##WizardBean.setRecipients(" +
                           step + ", " + rcpString + ", " + rcpNameString + ", " + groupHandle +
                           ")");
        StepData stepData = getStep(step);
        if (stepData == null) {
            return;
        }

        // Both lists are replaced, so recipients not posted again are dropped, and both lists
        // always grow together, keeping names aligned with handles.
        stepData.recipients = new ArrayList();
        stepData.recipientNames = new ArrayList();
        StringTokenizer st1 = new StringTokenizer(rcpString, "&");
        // Prefixing "" turns a null name string into the token "null" instead of throwing.
        StringTokenizer st2 = new StringTokenizer("" + rcpNameString, "&");
        int pos = 0;
        while (st1.hasMoreTokens()) {
            String rcp = st1.nextToken();
            // Defaults the display name to the handle for when the name list is shorter.
            String rcpName = rcp;
            if (st2.hasMoreTokens()) {
                rcpName = st2.nextToken();
            }
            // The expanded group itself is never added as a recipient; if expansion fails, neither
            // the group nor its members are added.
            if (rcp.equals(groupHandle)) {
                try {
                    DSGroup dsg = (DSGroup) dsSession.getObject(new DSHandle(rcp),
                        DSSelectSet.NO_PROPERTIES);
                    DSObjectIterator it = dsg.getMembers(DSSelectSet.NO_PROPERTIES);
                    while (it.hasNext()) {
                        DSPrincipal dspr = (DSPrincipal) it.next();
                        String usernid = dspr.getHandle().toString();
                        String fullname = getFullName(dspr);
                        if (!stepData.recipients.contains(usernid)) {
                            stepData.recipients.add(usernid);
                            stepData.recipientNames.add(fullname);
                        }
                    }

                }
                catch (Exception e) {
                    System.out.println("##WizardBean expandGroup " + groupHandle + ":" + e);
                }
            }
            else if (!stepData.recipients.contains(rcp)) {
                // Duplicate handles are skipped together with their names, so the first name given
                // for a handle wins.
                stepData.recipients.add(rcp);
                stepData.recipientNames.add(rcpName);
            }
            pos++;
        }
    }


    /**
     * Asks RoutingUtil's utility API for the principal's full name with the session's credential
     * and returns the handle string if that throws; only getHandle can throw out of this method.
     */
    public String getFullName(DSObject p)
        throws RemoteException, DSException, IllegalAccessException
    {
        DSHandle h = p.getHandle();
        try {
            // Any failure of the name lookup is caught, so callers get a displayable string as
            // long as the handle can be read.
            return RoutingUtil.getAmberUtilAPI().getFullName(h, dsSession.getCredential());
        }
        catch (Exception e) {
            System.out.println("##WizardBean.getFullName(): " + e);
            return h.toString();
        }
    }


    /**
     * Stores the step's deadline and notification flags. A date in the past is kept in byDatePast,
     * while byDate becomes the current time rounded by RoutingUtil.roundDate. A future date, or
     * null, is stored as given. byDate and byDays are stored independently, so a caller can set
     * both.
     */
    public void setEscalation(int step, Date dDate, Integer byDays, String escalationAction,
                              boolean notifyOverdue, boolean notifyCompletion,
                              boolean notifyReply)
    {
        System.out.println("##WizardBean.setEscalation(step=" +
                           step + ", byDate=" + dDate + ", byDays=" + byDays + ", escalation=" +
                           escalationAction + ", " + notifyOverdue + ", " + notifyCompletion +
                           ", " + notifyReply + ")");
        StepData stepData = getStep(step);
        if (stepData == null) {
            return;
        }

        // Only a date strictly before now counts as past; the comparison uses the clock at the
        // time of the call.
        if (dDate != null && dDate.before(new Date())) { // By date in the past
            // Record the past date in byDatePast but switch to now for UI.
            stepData.byDatePast = dDate;
            dDate = RoutingUtil.roundDate(new Date(), false);
            System.out.println("WizardBean.setEscalation() fixed past " + stepData.byDatePast +
                               " to " + dDate);
        }
        stepData.byDate = dDate;

        stepData.byDays = byDays;
        stepData.escalationAction = escalationAction;
        stepData.notifyOverdue = notifyOverdue;
        stepData.notifyCompletion = notifyCompletion;
        stepData.notifyReply = notifyReply;
    }


    public Date getByDate(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.byDate;
    }


    public Integer getByDays(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.byDays;
    }


    public Date getOverdueDate(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.getOverdueDate();
    }


    public String getEscalationAction(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return null;
        }
        return stepData.escalationAction;
    }


    public boolean getNotifyOverdue(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return false;
        }
        return stepData.notifyOverdue;
    }


    public boolean getNotifyCompletion(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return false;
        }
        return stepData.notifyCompletion;
    }


    public boolean getNotifyReply(int step)
    {
        StepData stepData = getStep(step);
        if (stepData == null) {
            return false;
        }
        return stepData.notifyReply;
    }

    /**
     * Delete all the principals (users/groups) that don't exist in
     * the db anymore. Applicable when start from a template.
     */
    public boolean removeDeletedRecipient()
    {
        // Tries to load each recipient of each step with the bean's session. Entries whose lookup
        // fails as missing, not found or access denied are removed. Other DSExceptions keep the
        // entry. Returns true if at least one entry was removed.
        boolean foundUnknownPrincipals = false;
        for (int i = 0; i < stepArray.size(); i++) {
            StepData stepData = (StepData) stepArray.get(i);
            for (int j = 0; j < stepData.recipients.size(); j++) {
                String rcp = (String) stepData.recipients.get(j);
                try {
                    dsSession.getObject(new DSHandle(rcp), DSSelectSet.NO_PROPERTIES);
                }
                catch (DSException e) {
                    System.out.println("##WizardBean.removeDeletedRecipient(): " + e);
                    // Matches on the exception text as well as on the two error codes, so a
                    // wrapped missing-object error also counts.
                    if (e.toString().indexOf("DbNoSuchObjectException") != -1 ||
                        e.errorCode == DSException.NOT_FOUND ||
                        e.errorCode == DSException.ACCESS_DENIED) {
                        stepData.recipients.remove(j);
                        if (stepData.recipientNames.size() > stepData.recipients.size()) {
                            // The name is removed at the same index only when the name list is
                            // longer, keeping the two lists aligned even if they were already
                            // uneven.
                            stepData.recipientNames.remove(j);
                        }
                        // Stepping j back compensates for the shift after remove, so the next
                        // recipient is not skipped.
                        j--;
                        foundUnknownPrincipals = true;
                        System.out.println("##WizardBean.removeDeletedRecipient() removed deleted recipient " +
                                           rcp);
                    }
                }
            }
        }

        return foundUnknownPrincipals;
    }

 
    /**
     * Returns a list of String[] {handle, action}, the owner first.
     */
    public ArrayList getOwnerRecipients()
    {
        // Recipients are listed in step order, and a handle used in several steps appears once per
        // step. The owner's action starts as "Information" and becomes "Review" if any step that
        // has recipients is an approval or review. Example: one "ApprovalOrdered" step with two
        // recipients and allowRecipientMakeChanges gives owner "Review", then both recipients as
        // "Review".
        ArrayList al = new ArrayList();
        String ownerAction = "Information";
        for (int i = 0; i < stepArray.size(); i++) {
            StepData stepData = (StepData) stepArray.get(i);
            Iterator it = stepData.recipients.iterator();
            while (it.hasNext()) {
                /*
                 * Regards Approval with the allowRecipientMakeChanges feature
                 * as Review for the recipient.
                 */
                if (stepData.action.indexOf("Approv") == -1 ||
                    !stepData.getAllowRecipientMakeChanges()) {
                    al.add(new String[] {
                           (String) it.next(), stepData.action
                    });
                }
                else {
                    al.add(new String[] {
                           (String) it.next(), "Review"
                    });
                }
                if (stepData.action.indexOf("Approv") != -1 ||
                    stepData.action.indexOf("Review") != -1) {
                    ownerAction = "Review";
                }
            }
        }
        al.add(0, new String[] {
               owner, ownerAction
        });
        return al;
    }


    /*
     * Whether the owner has the required permission on all routed documents,
     * as found by checkACL().
     */
    public boolean getCanOwnerManageAllDoc()
    {
        return canOwnerManageAllDoc;
    }


    public DSAclEntry[] getAdditionalACL(DSHandle dsh)
    {
        return (DSAclEntry[]) mapACLEntries.get(dsh);
    }


    /*
     * Check document users' ACLs before starting a workflow. For user/group
     * without sufficient permission, collect the missing ACL entries per
     * document.
     */
    public DSAcl[] checkACL()
        throws Exception
    {
        // Both result holders are recreated first, so an earlier check's results never mix with
        // this one.
        try {
            mapACLEntries = new HashMap();
            dsAcls = new ArrayList();

            DSRouting.getWorkflowUpdateACL();

            /* Collect each routed document and its version. */
            ArrayList dsobjs = new ArrayList();
            // dsobjs and dsvs are parallel lists: each document adds its document with its
            // version, and a draft version adds a second pair of the version with itself, so both
            // are walked in step below.
            ArrayList dsvs = new ArrayList();
            for (Iterator it = documents.iterator(); it.hasNext(); ) {
                String docHandleStr = (String) it.next();
                DSObject docObj = DSRouting.mAdminSession.getObject(new DSHandle(docHandleStr),
                    DSSelectSet.NO_PROPERTIES);
                DSDocument doc = null;
                DSVersion ver = null;
                if (docObj instanceof DSDocument) {
                    doc = (DSDocument) docObj;
                    ver = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                }
                else if (docObj instanceof DSVersion) {
                    ver = (DSVersion) docObj;
                    doc = ver.getDocument(DSSelectSet.NO_PROPERTIES);
                }
                // These objects are later cast to DSAcl, so every routed object must also be a
                // DSAcl or the cast throws.
                dsobjs.add(doc);
                dsvs.add(ver);
                // The draft test reads the version found above, either the preferred one or the
                // one named in the list.
                if (ver.isDraft()) {
                    /* A draft version's own ACL is checked as well */
                    dsobjs.add(ver);
                    dsvs.add(ver);
                }
            }
            // This local shadows the owner field, which holds the handle string parsed here.
            DSUser owner = (DSUser) dsSession.getObject(new DSHandle(this.owner),
                DSSelectSet.NO_PROPERTIES);
            // Both iterators advance together once per loop pass, so each ACL is checked alongside
            // the version in its pair.
            Iterator itObj = dsobjs.iterator();
            Iterator itVer = dsvs.iterator();

            /*
             * Check affected documents' ACLs for entries that are not adequate.
             */
            boolean threePermMode =
                ( (Boolean) dsSession.getServerProperty("threePermissionMode")).
                booleanValue();
            // Each pass checks the owner's ACL rights on one object, then works out the bits each
            // recipient lacks on that object and its version, recording missing entries against
            // the object's handle.
            while (itObj.hasNext()) {
                DSAcl acl = (DSAcl) itObj.next();
                DSAcl verACL = (DSAcl) itVer.next();

                // The version's entries are used for the read checks, while the reviewer write
                // checks below use only the document's entries.
                DSAclEntry[] entries = acl.getAclEntries();
                DSAclEntry[] verEntries = verACL.getAclEntries();
                // The owner must hold all bits of mask 1 on every checked object, either directly
                // or through a group; once one object fails, the rest are still checked for
                // recipients.
                canOwnerManageAllDoc = canOwnerManageAllDoc &&
                    checkPermissionsByHand(owner, 1, entries,
                                           owner.getGroups(DSSelectSet.NO_PROPERTIES));

                // Rebuilt for every ACL: recipients are fetched again in one getObjects batch, and
                // their group iterators are stored for checkPermissionsByHand, which resets them
                // before use.
                HashMap users = new HashMap();
                HashMap usergroups = new HashMap();

                // Instantiate principals by the recipients for later use
                for (Iterator it2 = getOwnerRecipients().iterator(); it2.hasNext(); ) {
                    String[] values = (String[]) it2.next();
                    // The owner is also a key, because getOwnerRecipients puts the owner first, so
                    // the owner's own entries are checked below like a recipient's.
                    users.put(new DSHandle(values[0]), null);
                }

                DSHandle[] dsh2 = (DSHandle[]) users.
                    keySet().toArray(new DSHandle[users.size()]);
                DSObjectIterator it3 = dsSession.getObjects(dsh2, DSSelectSet.NO_PROPERTIES);
                while (it3.hasNext()) {
                    DSObject dsg = it3.nextObject();
                    users.put(dsg.getHandle(), (DSPrincipal) dsg);
                    // Group iterators are kept per principal and reused for every permission
                    // check, which is why checkPermissionsByHand resets them.
                    usergroups.put(dsg.getHandle(),
                                   ( (DSPrincipal) dsg).getGroups(DSSelectSet.NO_PROPERTIES));
                }

                /*
                 * For each recipient, check read access to the document and
                 * its version, and write access for reviewers.
                 */
                ArrayList badEntries = new ArrayList();
                // Recomputes the owner and recipient list, now using each entry's action to decide
                // whether write bits are needed.
                for (Iterator it2 = getOwnerRecipients().iterator(); it2.hasNext(); ) {
                    String[] values = (String[]) it2.next();
                    DSHandle dsh = new DSHandle(values[0]);
                    DSPrincipal rcp = (DSPrincipal) users.get(dsh);
                    // Collects the bits this principal lacks on this object; 0 means nothing is
                    // recorded for it.
                    int newPerm = 0;
                    // The server's "threePermissionMode" property selects the bit masks: 100 and
                    // 18 in that mode, 4, 32 and 16 otherwise.
                    if (threePermMode) {
                        System.out.println("WizardBean.checkACL(): before " + ( (DSObject) acl).getHandle() +
                                           ".checkPermissions(" + rcp.getHandle() +
                                           ", DSPermission.AllRead)");
                        if (!checkPermissionsByHand(rcp, 100, entries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle()))) ||
                            !checkPermissionsByHand(rcp, 100, verEntries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle())))) {
                            newPerm |= 100;
                        }
                        // Actions containing "Review", which include approvals that
                        // getOwnerRecipients reported as "Review", also need the write mask.
                        if (values[1].indexOf("Review") != -1) {
                          System.out.println("WizardBean.checkACL(): before " + ( (DSObject) acl).getHandle() +
                                             ".checkPermissions(" + rcp.getHandle() +
                                             ", DSPermission.AllWrite)");
                          // When the write mask is not held by the principal or its groups, only
                          // the bits missing from the principal's own direct entry are added; with
                          // no direct entry both are added, so newPerm becomes 100 | 18 = 118.
                          if (!checkPermissionsByHand(rcp, 18, entries,
                              ( (DSObjectIterator) usergroups.get(rcp.getHandle())))) {
                          boolean hasRead = false;
                          boolean hasWrite = false;
                          // only set the missing ACL permisions
                          for (int k=0;k<entries.length;k++) {
                            // Only the first direct entry for the principal is looked at, and any
                            // overlap counts: an entry with permissions 2 gives 2 & 18 = 2, so
                            // hasWrite is true.
                            if (entries[k].principal.equals(rcp.getHandle())) {
                              if ((entries[k].permissions & 100) > 0) {
                                hasRead = true;
                              }
                              if ((entries[k].permissions & 18) > 0) {
                                hasWrite = true;
                              }
                              break;
                            }
                          }
                          // With no direct entry both flags stay false and both masks are added.
                          if (!hasRead) {
                            newPerm |= 100;
                          }
                          if (!hasWrite) {
                            newPerm |= 18;
                          }
                          }
                        }
                    }
                    else {
                        System.out.println("WizardBean.checkACL(): before " + ( (DSObject) acl).getHandle() +
                                           ".checkPermissions(" + rcp.getHandle() +
                                           ", DSPermission.ReadObject)");
                        // Outside that mode, masks 4 and 32 are each checked on the object and its
                        // version, and reviewers also need 16 on the object alone.
                        if (!checkPermissionsByHand(rcp, 4, entries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle()))) ||
                            !checkPermissionsByHand(rcp, 4, verEntries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle())))) {
                            newPerm |= 4;
                        }
                        if (!checkPermissionsByHand(rcp, 32, entries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle()))) ||
                            !checkPermissionsByHand(rcp, 32, verEntries,
                                ( (DSObjectIterator) usergroups.get(rcp.getHandle())))) {
                            newPerm |= 32;
                        }
                        // Same reviewer rule as above with the other masks; a reviewer with no
                        // direct entry gets 4 | 16, and with 32 also missing 4 | 32 | 16 = 52.
                        if (values[1].indexOf("Review") != -1) {
                            System.out.println("WizardBean.checkACL(): before " + ( (DSObject) acl).getHandle() +
                                               ".checkPermissions(" + rcp.getHandle() +
                                               ", DSPermission.WriteLinked)");
                            // Example: a direct entry holding only 4 adds just 16 here.
                            if (!checkPermissionsByHand(rcp, 16, entries,
                                                        ( (DSObjectIterator) usergroups.get(rcp.getHandle())))) {
                              boolean hasRead = false;
                              boolean hasWrite = false;
                              // only set the missing ACL permisions
                              for (int k=0;k<entries.length;k++) {
                                if (entries[k].principal.equals(rcp.getHandle())) {
                                  if ((entries[k].permissions & 4) > 0) {
                                    hasRead = true;
                                  }
                                  if ((entries[k].permissions & 16) > 0) {
                                    hasWrite = true;
                                  }
                                  break;
                                }
                              }
                              if (!hasRead) {
                                newPerm |= 4;
                              }
                              if (!hasWrite) {
                                newPerm |= 16;
                              }
                            }
                        }
                    }
                    // A principal listed in several steps is merged into one entry: needing 4 as a
                    // plain recipient and 4 | 16 as a reviewer yields a single entry with 20.
                    if (newPerm != 0) {
                        boolean duplicate = false;
                        // Principals are compared by handle string, and every matching entry gets
                        // the extra bits.
                        for (int j = 0; j < badEntries.size(); j++) {
                            if (dsh.toString().
                                equals( ( (DSAclEntry) badEntries.get(j)).principal.toString())) {
                                ( (DSAclEntry) badEntries.get(j)).permissions |= newPerm;
                                duplicate = true;
                            }
                        }
                        if (!duplicate) {
                            badEntries.add(new DSAclEntry(dsh, newPerm));
                        }
                    }
                }
                // Only objects that lack at least one entry are recorded, so an empty result means
                // every recipient already has what it needs.
                if (badEntries.size() > 0) {
                    DSAclEntry[] dsaes = (DSAclEntry[]) badEntries.toArray(new
                        DSAclEntry[badEntries.size()]);
                    mapACLEntries.put(( (DSObject) acl).getHandle(), dsaes);
                      dsAcls.add(acl);
                }
            }
            // The returned array lists the same objects as dsAcls, in the same order.
            return (DSAcl[]) dsAcls.toArray(new DSAcl[dsAcls.size()]);
        }
        catch (Exception e) {
            // Any failure is logged and rethrown; mapACLEntries and dsAcls keep whatever was
            // collected before it.
            System.out.println("##WizardBean.checkACL: " + e);
            throw e;
        }
    }


    /*
     * Checks the document's ACL entries against the principal itself and
     * against each of its groups.
     */
    private boolean checkPermissionsByHand(DSPrincipal p, int perms, DSAclEntry[] entries,
                                           DSObjectIterator groups)
        throws DSException
    {
        // Returns true if one entry for the principal, or for a group from its group iterator,
        // holds every bit of perms. Bits spread over two entries do not combine. Example with
        // perms 18: an entry with 50 gives 50 & 18 = 18 and passes, while an entry with 16 gives
        // 16 and fails.
        groups.reset();
        for (int i = 0; i < entries.length; i++) {
            DSAclEntry entry = entries[i];
            if (entry.principal.equals(p.getHandle()) && (entry.permissions & perms) == perms) {
                return true;
            }
            while (groups.hasNext()) {
                DSObject group = groups.nextObject();
                if (entry.principal.equals(group.getHandle()) &&
                    (entry.permissions & perms) == perms) {
                    return true;
                }
            }
            groups.reset();
        }
        return false;
    }


    /**
     * Builds the workflow, or with storePath true after a submit reuses the existing one, and then
     * appends the workflow ID to each routed version.
     */
    public void createWorkflow(boolean storePath)
        throws DSException
    {

        try {
            // Building happens when saving a template (storePath false) or before the first
            // submit; a null result from loadWizardBean ends the method without tagging anything.
            if (!storePath || !afterSubmit) {
        	workflow  = (new RoutingStep()).loadWizardBean(this, storePath);
        	if (workflow == null) {
        	    return;
        	}
            }
        }
        catch (DSException e) {
            System.out.println("##WizardBean.createWorkflow: ErrorCode " +
                               e.getErrorCode() +
                               ", " + e.getMessage());
            throw e;
        }

        /* Store workflowID to each document's version */
        try {
            // Each document handle is resolved to its preferred version and each version handle is
            // used directly; the first failure stops the loop, leaving earlier versions already
            // tagged.
            for (ListIterator it = documents.listIterator(0); it.hasNext(); ) {
                String handle = (String) it.next();
                DSObject dob = dsSession.getObject(new DSHandle(handle),
                                                   DSSelectSet.NO_PROPERTIES);

                DSVersion ver = null;
                // An object that is neither a version nor a document leaves ver null, which throws
                // at the tagging call and ends the loop.
                if (dob instanceof DSVersion) {
                    ver = (DSVersion) dob;
                }
                else if (dob instanceof DSDocument) {
                    ver = ( (DSDocument) dob).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                }

                // Appends rather than replaces, so a version can carry the IDs of several
                // workflows.
                RoutingUtil.appendWfIdForVersion(ver.getHandle(),
                                                 dsSession,
                                                 workflow.getDSWorkflowID().toString());
            }
        }
        catch (Exception e) {
            // Tagging failures are only logged; the workflow itself already exists at this point.
            System.out.println("##WizardBean.createWorkflow Store workflowID to Version: " + e);
        }

    }


    /**
     * Lists the users and groups offered on the recipients page, skipping the handles in remove
     * and two domain principals. The source depends on SearchCmd, and the result is sorted by the
     * session locale's collator. Without registry access only the login user can appear. On a
     * DSException the unsorted list gathered so far is returned.
     */
    public ArrayList getUserGroupList(ArrayList remove)
    {
        // templist gathers candidates from the chosen source before the access filter and sorting
        // below.
        ArrayList templist = new ArrayList();
        try {
            // The caller's list is copied into a set, so adding the two domain principals does not
            // change it.
            HashSet hs = new HashSet(remove);
            // Domain principals 1 and 1002 are always excluded from the result.
            hs.add(dsSession.getDomainPrincipal(1).toString());
            hs.add(dsSession.getDomainPrincipal(1002).toString());
            // Search and ShowAll share this path; ShowAll arrives with empty SearchBy, so nothing
            // is filtered.
            if (SearchCmd.equals("Search") || SearchCmd.equals("ShowAll")) {
                int modbits = 0; // nonzero: filter by the search pattern
                if (SearchBy != null) {
                    // The text is trimmed, lowercased and stored back into the field before being
                    // turned into a pattern.
                    SearchBy = SearchBy.trim().toLowerCase();
                    if (SearchBy.length() > 0) {
                        modbits = 1;
                        SearchBy = escapeSearchText(SearchBy);
                        // '?' becomes '.', one character; the loop below turns each '*' into '.*',
                        // so "jo?n*" becomes "jo.n.*".
                        SearchBy = SearchBy.replace('?', '.');
                        // After inserting '.', the search resumes two positions on, past the new
                        // ".*", so each '*' is handled once.
                        int loc = SearchBy.indexOf('*');
                        while (loc != -1) {
                            SearchBy = SearchBy.substring(0, loc) + "." +
                                SearchBy.substring(loc);
                            loc = SearchBy.indexOf('*', loc + 2);
                        }
                    }
                }
                // Users are listed unless only groups were asked for.
                if (!UserOrGroup.equals("Group")) {
                    ArrayList templist2 = new ArrayList();
                    // Users are limited to the levels that whoCanDo returns for the permission
                    // named in this call.
                    String[] userLevels = dsSession.whoCanDo("com.cymelia.docushare.viewMyTasks");
                    try {
                       String recipientAction = "";
                       // If the current step is missing, the lookup throws, is caught below, and
                       // the levels stay unfiltered.
                       recipientAction = getStep(curStep).action;
                       // For "Review" steps, and approvals that let recipients make changes, the
                       // "minimum" level is removed, so users of that level are not offered.
                       if ( recipientAction.indexOf("Review") > -1 || (recipientAction.indexOf("Approv") > -1 && getStep(curStep).allowRecipientMakeChanges)) {
                          ArrayList list = new ArrayList();
                          for (int i=0;i<userLevels.length;i++) {
                            if (!userLevels[i].equalsIgnoreCase("minimum")) {
                              list.add(userLevels[i]);
                            }
                          }
                          userLevels = (String[])list.toArray(new String[list.size()]);
                      }
                    }
                    catch (Exception e) {
                      System.out.println("#WizardBean, review remove minimum user: " + e);
                    }
                    for (int i=0; i<userLevels.length;i++) {
                      System.out.println("WizardBean, userLevels[" + i + "] = " + userLevels[i]);
                    }
                    // Only first name, last name and user name are loaded, which are all that the
                    // filter and the sort read.
                    DSObjectIterator it = dsSession.instances("User",
                          new DSSelectSet(new String[] {
                                          "first_name", "last_name", "username"})
                        , "userLevel",
                        userLevels
                        );
                    // The pattern is used with find(), so it matches anywhere in "first|last|user"
                    // in lowercase; "smi" finds any user whose name contains it.
                    Pattern pattern = Pattern.compile(modbits != 0 ? SearchBy : "");
                    while (it.hasNext()) {
                        try {
                            DSUser user3 = ( (DSUser) it.nextObject());
                            // Excluded handles are skipped before matching.
                            if (hs.contains(user3.getHandle().toString())) {
                                continue;
                            }
                            // With no search text every user from the query is kept.
                            if (modbits != 0) {
                                String fn = user3.getFirstName();
                                String ln = user3.getLastName();
                                String un = user3.getUserName();
                                if (pattern.matcher(
                                        (fn + "|" + ln + "|" + un).toLowerCase()).find()) {
                                    templist2.add(user3);
                                }
                            }
                            else {
                                templist2.add(user3);
                            }
                        }
                        catch (Exception e) {
                            System.out.println("##WizardBean.getUserGroupList user: " + e);
                        }
                    }
                    templist.addAll(templist2);
                }
                // Groups are listed unless only users were asked for, matching the search text
                // against the lowercase title.
                if (!UserOrGroup.equals("User")) {
                    ArrayList templist2 = new ArrayList();
                    // All groups are read with no level filter.
                    DSObjectIterator it = dsSession.instances("Group", null);
                    Pattern pattern = Pattern.compile(modbits != 0 ? SearchBy : "");
                    while (it.hasNext()) {
                        try {
                            DSGroup group2 = ( (DSGroup) it.nextObject());
                            if (hs.contains(group2.getHandle().toString())) {
                                continue;
                            }
                            if (modbits != 0) {
                                String tt = group2.getTitle();
                                if (pattern.matcher(tt.toLowerCase()).find()) {
                                    templist2.add(group2);
                                }
                            }
                            else {
                                templist2.add(group2);
                            }
                        }
                        catch (Exception e) {
                            System.out.println("##WizardBean.getUserGroupList group: " + e);
                        }
                    }
                    templist.addAll(templist2);
                }
            }
            else if (SearchCmd.equals("ShowFavorites")) {
                ArrayList templist2 = new ArrayList();
                // Favorites come from an empty object for the login user, so no user properties
                // are loaded first.
                DSUser tempuser = (DSUser) dsSession.makeEmptyObject(dsSession.getLoginPrincipalHandle());
                DSObjectIterator it = tempuser.getFavorites(new DSSelectSet());
                while (it.hasNext()) {
                     DSObject dso = it.nextObject();
                     if (!UserOrGroup.equals("Group")) {
                          // Favorites are split by class name; objects that are neither users nor
                          // groups are dropped.
                          if (dso.getDSClass().getName().equals("User")) {
                               DSUser user3 = ((DSUser)dso);
                               if (hs.contains(user3.getHandle().toString())) {
                                    continue;
                               }
                               templist2.add(user3);
                          }
                     }
                     if (!UserOrGroup.equals("User")) {
                          if (dso.getDSClass().getName().equals("Group")) {
                               DSGroup group2 = ((DSGroup)dso);
                               if (hs.contains(group2.getHandle().toString())) {
                                    continue;
                               }
                               templist2.add(group2);
                          }
                     }
                }
                templist.addAll(templist2);
            }

            // A new list, so on an access-check failure the method returns it empty.
            ArrayList templist2 = new ArrayList();
            try {
                /*
                 * Without registry access, only the login user may be
                 * listed.
                 */
                if (RoutingUtil.getAmberUtilAPI().
                    hasRegistryAccess(dsSession.getCredential())) {
                    // With registry access the gathered list itself is kept.
                    templist2 = templist;
                }
                else {
                    // Without registry access at most one entry, the login user, is kept.
                    DSHandle selfHandle = dsSession.getLoginPrincipalHandle();
                    for (int i = 0; i < templist.size(); i++) {
                        if (selfHandle.equals( ( (DSObject) templist.get(i)).getHandle())) {
                            templist2.add(templist.get(i));
                            break;
                        }
                    }
                }
            }
            catch (Exception ee) {
                // A failed access check returns templist2 unsorted, empty unless it failed after
                // filling.
                System.out.println("##WizardBean.hasRegistryAccess(): " + ee);
                return templist2;
            }
            // Names are compared with the session locale's collator rather than by raw char order.
            Collator co = Collator.getInstance(dsSession.getLocale());
            // Sorting is in place on the list that is returned.
            Collections.sort(templist2,
                             new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    try {
                        String n1 = null, n2 = null;
                        // Users sort by last name and other objects by title, so users and groups
                        // are mixed in one order.
                        if (o1 instanceof DSUser) {
                            n1 = ( (DSUser) o1).getLastName();
                        }
                        else {
                            n1 = ( (DSObject) o1).getTitle();
                        }
                        if (o2 instanceof DSUser) {
                            n2 = ( (DSUser) o2).getLastName();
                        }
                        else {
                            n2 = ( (DSObject) o2).getTitle();
                        }
                        // Ties on the first key fall through to first names, then to handle
                        // strings.
                        int ret = 0;
                        ret = co.compare(n1, n2);
                        if (ret != 0) {
                            return ret;
                        }
                        // On a last-name tie each user's first name is appended before comparing
                        // again; a group keeps only its title.
                        if (o1 instanceof DSUser || o2 instanceof DSUser) {
                            if (o1 instanceof DSUser) {
                                n1 += ( (DSUser) o1).getFirstName();
                            }
                            if (o2 instanceof DSUser) {
                                n2 += ( (DSUser) o2).getFirstName();
                            }
                            ret = co.compare(n1, n2);
                            if (ret != 0) {
                                return ret;
                            }
                        }
                        // Handles give a final order between objects whose names are equal.
                        n1 = ( (DSObject) o1).getHandle().toString();
                        n2 = ( (DSObject) o2).getHandle().toString();
                        return co.compare(n1, n2);

                    }
                    catch (Exception e) {
                        // A comparator exception makes the pair count as equal instead of failing
                        // the sort.
                        return 0;
                    }
                }
            });
            return templist2;
        }
        catch (DSException e) {
            // A DSException from the listing returns the unsorted, unfiltered list gathered so
            // far.
            return templist;
        }
    }


    /*
     * Escapes regex metacharacters in search text, keeping the ? and *
     * wildcards.
     */
    private static String escapeSearchText(String s)
    {
        // Puts a backslash before every character that is not a letter, digit, whitespace, '?' or
        // '*', so "a.b" becomes "a\.b"; the two wildcards are left for the caller to convert.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c) && c != '?' && c != '*') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }


    // After loading a template, make the owner the recipient of
    // its last reviewer steps.

    public ArrayList modifyStepXMLLastReviewer(ArrayList stepArray)
    {
        // Changes the given list in place and returns that same list; on an exception, steps
        // already changed stay changed.
        System.out.println("WizardBean.modifyStepXMLLastReviewer(): " + "start");
        try {
            for (int i = 0; i < stepArray.size(); i++) {
                StepData stepData = (StepData) stepArray.get(i);
                System.out.println("WizardBean.modifyStepXMLLastReviewer():" +
                                   "Current stepdata begin --> " + stepData.toXML());
                // A step matches when its own XML has "lastReviewer" but not
                // "lastReviewerEnabled", so a step holding only the enabled flag keeps its
                // recipients.
                if (stepData.toXML().contains("lastReviewer") &&
                    !stepData.toXML().contains("lastReviewerEnabled")) {
                    // The owner becomes the step's only recipient, with its full name or its
                    // handle as the display name.
                    ArrayList lOwner = new ArrayList();
                    lOwner.add(owner);
                    ArrayList lOwnerName = new ArrayList();
                    lOwnerName.add(getFullName(dsSession.getObject(new DSHandle(owner))));

                    stepData.recipients = lOwner;
                    stepData.recipientNames = lOwnerName;
                }
                System.out.println("WizardBean.modifyStepXMLLastReviewer(): " +
                                   "current stepdata end --> " + stepData.toXML());
            }
        }
        catch (Exception e) {
            System.out.println("WizardBean.modifyStepXMLLastReviewer()" +
                               ": met with Exception --> " + e);
            return stepArray;
        }
        return stepArray;
    }


    /**
     * Cuts the text into <stepData> ... </stepData> slices and builds one StepData from each
     * slice. Null or text under 10 characters gives an empty list. Text outside the slices,
     * including the <stepArray> wrapper, is ignored.
     */
    public static ArrayList XMLToStepArray(String stepArrayXML)
    {
        ArrayList stepArray = new ArrayList();
        if (stepArrayXML == null || stepArrayXML.length() < 10) {
            return stepArray;
        }
        StepData stepData;
        int pos = 0;
        while (true) {
            // Each search starts at the previous closing tag, so slices are read in order and
            // never overlap.
            int startPos = stepArrayXML.indexOf("<stepData>", pos);
            if (startPos == -1) {
                break;
            }
            pos = stepArrayXML.indexOf("</stepData>", startPos);
            // pos + 11 spans the closing tag, whose 11 characters belong to the slice.
            stepData = new StepData(stepArrayXML.substring(startPos, pos + 11));
            stepArray.add(stepData);
        }
        return stepArray;
    }


    public String getStepArrayXML()
    {
        return StepArrayToXML(stepArray);
    }


    /**
     * Joins the XML of each StepData inside a <stepArray> element whose steps attribute counts
     * what was written.
     */
    public static String StepArrayToXML(ArrayList stepArray)
    {
        String stepdataXML = "";
        int stepsCount = 0;

        // this is the XML for StepData.toXML(), including <stepData> tags
        for (int i = 0; i < stepArray.size(); i++) {
            StepData stepData = (StepData) stepArray.get(i);
            // do not include the last step if it has no recipients
            if (stepData.recipients.size() == 0 && i == stepArray.size() - 1) {
                // Only the last step is left out when it has no recipients: three steps with an
                // empty last one give steps="2", while an empty middle step is still written.
                break;
            }
            stepdataXML += stepData.toXML();
            stepsCount++;
        }
        return "<stepArray steps=\"" + stepsCount + "\">" + stepdataXML + "</stepArray>";
    }


    public static StepData stepInfoToStepData(StepInfo stepInfo)
    {
        // A null StepInfo maps to null, so stepInfosToStepArray can return null entries.
        if (stepInfo == null) {
            return null;
        }
        StepData stepData = new StepData();
        stepData.step = stepInfo.step;
        stepData.action = stepInfo.action;
        stepData.shareReview = stepInfo.shareReview;
        stepData.type = stepInfo.type;
        stepData.replyRate = stepInfo.replyRate;
        // Recipient lists are copied, so later edits in the wizard do not change the StepInfo.
        stepData.recipients = new ArrayList(stepInfo.recipients);
        stepData.recipientNames = new ArrayList(stepInfo.recipientNames);
        stepData.byDate = stepInfo.byDate;
        stepData.escalationAction = stepInfo.escalationAction;
        stepData.notifyOverdue = stepInfo.notifyOverdue;
        stepData.notifyCompletion = stepInfo.notifyCompletion;
        stepData.notifyReply = stepInfo.notifyReply;
        return stepData;
    }


    public static ArrayList stepInfosToStepArray(ArrayList infos)
    {
        ArrayList stepArray = new ArrayList();
        Iterator it = infos.iterator();
        while (it.hasNext()) {
            stepArray.add(stepInfoToStepData( (StepInfo) it.next()));
        }
        return stepArray;
    }


    public static String stepInfosToXML(ArrayList stepInfos)
    {
        return StepArrayToXML(stepInfosToStepArray(stepInfos));
    }


    /**
     * Returns true as soon as a listed user, or a member of a listed group, is active. Groups are
     * expanded by appending their members to a working copy during the same pass, so nested groups
     * are expanded too. Lookup errors are logged and that handle is skipped.
     */
    public boolean checkActiveUser(ArrayList rcpArray)
    {
        // Works on a copy, so expanding groups does not grow the caller's list.
        ArrayList rcpArray2 = new ArrayList();
        for (int i = 0; i < rcpArray.size(); i++) {
            rcpArray2.add( (String) rcpArray.get(i));
        }
        for (int i = 0; i < rcpArray2.size(); i++) {
            try {
                String rcp = (String) rcpArray2.get(i);
                DSUser dsu = null;
                // Only handles starting with "Group-" are expanded; every other handle is loaded
                // as a user.
                if (rcp.startsWith("Group-")) {
                    DSGroup dsg = (DSGroup) dsSession.getObject(new DSHandle(rcp),
                        DSSelectSet.NO_PROPERTIES);
                    DSObjectIterator it = dsg.getMembers(DSSelectSet.NO_PROPERTIES);
                    while (it.hasNext()) {
                        DSPrincipal dspr = (DSPrincipal) it.next();
                        // Appended members are reached later in the same loop, because the loop
                        // bound reads the growing size.
                        rcpArray2.add(dspr.getHandle().toString());
                    }
                }
                else {
                    dsu = (DSUser) dsSession.getObject(new DSHandle(rcp), DSSelectSet.NO_PROPERTIES);
                    boolean isActive = dsu.getIsActive();
                    if (isActive) {
                        // Returns at the first active user; inactive users and failed lookups just
                        // move on to the next handle.
                        return true;
                    }
                }
            }
            catch (Exception e) {
                System.out.println("##WizardBean checkActiveUser :" + e);
            }

        }
        return false;
    }


    public boolean checkActiveUser(String rcp)
    {
        ArrayList rcpArray = new ArrayList();
        rcpArray.add(rcp);
        return checkActiveUser(rcpArray);
    }

}
