/*
 * Stand-in for com.zalbetra.workflow.WorkflowRuntimeException, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * The unchecked exception the engine throws when a workflow operation fails.
 */
public class WorkflowRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WorkflowRuntimeException(String message) {
        super(message);
    }

    public WorkflowRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
