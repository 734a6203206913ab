/*
 * Stand-in for com.zalbetra.workflow.WorkflowListener, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.util.EventListener;

/**
 * Told of every change of a workflow's state.
 */
public interface WorkflowListener extends EventListener {

    void inform(WorkflowEvent event);
}
