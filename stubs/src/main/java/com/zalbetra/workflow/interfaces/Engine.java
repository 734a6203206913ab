/*
 * Stand-in for com.zalbetra.workflow.interfaces.Engine, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import com.zalbetra.workflow.WorkflowListener;

/**
 * The client view of a workflow engine, with its workflow and resource managers.
 */
public interface Engine {

    String getId();

    WorkflowManager getWorkflowManager();

    ResourceManager getResourceManager();

    void activateWorkflow(Workflow workflow);

    void addWorkflowListener(WorkflowListener listener);

    void shutdown();
}
