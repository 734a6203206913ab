/*
 * Stand-in for com.zalbetra.workflow.Or, part of the zalbetra workflow engine (outside code that
 * no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A synchronous task that starts as soon as one of its predecessors has passed the flow on to it,
 * where other tasks wait for all of them; it is passed over only when none of them does.
 */
public class Or extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public Or(Key key) {
        super(key);
    }
}
