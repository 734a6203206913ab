/*
 * Stand-in for com.zalbetra.workflow.EngineMBean, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

import java.util.Iterator;

/**
 * Figures on the running engine, taken when the bean is made.
 */
public class EngineMBean {

    private final int activeWorkflowCount;
    private final int workflowCount;
    private final int taskCount;
    private final boolean running;

    EngineMBean(Engine engine) {
        int active = 0;
        int count = 0;
        int taskTotal = 0;
        for (Workflow wf : WorkflowManager.workflowList()) {
            count++;
            if (wf.getState() == WorkflowState.ACTIVE) active++;
            for (Iterator i = wf.getTasks(); i.hasNext(); i.next()) taskTotal++;
        }
        activeWorkflowCount = active;
        workflowCount = count;
        taskCount = taskTotal;
        running = engine.isRunning();
    }

    public int getActiveWorkflowCount() {
        return activeWorkflowCount;
    }

    /** All workflows are held in memory, so every workflow counts as cached. */
    public int getCachedWorkflowCount() {
        return workflowCount;
    }

    public int getWorkflowCount() {
        return workflowCount;
    }

    public int getTaskCount() {
        return taskCount;
    }

    /** The engine runs its tasks on one thread. */
    public int getThreadCount() {
        return running ? 1 : 0;
    }

    /** This stand-in keeps workflows in memory and uses no database. */
    public boolean getDatabaseStatus() {
        return false;
    }

    public boolean getEngineStatus() {
        return running;
    }

    public long getVMFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public long getVMTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }
}
