/*
 * Stand-in for com.zalbetra.workflow.SynchronousTask, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that ends as soon as its perform() has returned.
 */
public class SynchronousTask extends Task {

    private static final long serialVersionUID = 1L;

    public SynchronousTask(Key key) {
        super(key);
    }
}
