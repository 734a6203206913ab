/*
 * Stand-in for com.zalbetra.workflow.WorkflowEvent, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * A workflow changed state.
 */
public class WorkflowEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int workflowId;
    private final WorkflowState state;

    public WorkflowEvent(int workflowId, WorkflowState state) {
        this.workflowId = workflowId;
        this.state = state;
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public WorkflowState getState() {
        return state;
    }
}
