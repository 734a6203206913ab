/*
 * Stand-in for com.zalbetra.workflow.WorkflowBean, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A serializable snapshot of a workflow; a shallow one leaves out the tasks.
 */
public class WorkflowBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final int templateId;
    private final String type;
    private final String name;
    private final String uniqueKey;
    private final WorkflowState state;
    private final boolean activated;
    private final boolean template;
    private final boolean abortedTasks;
    private final String rootResourceId;
    private final String templateUID;
    private final Map<Integer, TaskBean> tasks = new LinkedHashMap<Integer, TaskBean>();

    public WorkflowBean(Workflow wf, boolean withTasks) {
        id = wf.getId();
        templateId = wf.getTemplateId();
        type = wf.getType();
        name = wf.getName();
        uniqueKey = wf.getUniqueKey();
        state = wf.getState();
        activated = wf.isActivated();
        template = wf.isTemplate();
        abortedTasks = wf.hasAbortedTasks();
        Task root = wf.getRootTask();
        rootResourceId = root == null || root.getResource() == null ? null : root.getResource().getId();
        templateUID = wf.getTemplateUID();
        if (withTasks) {
            for (Task t : wf.taskList()) tasks.put(t.getId(), new TaskBean(t));
        }
    }

    public int getId() {
        return id;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public WorkflowState getState() {
        return state;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isTemplate() {
        return template;
    }

    public boolean hasAbortedTasks() {
        return abortedTasks;
    }

    public String getRootResourceId() {
        return rootResourceId;
    }

    public String getTemplateUID() {
        return templateUID;
    }

    public TaskBean getTask(int taskId) {
        return tasks.get(taskId);
    }

    /** The task snapshots, root first. */
    public Iterator getTasks() {
        return tasks.values().iterator();
    }
}
