/*
 * Builds a DocuShare workflow or template from a wizard's step data, as a chain of RoutingStep
 * objects linked through nextStep. loadWizardBean copies each StepData into one step, creates the
 * workflow root on the calling thread through createWorkflowRoot, and sets the OwnerName and
 * StepXML attributes. It then starts a background thread that adds the tasks and, for workflows,
 * starts the job. createWorkflowTasks walks the chain recursively: each step turns its recipients
 * into stages, lets the stages create their tasks, and hands its Completion task to the next step
 * as that step's predecessor. Every step in the chain shares one DSWorkflow, and wfmgr must be set
 * before the task-adding helpers run.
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
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSOrTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * RoutingStep - encapsulate one routing step with support to call DSWorkflow to
 * create a DSWorkflow.
 */
public class RoutingStep {
    /**
     * One-based position of this step in the chain; only step 1 creates the workflow root, and
     * each appended step gets its predecessor's number plus one.
     */
    public int step = 1;
    public RoutingStep nextStep = null;
    /**
     * Horizontal offset of the step, set by setPrevCompletion to 100 times one plus the previous
     * step's notification count.
     */
    int xPos = 0;

    // per routing attributes
    public boolean isWorkflow = true;
    /**
     * Written as the UseTemplate attribute only when non-null; nothing here assigns it.
     */
    String useTemplate = null;
    String templateName = null;
    boolean privateTemplate = true;

    /**
     * Taken from StepData; createStages chains one stage per recipient when it ends with
     * "Ordered".
     */
    private String action;

    // step attributes
    public boolean shareReview = false;
    public boolean lastReviewer = false;
    public boolean allowRecipientMakeChanges = false;
    public boolean originalRoutedDocumentsPreferred = false;
    public boolean makeRoutedVersionPreferredWhenApproved = false;
    /**
     * "Information" makes the root's RoutingStatus "Delivered"; a value starting with "Approv"
     * counts as one notification column when laying out the next step.
     */
    public String type = "Approval";
    public String replyRate = "100%";
    public String owner;
    public String ownerName;
    public boolean emailOwner = false;
    public String subject = null;
    public String body = null;
    private WizardBean wizard    = null;
    /**
     * Recipient handles as strings; after loadWizardBean this refers to the StepData's own list.
     */
    private ArrayList  recipients  = new ArrayList(); // ArrayList of recipient handle
    /**
     * Document or version handles as strings; every step in a chain refers to the same wizard
     * list.
     */
    private ArrayList  documents   = new ArrayList(); // ArrayList of doc,ver handle

    /**
     * A deadline comes from either byDate or byDays; createWorkflowRoot turns byDays into byDate
     * for step 1 when no date was given.
     */
    public Date byDate = null;
    public Integer byDays = null;
    public String escalationAction = null;
    public boolean notifyOverdue = false;
    public boolean notifyCompletion = false;
    public boolean notifyReply = false;

    // workflow tasks
    public DefaultDSSynchronousTask prevCompletion = null;
    public RecipientsStage firstStage = null;
    /**
     * Created lazily by getFalseOrId and reused by every later call for this step.
     */
    public DSOrTask FalseOr = null;
    public DefaultDSSynchronousTask Disapproved = null;
    /**
     * Created once per step by createCompletion and passed to the next step by
     * createWorkflowTasks.
     */
    public DefaultDSSynchronousTask Completion = null;

    DSWorkflowManager wfmgr = null;
    DSWorkflow workflow = null;

    @Override
    public String toString() {
        // The dump recurses through nextStep, so printing step 1 prints the whole chain.
        String result = "RoutingStep " + (isWorkflow? "" : "Template ") + step + "{\n";
        result += "  owner            = " + owner + "\n";
        result += "  ownerName        = " + ownerName + "\n";
        result += "  subject          = " + subject + "\n";
        result += "  body             = " + body + "\n";
        result += "  useTemplate      = " + useTemplate + "\n";
        result += "  documents        = " + documents + "\n";
        result += "  byDate           = " + byDate + "\n";
        result += "  byDays           = " + byDays + "\n";
        result += "  notifyCompletion = " + notifyCompletion + "\n";
        result += "  recipients       = " + recipients + "\n";
        result += "}\n";
        return result + (nextStep != null? nextStep.toString() : "");
    }

    /**
     * Used for trace output as well as errors; every message goes to standard output with a fixed
     * prefix.
     */
    private static void err(String msg) {
       System.out.println("#RoutingStep# " + msg);
    }

