/*
 * Runs the workflow manager in-process and drives workflows built from the implementation task
 * classes through the engine. A class-wide manager is built once; each test creates a workflow,
 * adds child tasks under its root and wires predecessors, activates it, then polls task or
 * workflow states with waitFor until the engine reaches the expected point. Other tests call the
 * manager's template listing, template lookup, document lookup and XML import directly, or read
 * the routing utility's status text.
 */
package com.cymelia.docushare.workflow.drala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.workflow.DSAsynchronousTask;
import com.cymelia.docushare.workflow.DSBranchTask;
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSOrTask;
import com.cymelia.docushare.workflow.DSRemoveGroupPermissionsTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSSyncMultiBranchTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;
import com.cymelia.docushare.workflow.DefaultDSSynchronousTask;
import com.cymelia.docushare.workflow.WorkflowSearchDto;
import com.cymelia.docushare.workflow.drala.util.DSDocumentRoutingUtil;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow service's manager building and running workflows of the project's task classes
 * in the engine, as document routing and the web UI do.
 */
public class DralaWorkflowManagerImplTest {

    /**
     * Prefix of the implementation class names passed to createWorkflow and addChildTask.
     */
    private static final String IMPL = "com.cymelia.docushare.workflow.impl.";

    /**
     * One manager, built once in startManager, serves every test of the class.
     */
    private static DralaWorkflowManagerImpl mgr;

    @BeforeClass
    public static void startManager() throws Exception {
        // export through the background thread instead of waiting for a monitor
        System.setProperty("com.cymelia.docushare.delay.export", "true");
        // The property is set before the manager is constructed, so the constructor already sees
        // it.
        mgr = new DralaWorkflowManagerImpl();
    }

    /**
     * Condition polled by waitFor; an exception it throws ends the test.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and fails with timed out once 10 seconds pass with the check still false;
     * the deadline is only tested after a false result, so a check that holds at the first call
     * returns at once.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Adds a child of the given class, prefixed with IMPL, under parent and returns the created
     * task, which callers cast to that class's interface.
     */
    private static DSTask add(DSTask parent, String type, String name) throws Exception {
        return mgr.addChildTask(parent, IMPL + type, name);
    }

