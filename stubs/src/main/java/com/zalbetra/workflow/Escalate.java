/*
 * Stand-in for com.zalbetra.workflow.Escalate, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that watches another task of its workflow, its target. Once started it waits its delay
 * (milliseconds, held in the "Delay" attribute): if the target has not ended by then, the task
 * ends and its successors run; if the target ends first, the task is passed over. While it waits,
 * its end date is the time it will fire.
 */
public class Escalate extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    private static final String TARGET = "Target";
    private static final String DELAY = "Delay";

    public Escalate(Key key) {
        super(key);
    }

    public Task getTarget() {
        return getLink(TARGET);
    }

    public void setTarget(Task target) {
        setLink(TARGET, target);
    }

    public long getDelay() {
        Object delay = retrieveAttribute(DELAY);
        return delay == null ? 0L : Long.parseLong(delay.toString().trim());
    }

    public void setDelay(long delay) {
        storeAttribute(DELAY, Long.valueOf(delay), "java.lang.Long");
    }

    protected boolean completesOnPerform() {
        return false;
    }
}
