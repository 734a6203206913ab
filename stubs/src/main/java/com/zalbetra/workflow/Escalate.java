/*
 * Stand-in for com.zalbetra.workflow.Escalate, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that watches another task of its workflow, its target, named by the id held in its
 * "Target" attribute.
 */
public class Escalate extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public Escalate(Key key) {
        super(key);
    }

    public Task getTarget() {
        Object id = retrieveAttribute("Target");
        if (id == null) return null;
        Workflow wf = getWorkflow();
        return wf == null ? null : wf.getTask(Integer.parseInt(id.toString().trim()));
    }
}
