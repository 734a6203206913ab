/*
 * Stand-in for com.zalbetra.workflow.Email, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * The engine's e-mail task; subclasses send the mail in perform().
 */
public class Email extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public Email(Key key) {
        super(key);
    }
}
