/*
 * Stand-in for com.zalbetra.workflow.Event, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * An event published to the engine; external event tasks wait for events of a given class.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long when = System.currentTimeMillis();

    public long getWhen() {
        return when;
    }
}
