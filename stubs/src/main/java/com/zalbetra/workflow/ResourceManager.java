/*
 * Stand-in for com.zalbetra.workflow.ResourceManager, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds resources and organizations and the tasks and workflows assigned to a resource.
 */
public final class ResourceManager {

    private static final Map<String, Attributes> resourceAttributes = new HashMap<String, Attributes>();

    private static ResourceDataAccessorAdapter accessor;

    private ResourceManager() {
    }

    static synchronized void setAccessor(ResourceDataAccessorAdapter a) {
        accessor = a;
    }

    /** Checks a resource's password through the data accessor; without one nobody is let in. */
    public static boolean authenticate(String userId, String password) {
        ResourceDataAccessorAdapter a;
        synchronized (ResourceManager.class) {
            a = accessor;
        }
        return a != null && a.authenticate(userId, password);
    }

    static synchronized Attributes attributes(String id) {
        Attributes a = resourceAttributes.get(id);
        if (a == null) {
            a = new Attributes();
            resourceAttributes.put(id, a);
        }
        return a;
    }

    public static Resource getResource(String id) {
        return id == null ? null : new Resource(id);
    }

    public static Organization getOrganization(String parentName, String name) {
        return new Organization(parentName, name);
    }

    private static int[] ids(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i).intValue();
        return result;
    }

    public static int[] getResourceTasks(int workflowId, Resource r) {
        return getResourceTasks(workflowId, r, 31);
    }

    /** The tasks of the workflow assigned to the resource whose state passes the task filter. */
    public static int[] getResourceTasks(int workflowId, Resource r, int taskFilter) {
        List<Integer> list = new ArrayList<Integer>();
        Workflow wf = WorkflowManager.getWorkflow(workflowId);
        if (wf != null) {
            for (Task t : wf.taskList()) {
                if (r.equals(t.getResource()) && (taskFilter & (1 << t.getState().getOrd())) != 0) list.add(t.getId());
            }
        }
        return ids(list);
    }

    public static boolean hasResource(int workflowId, Resource r) {
        return getResourceTasks(workflowId, r).length > 0;
    }

    public static int[] getResourceWorkflows(Resource r) {
        return getResourceWorkflows(r, 63);
    }

    /** The workflows passing the workflow filter that have a task assigned to the resource. */
    public static int[] getResourceWorkflows(Resource r, int workflowFilter) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (Workflow wf : WorkflowManager.workflowList()) {
            if (!WorkflowManager.matches(wf, workflowFilter)) continue;
            for (Task t : wf.taskList()) {
                if (r.equals(t.getResource())) {
                    set.add(wf.getId());
                    break;
                }
            }
        }
        return ids(new ArrayList<Integer>(set));
    }

    /**
     * The active tasks of active workflows assigned to the resource, optionally only those without
     * children and only asynchronous ones, which wait for the resource to finish them.
     */
    public static int[] getResourceWorklist(Resource r, boolean leavesOnly, boolean asyncOnly) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : WorkflowManager.workflowList()) {
            if (wf.getState() != WorkflowState.ACTIVE) continue;
            for (Task t : wf.taskList()) {
                if (t.getState() != TaskState.ACTIVE || !r.equals(t.getResource())) continue;
                if (leavesOnly && !t.childIds().isEmpty()) continue;
                if (asyncOnly && t.completesOnPerform()) continue;
                list.add(t.getId());
            }
        }
        return ids(list);
    }
}