    /** Create recipient stages inside a routing step. */
    public void createStages() {
        // Example: recipients a, b, c with an action ending in "Ordered" give three stages
        // numbered 1, 2, 3, each linked to the next through trueTargetStage; without "Ordered" all
        // three go into firstStage. Any failure is only logged and may leave the stages partly
        // built.
        try {
            firstStage = new RecipientsStage(this);
            boolean ordered = action.endsWith("Ordered");
            RecipientsStage stage = firstStage;
            for (int i = 0; i < recipients.size(); ++i) {
                String recipient = (String)recipients.get(i);
                if (i == 0) stage.addRecipient(recipient, "100%");
                else if (! ordered) stage.addRecipient(recipient, "100%");
                else {
                    RecipientsStage orderedStage = new RecipientsStage(this);
                    stage.trueTargetStage = orderedStage;
                    orderedStage.stage = i + 1;
                    orderedStage.addRecipient(recipient, "100%");
                    stage = orderedStage;
                }
            }
        } catch (Exception ex) {
            err("createStages(): " + ex);
        }
    }

    /**
     * Create workflow tasks and return new workflow.
     */
    public DSWorkflow loadWizardBean(
            final WizardBean wizard1,
            final boolean isWorkflow)
    throws DSException {
        // The wizard is kept because createWorkflowRoot later reads its ACL settings.
        wizard = wizard1;
        this.owner = wizard.owner;
        this.ownerName = wizard.ownerName;

        boolean emailNotify = false;
        Thread tasks = null;
        try {
            try {
                // If the lookup fails, owner e-mail notification stays false and building
                // continues.
                emailNotify = DSRouting.getEMailNotifyForUser(owner);
            } catch(Exception ex) {
                err("getEMailNotifyForUser(" + owner + "): " + ex);
            }

            // could be a template, share review or a workflow
            Iterator i = wizard.stepArray.iterator();
            // This object is step 1; a new step is appended only while more StepData remain, so
            // three StepData entries give steps 1, 2 and 3. With an empty stepArray, this step
            // keeps its defaults.
            RoutingStep currStep = this;
            RoutingStep prevStep = null;
            while (i.hasNext()) {
                StepData stepData = (StepData)i.next();
                currStep.isWorkflow = isWorkflow;
                currStep.emailOwner = emailNotify;

                // Wizard-wide values are copied into every step, while the values below come from
                // each step's own StepData.
                currStep.templateName = wizard.templateName;
                currStep.privateTemplate = wizard.privateTemplate;
                currStep.owner = wizard.owner;
                currStep.ownerName = wizard.ownerName;
                currStep.subject = wizard.subject;
                currStep.body = wizard.body;
                currStep.documents = wizard.documents;

                currStep.action = stepData.action;
                currStep.shareReview = stepData.shareReview;
                currStep.lastReviewer = stepData.lastReviewer;
                currStep.allowRecipientMakeChanges = stepData.allowRecipientMakeChanges;
                currStep.originalRoutedDocumentsPreferred = stepData.originalRoutedDocumentsPreferred;
                currStep.makeRoutedVersionPreferredWhenApproved = stepData.makeRoutedVersionPreferredWhenApproved;
                currStep.type = stepData.type;
                currStep.replyRate = stepData.replyRate;
                currStep.recipients = stepData.recipients;
                currStep.byDate = stepData.byDate;
                currStep.byDays = stepData.byDays;
                currStep.escalationAction = stepData.escalationAction;
                currStep.notifyOverdue = stepData.notifyOverdue;
                currStep.notifyCompletion = stepData.notifyCompletion;
                currStep.notifyReply = stepData.notifyReply;

                if (i.hasNext()) {
                    currStep.nextStep = new RoutingStep();
                    currStep.nextStep.step = currStep.step + 1;
                    currStep = currStep.nextStep;
                }
            }

            err(toString());

            // create the workflow/template root here and its tasks in another thread, started
            // only after OwnerName and StepXML are set below
            final DSSession dsSession = wizard.dsSession;
            // Returns 0 when the root could not be created.
            final int wfID = createWorkflowRoot(DSRouting.dswfm, dsSession);
            err("After createWorkflowRoot()");
            // The thread is only built here; it is started at the end of this method, so the tasks
            // are added after this method has returned the workflow.
            tasks = new Thread() {
                @Override
                public void run() {
                    RoutingStep.this.createWorkflowTasks(DSRouting.dswfm, dsSession, isWorkflow);
                    err("After createWorkflowTasks()");
                    try {
                        // The root task's resource is the routing owner; a failure removes the
                        // whole workflow, and the DSException that removal throws is only logged
                        // inside the thread.
                        RoutingStep.this.workflow.getRootTask().setResource(
                                new DSHandle(RoutingStep.this.owner));
                    } catch(Exception rootEx) {
                        String msg = "loadWizardBean() failed at root.setResource(" +
                            RoutingStep.this.owner + "): " + rootEx + ".";
                        try {
                            RoutingStep.this.removeProblemWorkflow(wfID, 3504, msg);
                        } catch(Exception ex) {
                            err("removeProblemWorkflow: " + ex);
                        }
                    }
                    if (isWorkflow) {
                        try {
                            System.out.println("RoutingStep.loadWizardBean() before dsRouting.startJob(" + wfID + ")");
                            // A false result is turned into an exception so that it follows the
                            // same removal path, with a different code, as any other start
                            // failure.
                            if (! DSRouting.startJob(wfID)) {
                                String msg = "DSRouting.startJob(" + wfID + ") failed.";
                                err(msg);
                                throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, msg);
                            }
                        } catch(Exception startEx) {
                            String msg = "loadWizardBean() failed to activate Workflow: " + startEx + ".";
                            try {
                                RoutingStep.this.removeProblemWorkflow(wfID, 3513, msg);
                            } catch(Exception ex) {
                                err("removeProblemWorkflow: " + ex);
                            }
                        }
                    }
                }
            };
        } catch(Exception ex) {
            // Any failure while building the chain or the root leaves tasks null, so the task
            // thread is never started.
            err("loadWizardBean createWorkflowTasks: " + ex);
        }

