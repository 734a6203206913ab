package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowRuntimeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.DSTaskImpl;

import org.apache.log4j.Logger;

/**
 * Runs the DocuShare side of the engine's tasks: when the engine performs a task, the DSTask of
 * the class named in its "DSTask" attribute is loaded and performed (and told through exception()
 * when that fails, which aborts the task); when the task is done, the DSTask's done() is called.
 */
final class DSTaskRunner {

    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow.drala");

    private DSTaskRunner() {
    }

    static void perform(Task task) {
        // Stays null if wrapping fails, so the catch only calls exception() on a task that was
        // actually obtained.
        DSTaskImpl dsTask = null;
        try {
            dsTask = (DSTaskImpl) DSTaskWrapper.wrapTask(task);
            dsTask.load();
            dsTask.perform();
        } catch (DSException ex) {
            mLogger.error("Task " + task.getId() + " (" + task.getName() + ") failed", ex);
            if (dsTask != null) {
                // A failure inside exception() is only logged, so the original failure is still
                // rethrown below.
                try {
                    dsTask.exception();
                } catch (DSException ex2) {
                    mLogger.error("Exception handling of task " + task.getId() + " failed", ex2);
                }
            }
            // Rethrown unchecked so the engine aborts the task.
            throw new WorkflowRuntimeException("Task " + task.getId() + " failed: " + ex.getMessage(), ex);
        }
    }

    static void done(Task task) {
        try {
            ((DSTaskImpl) DSTaskWrapper.wrapTask(task)).done();
        } catch (DSException ex) {
            // Completion failures are only logged; the task still counts as done for the engine.
            mLogger.error("Completion of task " + task.getId() + " (" + task.getName() + ") failed", ex);
        }
    }
}
