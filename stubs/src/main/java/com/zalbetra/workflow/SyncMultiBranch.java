package com.zalbetra.workflow;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): a
 * synchronous task that chooses among branches; subclasses make the choice before activation.
 */
public class SyncMultiBranch extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public SyncMultiBranch(Key key) {
        super(key);
    }
}
