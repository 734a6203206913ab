/*
 * Stand-in for com.zalbetra.workflow.Subflow, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * A task that starts a workflow instantiated from a template, whose id its "TargetTemplateId"
 * attribute holds, and ends when that workflow is started.
 */
public class Subflow extends SynchronousTask {

    private static final long serialVersionUID = 1L;

    public Subflow(Key key) {
        super(key);
    }

    public int getTargetTemplateId() {
        Object id = retrieveAttribute("TargetTemplateId");
        return id == null ? 0 : Integer.parseInt(id.toString().trim());
    }

    public void perform() {
        Workflow template = WorkflowManager.getWorkflow(getTargetTemplateId());
        if (template == null) throw new WorkflowRuntimeException("No template " + getTargetTemplateId());
        Workflow wf = WorkflowManager.instantiateWorkflow(template, template.getName());
        Engine.getEngine().activateWorkflow(wf);
    }
}
