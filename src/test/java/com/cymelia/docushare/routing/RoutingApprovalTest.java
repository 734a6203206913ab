/*
 * Starts the workflow server as a monitored service and polls its status until it leaves Starting.
 * It then uses the routing wizard under an admin session to build a one-step Approval routing for
 * User-1 and User-2. Next it polls the created workflow's tasks until both recipients have an
 * active routing task or 90 seconds pass, and checks the RoutingStatus attribute.
 * Try-with-resources closes the service, and a finally block closes the admin session.
 */
package com.cymelia.docushare.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.MonitoredService;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.drala.DralaWorkflowServerImpl;
import com.cymelia.docushare.workflow.impl.DSWorkflowServiceImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The workflow service started as the monitor starts it runs the routing's setup
 * (WorkflowInitImpl) and reports Running; a routing made as the routing wizard makes it, one
 * Approval step to the seed's two users, then gives both recipients an active approval task.
 */
public class RoutingApprovalTest {

    @Test
    public void approvalStepMakesTheRecipientsTasksActive() throws Exception {
        try (MonitoredService service = MonitoredService.start("WorkflowServer", true, DSWorkflowServiceImpl.class,
                "-server", DralaWorkflowServerImpl.class.getName())) {
            assertTrue(service.output(), service.started());
            String state = null;
            // Polls every 200 ms for up to one minute; the same string "123" is passed to
            // getDSWorkflowManager below.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
                state = service.service().statusService("123").getServiceState();
                if (!"Starting".equals(state)) {
                    break;
                }
            }
            // This fails, showing the service output, if the state never left Starting or became
            // anything other than Running.
            assertEquals(service.output(), "Running", state);

            DSSession admin = CoreServer.adminSession();
            try {
                WizardBean wizard = new WizardBean();
                wizard.setDSSession(admin);
                wizard.setOwner((DSUser) admin.getObject(new DSHandle("User-2")));
                wizard.setRoutingSubject("Please approve");
                wizard.addStep();
                wizard.setActionOrder(1, "Approval", false, "100%");
                // Handles and names are joined by & in matching order, pairing User-1 with guest
                // and User-2 with admin.
                wizard.setRecipients(1, "User-1&User-2", "guest&admin");
                wizard.createWorkflow(true);
                // The ID the wizard reports after createWorkflow is the only link from the wizard
                // to the stored workflow.
                DSWorkflow wf = ((DSSessionImpl) admin).getDSWorkflowManager("123")
                    .getWorkflow(new DSWorkflowID(wizard.getCreatedWorkflowID()));

                Set<DSHandle> active = new HashSet<DSHandle>();
                // The loop ends once two distinct recipients are active or after 90 seconds; until
                // then it sleeps first so the workflow has time to create tasks.
                for (long end = System.currentTimeMillis() + 90000; active.size() < 2 && System.currentTimeMillis() < end;) {
                    Thread.sleep(500);
                    // The set is rebuilt on each pass, so a task that is no longer active drops
                    // out.
                    active.clear();
                    for (DSTask task : wf.getTasks()) {
                        if (task instanceof DSRoutingTask && DSTaskState.ACTIVE.equals(task.getState())) {
                            active.add(((DSRoutingTask) task).getRecipient());
                        }
                    }
                }
                // Comparing sets makes the check independent of task order and of repeated tasks
                // for one recipient.
                assertEquals(service.output(), new HashSet<DSHandle>(Arrays.asList(new DSHandle("User-1"),
                    new DSHandle("User-2"))), active);
                assertEquals("Started", wf.getAttribute("RoutingStatus"));
            } finally {
                admin.close();
            }
        }
    }
}
