package com.zalbetra.workflow;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): the
 * engine's e-mail task; subclasses send the mail in perform().
 */
public class Email extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public Email(Key key) {
        super(key);
    }
}