        // attach attributes to the workflow
        int i = 0;
        int wfId = workflow.getDSWorkflowID().getValue();

        // If this fails, removeProblemWorkflow deletes the workflow and throws, so the method
        // exits before the task thread is started.
        try {
            workflow.setAttribute("OwnerName", ownerName);
        } catch(Exception ex) {
            removeProblemWorkflow(wfId, 3504,
                "loadWizardBean() failed at setAttribute(OwnerName, " +
                ownerName + "): " + ex + ".");
        }

        try {
            // The full step array is serialized into the StepXML attribute.
            workflow.setAttribute("StepXML", WizardBean.StepArrayToXML(wizard.stepArray));
        } catch(Exception ex) {
            removeProblemWorkflow(wfId, 3504,
                "loadWizardBean() failed at setAttribute StepXML: " + ex + ".");
        }
        if (tasks != null) tasks.start();

        return(workflow);
    }

    /**
     * Always throws a DSException with the given code; the message records whether deleting the
     * workflow from the database succeeded.
     */
    private void removeProblemWorkflow(int wfId, int errCode, String msg)
    throws DSException {
        try {
            DSRouting.removeWorkflowFromDB(wfId);
            msg += " Removed workflow " + wfId + " from database.";
        } catch(Exception rmEx) {
            msg += " Failed to removed problem workflow " + wfId + ": " + rmEx;
        }
        err(msg);
        throw new DSException(errCode, msg);
    }

    public int createWorkflowRoot(
            final DSWorkflowManager dswfm,
            final DSSession dsSession) {
        // Workflows use a fixed name; templates use the template name with a ".template" suffix.
        // Example: a 60-character name is cut to its first 40 characters plus ".template", giving
        // 49 characters.
        String wfName = "DSWorkflow";
        if (! isWorkflow) { // template needs name length less than 50
            if (! templateName.endsWith(".template")) templateName += ".template";
            wfName = templateName;
            if (wfName.length() >= 50) {
                wfName = templateName.substring(0, 40) + ".template";
            }
        }
        try {
            // Only the first step creates the workflow and its attributes; for any other step the
            // method just reports the id of the workflow the step holds.
            if (step == 1) {
                try {
                    workflow = dswfm.createWorkflow(wfName,
                        "com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
                        "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
                } catch(Exception ex0) {
                    err("Exception while create workflow. Try again halfing template name length: " + ex0);
                    // The retry uses the first 20 characters of the template name plus the suffix.
                    workflow = dswfm.createWorkflow(templateName.substring(0, 20) + ".template",
                        "com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
                        "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
                }
                // The root task stands in as step 1's predecessor completion.
                prevCompletion = (DefaultDSSynchronousTask)workflow.getRootTask();

                workflow.setAttribute("CreationTime", new Date());
                if (action != null) workflow.setAttribute("Action", action);
                if (templateName != null && !isWorkflow) workflow.setAttribute("TemplateName", templateName);
                if (privateTemplate) workflow.setAttribute("PrivateTemplate", Boolean.TRUE);
                if (subject != null) workflow.setAttribute("Subject", subject);
                if (body != null)    workflow.setAttribute("Body", body);
                if (useTemplate != null) workflow.setAttribute("UseTemplate", useTemplate);

                // ChangeACLBasedOn: workflow or task
                if (isWorkflow) {
                    // default is workflow(ToBe) not task(AsIs)
                    if (wizard.changeACLBasedOn != null &&
                            ! wizard.changeACLBasedOn.equals("workflow")) {
                        workflow.setAttribute("ChangeACLBasedOn", "task");
                    } else {
                        workflow.setAttribute("ChangeACLBasedOn", "workflow");
                        // AddedAclMap: acl handle -> DSAclEntry[]
                        try {
                            // For each ACL, the wizard's entries are applied to a freshly fetched
                            // copy, and the map keeps only the entries whose principal is not the
                            // owner. Example: owner, u1 and u2 become u1 and u2. The map is
                            // updated only when an entry was dropped.
                            Iterator a = wizard.dsAcls.iterator();
                            while (a.hasNext()) {
                                try {
                                    final DSAcl dsAcl = (DSAcl)a.next();
                                    DSAclEntry[] entries = (DSAclEntry[])
                                        wizard.mapACLEntries.get(((DSObject)dsAcl).getHandle());
                                    ArrayList aentries = new ArrayList();
                                    for (int j = 0; j < entries.length; ++j) {
                                        if (!owner.equals(entries[j].principal.toString())) {
                                            aentries.add(entries[j]);
                                        }
                                    }

                                    DSAcl dsAcl1 = (DSAcl)dsSession.getObject(
                                        new DSHandle(dsAcl.toString()), DSSelectSet.NO_PROPERTIES);
                                    dsAcl1.modifyAclEntries(entries, null, true, true);
                                    DSAclEntry[] newEntries =
                                        (DSAclEntry[])aentries.toArray(new DSAclEntry[aentries.size()]);
                                    if (newEntries.length < entries.length) {
                                        wizard.mapACLEntries.put(((DSObject)dsAcl).getHandle(), newEntries);
                                    }
                                } catch(com.cymelia.docushare.DSException ex) {
                                    int code = ex.getErrorCode();
                                    err("ChangeACLBasedOn workflow: " + ex.getMessage()
                                        + ", " + RoutingUtil.DSExceptionCodeName(code));
                                }
                            }
                            workflow.setAttribute("AddedAclMap", wizard.mapACLEntries);
                        } catch(Exception ex) {
                            err("ChangeACLBasedOn workflow: " + ex);
                        }
                    }
                }

                workflow.setAttribute("RoutingStatus", (type.equals("Information")?
                    "Delivered" : "Started"));

                // attach the document versions and collect titles
                Iterator d = documents.iterator();
                ArrayList titles = new ArrayList();
                while (isWorkflow && d != null && d.hasNext()) {
                    try {
                        String docHandle = (String)d.next();
                        DSObject dsObject = dsSession.getObject(
                            new DSHandle(docHandle), DSSelectSet.NO_PROPERTIES);
                        DSVersion version = null;
                        DSDocument document = null;
                        // A document handle resolves to its preferred version, and a version
                        // handle resolves to its document. Any other object leaves document null,
                        // so that entry is logged and skipped.
                        if (dsObject instanceof DSDocument) {
                            document = (DSDocument)dsObject;
                            version = document.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                        } else if (dsObject instanceof DSVersion) {
                            version = (DSVersion)dsObject;
                            document = version.getDocument(DSSelectSet.NO_PROPERTIES);
                        }
                        String docID = document.getHandle().toString();
                        workflow.setDocument(docID, version.getHandle());
                        System.out.println("RoutingStep.createWorkflow: after setDocument("
                            + docID + ", " + version.getHandle() + ")");
                        titles.add(document.getTitle());
                    } catch(Exception ex) {
                        err("createWorkFlowOrTemplate: setDocument " + ex);
                    }
                }
                // The titles attribute is written only if at least one document was attached.
                if (titles.size() > 0) {
                    workflow.setAttribute("DocTitleArray", titles);
                }

                // Only an explicit date is stored as ByDate. A day count is converted into byDate
                // locally, so step 1's createCompletion later takes the byDate branch.
                if (byDate != null) workflow.setAttribute("ByDate", byDate);
                if (byDate == null && byDays != null) {
                    byDate = RoutingUtil.daysToDate(new Date(), byDays.intValue());
                }

                if (ownerName != null) workflow.setAttribute("OwnerName", ownerName);
            }

            return workflow.getDSWorkflowID().getValue();
        } catch(Exception ex) {
            err("dswfm.createWorkflow: " + ex);
        }
        err("createWorkFlowRoot: after dswfm.createWorkflow");
        // 0 signals failure to loadWizardBean and to any other caller.
        return 0;
    }

    /**
     * Create tasks for templates and workflows.
     */
    public int createWorkflowTasks(
            final DSWorkflowManager dswfm,
            final DSSession dsSession) {
        // Overload that always builds tasks as for a workflow.
        return createWorkflowTasks(dswfm, dsSession, true);
    }

    public int createWorkflowTasks(
            final DSWorkflowManager dswfm,
            final DSSession dsSession,
            final boolean isWorkflow) {
        // Stages are rebuilt from the current recipients before any task is created.
        createStages();
        err("createWorkflowTasks()");
        // Set before the stages create tasks, because getFalseOrId, createCompletion and
        // addAsyncTask all add tasks through wfmgr.
        wfmgr = dswfm;
        try {
            firstStage.createTasks(this, null, 0, isWorkflow);
            if (nextStep != null) {
                // Later steps never create a root, so they receive the shared workflow here.
                nextStep.workflow = workflow;
                int prevNotify = 0;
                // Counts the notification columns this step adds. Example: an "Approval" step with
                // byDays set and notifyOverdue true gives 2, so the next step's xPos is 300.
                if (this.type.startsWith("Approv") || this.notifyCompletion) ++prevNotify;
                if ((this.byDate != null || this.byDays != null) && this.notifyOverdue) ++prevNotify;

                nextStep.setPrevCompletion(Completion, prevNotify);
                // The recursion builds every remaining step; only the outermost call's return
                // value reaches the caller.
                nextStep.createWorkflowTasks(dswfm, dsSession, nextStep.isWorkflow);
            }
            return workflow.getDSWorkflowID().getValue();
        } catch (Exception ex) {
            err("createWorkFlowOrTemplate(): " + ex);
        }
        // A failure in any step stops the remaining steps from being built.
        return 0;
    }

    /** Create Disapprove | Disapproved taskpair and return FalseOr DSTaskID. */
    public DSTaskID getFalseOrId(int x) {
        try {
            if (FalseOr == null && workflow != null) {
                FalseOr = (DSOrTask)wfmgr.addChildTask(workflow.getRootTask(),
                    "com.cymelia.docushare.workflow.impl.DSOrTaskImpl",
                    "Disapprove OR");

                Disapproved = (DefaultDSSynchronousTask)wfmgr.addChildTask(workflow.getRootTask(),
                    "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl",
                    "Disapproved");
                Disapproved.addPredecessor(FalseOr);
                Disapproved.setDSTaskCallback("com.cymelia.docushare.routing.DisapprovedCallback");
            }

            setTaskLocation(FalseOr, x, 200);
            setTaskLocation(Disapproved, x, 100);
            return FalseOr.getDSTaskID();
        } catch(Exception ex) {
            err("getFalseOrId(): " + ex);
        }
        return (DSTaskID)null;
    }

    /** Create Completion task. */
    public void createCompletion(int x, DSTask prev) {
        try {
            // Creates Completion once per step after prev; later calls do nothing because
            // Completion is already set.
            if (Completion == null && workflow != null) {
                DSTask root = workflow.getRootTask();
                Completion = (DefaultDSSynchronousTask)wfmgr.addChildTask(root,
                    "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl",
                    "Step " + this.step + " Completion");
                Completion.addPredecessor(prev);
                Completion.setDSTaskCallback("com.cymelia.docushare.routing.CompletionCallback");
                setTaskLocation(Completion, x, 20);

                // join Completion and Disapproved when a FalseOr exists
                DSOrTask fOr = null;
                // When a disapproval branch exists, a "Finish OR" follows both Completion and
                // Disapproved, so either outcome ends the step.
                if (FalseOr != null) {
                    fOr = (DSOrTask)wfmgr.addChildTask(root,
                        "com.cymelia.docushare.workflow.impl.DSOrTaskImpl",
                        "Finish OR");
                    setTaskLocation(fOr, x + 100, 100);
                    fOr.addPredecessor(Completion);
                    fOr.addPredecessor(Disapproved);
                }

                // notifyCompletion
                DefaultDSAsynchronousTask notify = null;
                // The completion notice to the owner follows Completion directly, or the Finish OR
                // when a disapproval branch exists.
                if (this.notifyCompletion) {
                    notify = addAsyncTask(root, "Step " + this.step + " Completion Re: "
                        + root.getDSTaskID().getValue(), owner, x+100, 0);

                    // set predecessor according to FalseOr existence
                    if (FalseOr == null) {
                        // if no FalseOr then connect to Completion
                        notify.addPredecessor(Completion);
                    } else notify.addPredecessor(fOr);
                }
                // Example: with x = 100, no FalseOr and no completion notice, the deadline tasks
                // go in column 200; otherwise they go in column 300.
                int notifyColumn = x + ((FalseOr == null && ! this.notifyCompletion)? 100 : 200);

                // ByDate
                if ((byDate != null || byDays != null)) {
                    DefaultDSAsynchronousTask bdComplete = (DefaultDSAsynchronousTask)
                        wfmgr.addChildTask(root,
                            "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl",
                            "Step " + this.step + " Completed");
                    setTaskLocation(bdComplete, notifyColumn, 200);
                    DSEscalateTask bdEscalate = (DSEscalateTask)wfmgr.addChildTask(root,
                        "com.cymelia.docushare.workflow.impl.DSEscalateTaskImpl",
                        "Step " + this.step + " ByDate Escalate");
                    setTaskLocation(bdEscalate, notifyColumn, 100);
                    bdEscalate.setTarget(bdComplete);

                    // notifyOverdue
                    DefaultDSAsynchronousTask bdNotify = addAsyncTask(root, "Step " + this.step + " Overdue Re: "
                        + root.getDSTaskID().getValue(), owner, notifyColumn, 0);
                    // set predecessor of bdNotify
                    bdNotify.addPredecessor(bdEscalate);

                    // time duration
                    long delayInMillis = 0L;
                    if (byDate != null) {
                        // Example: a byDate two hours ahead gives a delay of 7,200,000 ms; a date
                        // already past gives a negative delay.
                        delayInMillis = byDate.getTime() - System.currentTimeMillis();
                    } else if (byDays != null) {
                        int days = byDays.intValue();
                        if (this.step > 1) days = 60; // special case for later steps
                        Date d = RoutingUtil.daysToDate(new Date(), days);
                        delayInMillis = d.getTime() - System.currentTimeMillis();
                    }
                    err("duration = " + delayInMillis);
                    bdEscalate.setDelay(delayInMillis);
                }
            }
        } catch(Exception ex) {
            err("createCompletion(): " + ex);
        }
    }

    /**
     * Stores the previous step's Completion; xPos changes only for steps after the first and only
     * when a predecessor was given. Example: prevNotify 1 gives xPos 200.
     */
    public void setPrevCompletion(
            final DefaultDSSynchronousTask prevCompletion,
            final int prevNotify) {
        this.prevCompletion = prevCompletion;
        if (step > 1 && prevCompletion != null) {
            try {
                xPos = 100 * (1 + prevNotify);
            } catch(Exception ex) {
                err("setPrevCompletion get XPOS: " + ex);
            }
        }
    }

    public void setTaskLocation(DSTask task, int x, int y) {
        // task locations are not stored
    }

    /**
     * Add an asynchronous task.
     * @param prevTask parent task
     * @param motif task name
     * @param recipientHandle resource handle of the task
     * @param x, y task location
     */
    public DefaultDSAsynchronousTask addAsyncTask(DSTask prevTask, String motif,
            String recipientHandle, int x, int y) {
        // The new task is a child of prevTask, not a successor; its resource is the recipient
        // handle. Returns null on failure.
        try {
            DefaultDSAsynchronousTask asyncTask = (DefaultDSAsynchronousTask)
                wfmgr.addChildTask(prevTask,
                    "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl",
                    motif);
            asyncTask.setResource(new DSHandle(recipientHandle));
            asyncTask.setDSTaskCallback("com.cymelia.docushare.routing.NotifyCallback");
            setTaskLocation(asyncTask, x, y);

            return asyncTask;
        } catch(Exception ex) {
            err("Failed to addAsyncTask(" + prevTask + ", " + motif + ", "
                + recipientHandle + "): " + ex);
        }
        return (DefaultDSAsynchronousTask)null;
    }
}
