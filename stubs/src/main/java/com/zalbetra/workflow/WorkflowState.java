/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * The state of a workflow. The ordinals are those the workflow adapter maps: 0 ready, 1 active, 2
 * completed, 3 aborted, 4 passive.
 */
public final class WorkflowState implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final WorkflowState READY = new WorkflowState(0, "READY");
    public static final WorkflowState ACTIVE = new WorkflowState(1, "ACTIVE");
    public static final WorkflowState COMPLETED = new WorkflowState(2, "COMPLETED");
    public static final WorkflowState ABORTED = new WorkflowState(3, "ABORTED");
    public static final WorkflowState PASSIVE = new WorkflowState(4, "PASSIVE");

    private static final WorkflowState[] ALL = { READY, ACTIVE, COMPLETED, ABORTED, PASSIVE };

    public final int ord;
    private final String name;

    private WorkflowState(int ord, String name) {
        this.ord = ord;
        this.name = name;
    }

    public int getOrd() {
        return ord;
    }

    public static WorkflowState get(int ord) {
        return ALL[ord];
    }

    private Object readResolve() {
        return ALL[ord];
    }

    public String toString() {
        return name;
    }
}
