/*
 * Stand-in for com.zalbetra.workflow.TaskBean, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;
import java.util.Date;

/**
 * A serializable snapshot of a task, for display in clients.
 */
public class TaskBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final int workflowId;
    private final String name;
    private final String type;
    private final TaskState state;
    private final Date startDate;
    private final Date endDate;

    public TaskBean(Task t) {
        id = t.getId();
        workflowId = t.getWorkflowId();
        name = t.getName();
        type = t.getClass().getName();
        state = t.getState();
        startDate = t.getStartDate();
        endDate = t.getEndDate();
    }

    public int getId() {
        return id;
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public String getName() {
        return name;
    }

    /** The class name of the task. */
    public String getType() {
        return type;
    }

    public TaskState getState() {
        return state;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
