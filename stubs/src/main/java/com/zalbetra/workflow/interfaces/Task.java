/*
 * Stand-in for com.zalbetra.workflow.interfaces.Task, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * The client view of a task.
 */
public interface Task {

    int getId();

    String getName();

    Workflow getWorkflow();

    Task getParent();

    /** The child tasks. */
    Collection getChildren();

    int getChildCount();

    /** The tasks this one waits for. */
    Collection getPredecessors();

    Resource getResource();

    void setResource(Resource resource);

    Object retrieveAttribute(String name);

    void storeAttribute(String name, Serializable value, String type);

    Date getEndDate();

    void setDone();
}
