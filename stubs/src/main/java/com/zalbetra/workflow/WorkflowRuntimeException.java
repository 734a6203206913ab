package com.zalbetra.workflow;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): the unchecked
 * exception the engine throws when a workflow operation fails.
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
