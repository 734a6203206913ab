package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * Stand-in for the zalbetra workflow engine (outside code, served by no registry): an event
 * published to the engine; external event tasks wait for events of a given class.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long when = System.currentTimeMillis();

    public long getWhen() {
        return when;
    }
}
