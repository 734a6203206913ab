package com.zalbetra.workflow;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): a task
 * that ends as soon as its perform() has returned.
 */
public class SynchronousTask extends Task {

    private static final long serialVersionUID = 1L;

    public SynchronousTask(Key key) {
        super(key);
    }
}
