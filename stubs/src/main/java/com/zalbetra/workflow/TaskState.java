/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * The state of a task. The ordinals are those the workflow adapter maps: 0 ready, 1 active, 2
 * done, 3 aborted, 4 passive.
 */
public final class TaskState implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final TaskState READY = new TaskState(0, "READY");
    public static final TaskState ACTIVE = new TaskState(1, "ACTIVE");
    public static final TaskState DONE = new TaskState(2, "DONE");
    public static final TaskState ABORTED = new TaskState(3, "ABORTED");
    public static final TaskState PASSIVE = new TaskState(4, "PASSIVE");

    private static final TaskState[] ALL = { READY, ACTIVE, DONE, ABORTED, PASSIVE };

    public final int ord;
    private final String name;

    private TaskState(int ord, String name) {
        this.ord = ord;
        this.name = name;
    }

    public int getOrd() {
        return ord;
    }

    public static TaskState get(int ord) {
        return ALL[ord];
    }

    private Object readResolve() {
        return ALL[ord];
    }

    public String toString() {
        return name;
    }
}
