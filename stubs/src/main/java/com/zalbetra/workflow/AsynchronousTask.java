/*
 * Stand-in for com.zalbetra.workflow.AsynchronousTask, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that stays active after perform() until it is set done from outside, typically by a
 * person.
 */
public class AsynchronousTask extends Task {

    private static final long serialVersionUID = 1L;

    public AsynchronousTask(Key key) {
        super(key);
    }

    protected boolean completesOnPerform() {
        return false;
    }
}