    /**
     * One approval stage (RecipientsStage's tasks) where a recipient disapproves: the
     * BranchCallback sends the flow to the Disapprove OR, the stage-out and completion are passed
     * over, the Finish OR fires from Disapproved, and the skipped recipient's reply task closes
     * itself through the NotifyCallback, so the workflow ends.
     */
    @Test
    public void disapprovalTakesTheFalsePathAndEndsTheWorkflow() throws Exception {
        final DSWorkflow wf = mgr.createWorkflow("DSWorkflow", IMPL + "DSWorkflowImpl",
            IMPL + "DefaultDSSynchronousTaskImpl");
        DSTask root = wf.getRootTask();
        // Two approvals under the root with no predecessors; both are expected to be ACTIVE soon
        // after activation.
        final DSRoutingTask r1 = (DSRoutingTask) add(root, "DSRoutingTaskImpl", "Approval (1.1)");
        final DSRoutingTask r2 = (DSRoutingTask) add(root, "DSRoutingTaskImpl", "Approval (1.2)");
        // Only r1 gets the approve type, which is read back below as Approval.
        r1.setType(DSRoutingTask.TYPE_APPROVE);
        r1.setRecipient(new DSHandle("User-11"));
        r2.setRecipient(new DSHandle("User-12"));
        DefaultDSSynchronousTask stageOut = (DefaultDSSynchronousTask) add(root, "DefaultDSSynchronousTaskImpl", "Stage Out (1.1)");
        DSBranchTask branch = (DSBranchTask) add(root, "DSBranchTaskImpl", "Branch (1.1)");
        branch.setDSBranchCallback("com.cymelia.docushare.routing.BranchCallback");
        DSOrTask falseOr = (DSOrTask) add(root, "DSOrTaskImpl", "Disapprove OR");
        DefaultDSSynchronousTask disapproved = (DefaultDSSynchronousTask) add(root, "DefaultDSSynchronousTaskImpl", "Disapproved");
        disapproved.addPredecessor(falseOr);
        // The branch's true target is the stage-out and its false target the Disapprove OR; it
        // waits on both approvals as its predecessors.
        branch.setTrueTargetId(stageOut.getDSTaskID());
        branch.setFalseTargetId(falseOr.getDSTaskID());
        branch.addPredecessor(r1);
        branch.addPredecessor(r2);
        DefaultDSSynchronousTask completion = (DefaultDSSynchronousTask) add(root, "DefaultDSSynchronousTaskImpl", "Step 1 Completion");
        completion.addPredecessor(stageOut);
        DSOrTask finish = (DSOrTask) add(root, "DSOrTaskImpl", "Finish OR");
        finish.addPredecessor(completion);
        finish.addPredecessor(disapproved);
        // The reply task is named Re: plus r2's task ID, follows r2 alone and has NotifyCallback
        // as its callback.
        DefaultDSAsynchronousTask reply = (DefaultDSAsynchronousTask) add(root, "DefaultDSAsynchronousTaskImpl",
            "Re: " + r2.getDSTaskID().getValue());
        reply.setResource(new DSHandle("User-10"));
        reply.setDSTaskCallback("com.cymelia.docushare.routing.NotifyCallback");
        reply.addPredecessor(r2);

        // Activation runs in the engine, so the test waits until both approvals are ACTIVE before
        // touching them.
        mgr.activateWorkflow(wf);
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return r1.getState().equals(DSTaskState.ACTIVE) && r2.getState().equals(DSTaskState.ACTIVE);
            }
        });
        assertEquals("Approval", r1.getType());
        assertEquals(new DSHandle("User-11"), r1.getRecipient());
        // r1 records a Disapproved status with its time and is then set done.
        r1.setAttribute("RecipientStatus", "Disapproved");
        r1.setAttribute("RecipientStatusTime", new Date());
        r1.setDone();
        // the reply rate is reached: the waiting recipient is skipped, as RoutingCallback does
        r2.setCondition(true);
        // r2 is skipped: its condition is set true and a SkipTime is stamped before it is set
        // done.
        r2.setAttribute("SkipTime", new Date());
        r2.setDone();

        waitFor(new Check() {
            public boolean holds() throws Exception {
                return wf.getState().equals(DSWorkflowState.DONE);
            }
        });
        // The branch condition is false after the disapproval, so Disapproved and Finish OR end
        // DONE while stage-out and completion stay PASSIVE; the reply following r2 is DONE too.
        assertFalse(branch.getConditionVariable());
        assertEquals(DSTaskState.DONE, disapproved.getState());
        assertEquals(DSTaskState.DONE, finish.getState());
        assertEquals(DSTaskState.PASSIVE, stageOut.getState());
        assertEquals(DSTaskState.PASSIVE, completion.getState());
        assertEquals(DSTaskState.DONE, reply.getState());
    }

    /**
     * Due-date escalations as RoutingStep sets them up: the one whose "Completed" target is set
     * done in time is passed over with its overdue notice; the other fires its notice.
     */
    @Test
    public void escalationFiresOnlyForATargetNotDoneInTime() throws Exception {
        final DSWorkflow wf = mgr.createWorkflow("DSWorkflow", IMPL + "DSWorkflowImpl",
            IMPL + "DefaultDSSynchronousTaskImpl");
        DSTask root = wf.getRootTask();
        // Two asynchronous targets, each watched by its own escalation.
        final DSTask early = add(root, "DefaultDSAsynchronousTaskImpl", "Step 1 Completed");
        final DSTask late = add(root, "DefaultDSAsynchronousTaskImpl", "Step 2 Completed");
        final DSEscalateTask earlyEscalate = (DSEscalateTask) add(root, "DSEscalateTaskImpl", "Step 1 ByDate Escalate");
        final DSEscalateTask lateEscalate = (DSEscalateTask) add(root, "DSEscalateTaskImpl", "Step 2 ByDate Escalate");
        earlyEscalate.setTarget(early);
        lateEscalate.setTarget(late);
        // 60000 ms leaves the early target ample time to be set done; 300 ms runs out while the
        // late target is still undone.
        earlyEscalate.setDelay(60000L);
        lateEscalate.setDelay(300L);
        final DSTask earlyNotice = add(root, "DefaultDSSynchronousTaskImpl", "Step 1 Overdue");
        final DSTask lateNotice = add(root, "DefaultDSSynchronousTaskImpl", "Step 2 Overdue");
        // Each overdue notice follows only its own escalation.
        earlyNotice.addPredecessor(earlyEscalate);
        lateNotice.addPredecessor(lateEscalate);
        // setTarget takes a task and getTargetId answers that task's ID.
        assertEquals(early.getDSTaskID(), earlyEscalate.getTargetId());

        mgr.activateWorkflow(wf);
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return early.getState().equals(DSTaskState.ACTIVE) && late.getState().equals(DSTaskState.ACTIVE);
            }
        });
        // Only early is set done; late stays active so its escalation's 300 ms can run out and its
        // notice reach DONE.
        early.setDone();
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return lateNotice.getState().equals(DSTaskState.DONE);
            }
        });
        // The early escalation and its notice stay PASSIVE, the late escalation is DONE, and the
        // workflow stays ACTIVE while late is still undone.
        assertEquals(DSTaskState.PASSIVE, earlyEscalate.getState());
        assertEquals(DSTaskState.PASSIVE, earlyNotice.getState());
        assertEquals(DSTaskState.DONE, lateEscalate.getState());
        assertEquals(DSWorkflowState.ACTIVE, wf.getState());
        // Setting the last open target done lets the workflow reach DONE.
        late.setDone();
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return wf.getState().equals(DSWorkflowState.DONE);
            }
        });
    }

    /** The web UI lists the user's private routing templates, and only those. */
    @Test
    public void privateTemplatesAreListedForTheirOwnerOnly() throws Exception {
        // Three candidates: alice's private template, alice's template without PrivateTemplate,
        // and bob's private template; only the first may be listed.
        DSWorkflow mine = mgr.createWorkflow("Review.template", IMPL + "DSWorkflowImpl", IMPL + "DefaultDSSynchronousTaskImpl");
        mine.setAttribute("TemplateName", "Review.template");
        mine.setAttribute("PrivateTemplate", Boolean.TRUE);
        mine.setAttribute("OwnerName", "alice");
        DSWorkflow shared = mgr.createWorkflow("Shared.template", IMPL + "DSWorkflowImpl", IMPL + "DefaultDSSynchronousTaskImpl");
        shared.setAttribute("TemplateName", "Shared.template");
        shared.setAttribute("OwnerName", "alice");
        DSWorkflow others = mgr.createWorkflow("Other.template", IMPL + "DSWorkflowImpl", IMPL + "DefaultDSSynchronousTaskImpl");
        others.setAttribute("PrivateTemplate", Boolean.TRUE);
        others.setAttribute("OwnerName", "bob");

        // Each result carries the workflow ID value as getId and the template name as getName.
        List<WorkflowSearchDto> found = mgr.getWorkflowsWithOwnerPrivateTemplate("alice");
        assertEquals(1, found.size());
        assertEquals(mine.getDSWorkflowID().getValue(), found.get(0).getId());
        assertEquals("Review.template", found.get(0).getName());
    }
    /** A multi-branch task passes the flow on to the selected one of its branch options only. */
    @Test
    public void multiBranchGoesOnToTheSelectedOptionOnly() throws Exception {
        final DSWorkflow wf = mgr.createWorkflow("DSWorkflow", IMPL + "DSWorkflowImpl",
            IMPL + "DefaultDSSynchronousTaskImpl");
        DSTask root = wf.getRootTask();
        DSSyncMultiBranchTask choice = (DSSyncMultiBranchTask) add(root, "DSSyncMultiBranchTaskImpl", "Choose");
        DSTask first = add(root, "DefaultDSSynchronousTaskImpl", "First");
        DSTask second = add(root, "DefaultDSSynchronousTaskImpl", "Second");
        // Both tasks become branch options, then the branch number of second is selected.
        choice.addBranchOption(first.getDSTaskID());
        choice.addBranchOption(second.getDSTaskID());
        choice.setSelectedBranch(choice.getBranchNumber(second.getDSTaskID()));

        mgr.activateWorkflow(wf);
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return wf.getState().equals(DSWorkflowState.DONE);
            }
        });
        // With second selected, first stays PASSIVE and second ends DONE while the workflow still
        // reaches DONE.
        assertEquals(DSTaskState.PASSIVE, first.getState());
        assertEquals(DSTaskState.DONE, second.getState());
    }

    /** A database update task whose settings are missing ends, so the workflow does not wait on it. */
    @Test
    public void dbUpdateTaskWithoutSettingsEnds() throws Exception {
        final DSWorkflow wf = mgr.createWorkflow("DSWorkflow", IMPL + "DSWorkflowImpl",
            IMPL + "DefaultDSSynchronousTaskImpl");
        // The update task gets no settings at all; the test passes only if the workflow reaches
        // DONE within waitFor's 10 seconds.
        add(wf.getRootTask(), "DSDBUpdateTaskImpl", "Update");
        mgr.activateWorkflow(wf);
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return wf.getState().equals(DSWorkflowState.DONE);
            }
        });
    }

    /** A permission removal that fails stops the flow instead of passing on as if done. */
    @Test
    public void failedPermissionRemovalDoesNotPassOn() throws Exception {
        final DSWorkflow wf = mgr.createWorkflow("DSWorkflow", IMPL + "DSWorkflowImpl",
            IMPL + "DefaultDSSynchronousTaskImpl");
        final DSRemoveGroupPermissionsTask remove = (DSRemoveGroupPermissionsTask) add(wf.getRootTask(),
            "DSRemoveGroupPermissionsTaskImpl", "Remove");
        // The task is given a document handle, a group and a permission string, and is expected to
        // end in ABORT.
        remove.setDSObjectHandle("Document-1");
        remove.setGroupsToRemove("Group-2");
        remove.setPermissionsToRemove("RWM");
        mgr.activateWorkflow(wf);
        waitFor(new Check() {
            public boolean holds() throws Exception {
                return remove.getState().equals(DSTaskState.ABORT);
            }
        });
        // The aborted task does not end the workflow: it stays ACTIVE.
        assertEquals(DSWorkflowState.ACTIVE, wf.getState());
    }

    /** Step 1 of 12 is not shown as all steps completed; the last step of 3 is. */
    @Test
    public void routingStatusComparesWholeStepNumbers() throws Exception {
        DSWorkflow wf = mgr.createWorkflow("Routing", IMPL + "DSWorkflowImpl", IMPL + "DefaultDSSynchronousTaskImpl");
        // In 1/12 the step is below the total of 12, so the text must come back unchanged; in 3/3
        // step equals total and it becomes All steps completed.
        wf.setAttribute("RoutingStatus", "Step 1/12: Approved");
        // make is called again after each setAttribute, so each check reads the attribute as just
        // set.
        assertEquals("Step 1/12: Approved", DSDocumentRoutingUtil.make(wf.getDSWorkflowID()).routingInfo.get("RoutingStatus"));
        wf.setAttribute("RoutingStatus", "Step 3/3: Approved");
        assertEquals("All steps completed", DSDocumentRoutingUtil.make(wf.getDSWorkflowID()).routingInfo.get("RoutingStatus"));
    }

    /** Asking for a template by a key and version that no template has gives no template. */
    @Test
    public void unknownTemplateKeyGivesNoTemplate() throws Exception {
        // No workflow carries this key and version; the call must answer null instead of throwing.
        assertNull(mgr.getTemplateByUID("NoSuchTemplate", "1.0"));
    }

    /** A document is found by its own routed version when another routed handle starts with its handle. */
    @Test
    public void documentIsFoundByItsOwnVersion() throws Exception {
        DSWorkflow wf = mgr.createWorkflow("Routing", IMPL + "DSWorkflowImpl", IMPL + "DefaultDSSynchronousTaskImpl");
        // Documents holds the routed document-to-version map as text; Document-12 begins with
        // Document-1, so a match on the handle's prefix would hit the wrong entry.
        wf.setAttribute("Documents", "{Document-12=Version-5, Document-1=Version-2}");
        // Version-2 belongs to Document-1 alone, so exactly one workflow, this one, must be found.
        DSWorkflowID[] found = mgr.getWorkflowsForDocument(new DSHandle("Version-2"), 63);
        assertEquals(1, found.length);
        assertEquals(wf.getDSWorkflowID().getValue(), found[0].getValue());
    }

    /**
     * A workflow imported as XML (as content rules import theirs) gets its owner stamped on each
     * task, and a task without a class becomes an asynchronous task.
     */
    @Test
    public void importedWorkflowIsStampedWithItsOwner() throws Exception {
        // The root task names a class; its child task Review names none.
        String xml = "<workflow><task><properties><id>1</id><name>Rule</name>"
            + "<class>com.cymelia.docushare.workflow.drala.DralaSynchronousTask</class></properties>"
            + "<task><properties><id>2</id><name>Review</name></properties></task></task></workflow>";
        // User-5 is the owner expected as the Owner attribute on both imported tasks.
        DSWorkflowID id = mgr.importXML(xml, "User-5");
        DSWorkflow wf = mgr.getWorkflow(id);
        DSTask root = wf.getRootTask();
        assertEquals("Rule", root.getName());
        assertEquals("User-5", root.getAttribute("Owner"));
        DSTask[] tasks = wf.getTasks();
        assertEquals(2, tasks.length);
        // The order of getTasks is not relied on: the review task is whichever of the two is not
        // the root.
        DSTask review = tasks[0].isRoot() ? tasks[1] : tasks[0];
        assertEquals("Review", review.getName());
        assertEquals("User-5", review.getAttribute("Owner"));
        assertTrue(review instanceof DSAsynchronousTask);
    }
}
