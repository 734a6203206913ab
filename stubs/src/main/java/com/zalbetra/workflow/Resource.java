/*
 * Stand-in for com.zalbetra.workflow.Resource, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * A resource, that is a person tasks are assigned to, known by its id (a user handle). Its
 * attributes are kept by the ResourceManager.
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public Resource(String id) {
        if (id == null) throw new WorkflowRuntimeException("A resource needs an id");
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Object getAttribute(String name) {
        return ResourceManager.attributes(id).get(name);
    }

    public void setAttribute(String name, Serializable value) {
        ResourceManager.attributes(id).store(name, value, null);
    }

    public boolean equals(Object o) {
        return o instanceof Resource && ((Resource) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
