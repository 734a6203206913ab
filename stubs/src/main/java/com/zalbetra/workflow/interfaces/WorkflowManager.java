/*
 * Stand-in for com.zalbetra.workflow.interfaces.WorkflowManager, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import com.zalbetra.workflow.WorkflowBean;

import java.util.List;

/**
 * The client view of the engine's workflows.
 */
public interface WorkflowManager {

    Workflow getWorkflow(int id);

    Task getTask(int id);

    WorkflowBean getWorkflowBean(int workflowId);

    WorkflowBean getWorkflowBean(Workflow workflow);

    /** The ids, as Integers, of the templates. */
    List getWorkflowTemplates();

    Workflow instantiateWorkflow(Workflow template, String name);

    String exportXML(int workflowId);
}
