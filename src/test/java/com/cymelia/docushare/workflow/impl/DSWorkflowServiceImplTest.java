package com.cymelia.docushare.workflow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.MonitoredService;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowConstants;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;
import com.cymelia.docushare.workflow.drala.DralaWorkflowServerImpl;

import org.junit.Test;

/**
 * The workflow service started as the monitor starts it (-server with the Drala engine), against
 * the running server: the admin pages' workflow manager (getDSWorkflowManager("123"), which reaches
 * the manager the service exports) builds a workflow owned by the admin, the engine activates its
 * review task for its resource and ends the workflow once the task is done. The session's own
 * workflow manager stays refused, as the site is not licensed for advanced workflow; as the site
 * runs expired, no document can be written, so no task here acts on one.
 */
public class DSWorkflowServiceImplTest {

    @Test
    public void runsAWorkflowOfTheAdminPagesManager() throws Exception {
        // The service runs as the monitor starts it, with the Drala engine as its server;
        // try-with-resources stops it even when an assertion fails.
        try (MonitoredService service = MonitoredService.start("WorkflowServer", true, DSWorkflowServiceImpl.class,
                "-server", DralaWorkflowServerImpl.class.getName())) {
            // The service's output is the failure message, so a failed start shows the service's
            // own log.
            assertTrue(service.output(), service.started());
            DSSession admin = CoreServer.adminSession();
            try {
                // The keyed overload is reached through DSSessionImpl; the plain manager of the
                // session is refused further down.
                DSWorkflowManager manager = ((DSSessionImpl) admin).getDSWorkflowManager("123");
                final DSWorkflow wf = manager.createWorkflow("Review", DSWorkflowConstants.DEFAULT_WORKFLOW,
                    DSWorkflowConstants.DEFAULT_SYNCHRONOUS_TASK);
                DefaultDSAsynchronousTask review = (DefaultDSAsynchronousTask) manager.addChildTask(wf.getRootTask(),
                    DSWorkflowConstants.DEFAULT_ASYNCHRONOUS_TASK, "Review");
                // The resource is the admin's handle rather than a document, because the expired
                // site cannot write documents; the Owner attribute read back below is this handle.
                review.setResource(new DSHandle("User-2"));
                manager.activateWorkflow(wf);

                waitFor(review, DSTaskState.ACTIVE);
                assertEquals("User-2", wf.getAttribute("Owner"));
                review.setDone();
                // The engine ends the workflow on its own after the task is done, so the state is
                // polled every 200 ms for up to 20 s rather than read once.
                long end = System.currentTimeMillis() + 20000;
                while (!DSWorkflowState.DONE.equals(wf.getState()) && System.currentTimeMillis() < end) {
                    Thread.sleep(200);
                }
                assertEquals(service.output(), DSWorkflowState.DONE, wf.getState());

                // This runs after the workflow has finished, to show the refusal applies to the
                // session's own manager even while the keyed manager works.
                try {
                    admin.getDSWorkflowManager();
                    fail("workflow manager without the advanced workflow licence");
                } catch (DSInvalidLicenseException e) {
                    assertTrue(e.getMessage(), e.getMessage().contains("not licensed for advance workflow"));
                }
            } finally {
                admin.close();
            }
        }
    }

    /**
     * Polls every 200 ms for at most 20 s, then asserts, so a timeout fails with the last state
     * seen instead of hanging.
     */
    private static void waitFor(DSTask task, DSTaskState state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!state.equals(task.getState()) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(state, task.getState());
    }
}
