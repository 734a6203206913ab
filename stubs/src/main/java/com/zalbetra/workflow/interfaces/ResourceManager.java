/*
 * Stand-in for com.zalbetra.workflow.interfaces.ResourceManager, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import java.util.List;

/**
 * The client view of the engine's resources.
 */
public interface ResourceManager {

    Resource getResource(String id);

    Role getRole(String fullyQualifiedName);

    /** The ids, as Integers, of the active tasks of the resource. */
    List getResourceWorklist(Resource resource, boolean leavesOnly, boolean asyncOnly);

    /** The ids, as Integers, of the workflows the resource takes part in. */
    List getResourceWorkflows(Resource resource);
}
