/*
 * Stand-in for com.zalbetra.workflow.Key, part of the zalbetra workflow engine (outside code that
 * no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * The key the engine hands to a task's constructor, naming the workflow and the task it creates.
 */
public class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int workflowId;
    private final int taskId;

    public Key(int workflowId, int taskId) {
        this.workflowId = workflowId;
        this.taskId = taskId;
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String toString() {
        return workflowId + ":" + taskId;
    }
}
