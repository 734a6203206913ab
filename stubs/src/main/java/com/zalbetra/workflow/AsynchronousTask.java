package com.zalbetra.workflow;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): a task
 * that stays active after perform() until it is set done from outside, typically by a person.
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
