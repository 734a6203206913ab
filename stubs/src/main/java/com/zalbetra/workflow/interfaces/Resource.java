/*
 * Stand-in for com.zalbetra.workflow.interfaces.Resource, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import java.util.List;

/**
 * The client view of a resource.
 */
public interface Resource {

    String getId();

    String getName();

    /** The roles of the engine this resource can take tasks for. */
    List getRoles();

    /** The ids, as Integers, of the active tasks offered to the role and taken by nobody yet. */
    List getAssignableTasks(Role role);
}
