/*
 * Stand-in for com.zalbetra.workflow.ExternalEvent, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that, once active, waits for a published event of its event type (any event when none is
 * set), hands it to processEvent() and then ends.
 */
public class ExternalEvent extends Task {

    private static final long serialVersionUID = 1L;

    private static final String EVENT_TYPE = "EventType";

    public ExternalEvent(Key key) {
        super(key);
    }

    /** The class of the events this task waits for, or null for any event. */
    public Class getEventType() {
        Object name = getAttribute(EVENT_TYPE, false);
        if (name == null) return null;
        try {
            return Class.forName(name.toString());
        } catch (ClassNotFoundException ex) {
            throw new WorkflowRuntimeException("Unknown event type " + name, ex);
        }
    }

    public void setEventType(String className) {
        storeAttribute(EVENT_TYPE, className, "java.lang.String");
    }

    public void setEventType(Class type) {
        setEventType(type == null ? null : type.getName());
    }

    boolean accepts(Event event) {
        Class type = getEventType();
        return type == null || type.isInstance(event);
    }

    /** Handles the awaited event. */
    public void processEvent(Event event) {
    }

    protected boolean completesOnPerform() {
        return false;
    }
}
