/*
 * Stand-in for com.zalbetra.workflow.SyncMultiBranch, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A synchronous task that chooses among branches; subclasses make the choice before activation.
 */
public class SyncMultiBranch extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public SyncMultiBranch(Key key) {
        super(key);
    }
}
