/*
 * Stand-in for com.zalbetra.workflow.WorkflowManager, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The registry of workflows and tasks. Workflows and tasks share one id sequence and a workflow's
 * id is that of its root task. This stand-in keeps them in memory for the life of the process.
 */
public final class WorkflowManager {

    private static final Map<Integer, Workflow> workflows = new LinkedHashMap<Integer, Workflow>();
    private static final Map<Integer, Task> tasks = new HashMap<Integer, Task>();
    private static int nextId = 1;

    private WorkflowManager() {
    }

    static synchronized int newId() {
        return nextId++;
    }

    // ---- creation

    static Task newTask(Class taskType, int workflowId, int taskId, String name) {
        if (taskType == null) taskType = SynchronousTask.class;
        if (!Task.class.isAssignableFrom(taskType)) {
            throw new WorkflowRuntimeException(taskType.getName() + " is not a task class");
        }
        try {
            Constructor c = taskType.getConstructor(new Class[] { Key.class });
            Task t = (Task) c.newInstance(new Object[] { new Key(workflowId, taskId) });
            t.setName(name);
            return t;
        } catch (Exception ex) {
            throw new WorkflowRuntimeException("Cannot create task of class " + taskType.getName(), ex);
        }
    }

    static Workflow newWorkflow(Class workflowType, int id) {
        if (workflowType == null || workflowType == Workflow.class) return new Workflow(id);
        try {
            return (Workflow) workflowType.getConstructor(new Class[] { Integer.TYPE })
                .newInstance(new Object[] { Integer.valueOf(id) });
        } catch (Exception ex) {
            throw new WorkflowRuntimeException("Cannot create workflow of class " + workflowType.getName(), ex);
        }
    }

    static synchronized void register(Workflow wf) {
        workflows.put(wf.getId(), wf);
    }

    static synchronized void register(Task t) {
        tasks.put(t.getId(), t);
    }

    public static Workflow createWorkflow(String name, Class workflowType, Resource owner, Class rootTaskType) {
        return createWorkflow(name, workflowType, owner, rootTaskType, false);
    }

    /** Creates a workflow, or a template when asked, with its root task. */
    public static Workflow createWorkflow(String name, Class workflowType, Resource owner, Class rootTaskType,
                                          boolean template) {
        int id = newId();
        Workflow wf = newWorkflow(workflowType, id);
        wf.setTemplate(template);
        Task root = newTask(rootTaskType, id, id, name);
        root.setResource(owner);
        register(root);
        register(wf);
        root.initialized();
        return wf;
    }

    public static Task addChildTask(Task parent, Class taskType) {
        return addChildTask(parent, taskType, "");
    }

    public static Task addChildTask(Task parent, Class taskType, String name) {
        return addChildTask(parent, taskType, name, null, new Task[0]);
    }

    public static Task addChildTask(Task parent, Class taskType, String name, Date earliestStart, Task[] predecessors) {
        if (parent == null) throw new WorkflowRuntimeException("No parent task");
        Task t = newTask(taskType, parent.getWorkflowId(), newId(), name);
        t.setParentId(parent.getId());
        t.setEarliestStartDate(earliestStart);
        t.setScopedId(parent.getWorkflow().taskList().size());
        if (predecessors != null) {
            for (int i = 0; i < predecessors.length; i++) t.addPredecessor(predecessors[i]);
        }
        register(t);
        parent.childIds().add(t.getId());
        t.initialized();
        return t;
    }

    // ---- look-up

    public static synchronized Task getTask(int id) {
        return tasks.get(id);
    }

    public static String getTaskName(int id) {
        Task t = getTask(id);
        return t == null ? null : t.getName();
    }

    public static int getTaskWorkflow(int id) {
        Task t = getTask(id);
        return t == null ? -1 : t.getWorkflowId();
    }

    public static synchronized Workflow getWorkflow(int id) {
        return workflows.get(id);
    }

    public static String getWorkflowName(int id) {
        Workflow wf = getWorkflow(id);
        return wf == null ? null : wf.getName();
    }

    public static WorkflowBean getShallowWorkflowBean(int id) {
        Workflow wf = getWorkflow(id);
        return wf == null ? null : new WorkflowBean(wf, false);
    }

    /** All workflows, in the order they were made. */
    public static synchronized List<Workflow> workflowList() {
        return new ArrayList<Workflow>(workflows.values());
    }

    private static int[] ids(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i).intValue();
        return result;
    }

    public static int[] getAllWorkflows() {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) list.add(wf.getId());
        return ids(list);
    }

    /**
     * Whether a workflow passes a filter: 1 ready, 2 active, 4 completed, 8 aborted, 16 with
     * aborted tasks, 32 templates; the bits may be combined.
     */
    static boolean matches(Workflow wf, int filter) {
        if (wf.isTemplate()) return (filter & 32) != 0;
        if ((filter & (1 << wf.getState().getOrd())) != 0) return true;
        return (filter & 16) != 0 && wf.hasAbortedTasks();
    }

    public static int[] getWorkflows(int filter) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            if (matches(wf, filter)) list.add(wf.getId());
        }
        return ids(list);
    }

    /** Ids, as Integers, of the workflows whose name matches the regular expression. */
    public static Iterator getWorkflowsByNamePattern(String pattern) {
        Pattern p = Pattern.compile(pattern == null ? ".*" : pattern);
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            String name = wf.getName();
            if (name != null && p.matcher(name).matches()) list.add(wf.getId());
        }
        return list.iterator();
    }

    public static int[] getWorkflowsFromTemplate(int templateId) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            if (!wf.isTemplate() && wf.getTemplateId() == templateId) list.add(wf.getId());
        }
        return ids(list);
    }

    public static int[] getWorkflowTemplates() {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            if (wf.isTemplate()) list.add(wf.getId());
        }
        return ids(list);
    }

    /** The id of the workflow with that unique key, or -1. */
    public static int getWorkflowWithUniqueKey(String key) {
        for (Workflow wf : workflowList()) {
            if (key != null && key.equals(wf.getUniqueKey())) return wf.getId();
        }
        return -1;
    }

    /** The template with that UID; of several versions, the one deployed last. */
    public static Workflow getTemplateByUID(String uid) {
        Workflow found = null;
        for (Workflow wf : workflowList()) {
            if (wf.isTemplate() && uid != null && uid.equals(wf.getTemplateUID())) found = wf;
        }
        return found;
    }

    public static Workflow getTemplateByUID(String uid, String version) {
        for (Workflow wf : workflowList()) {
            if (wf.isTemplate() && uid != null && uid.equals(wf.getTemplateUID())
                && (version == null || version.equals(wf.getVersion()))) {
                return wf;
            }
        }
        return null;
    }

    private static boolean attributesMatch(Object holder, String[] names, String[] values, Boolean[] shared) {
        for (int i = 0; i < names.length; i++) {
            boolean s = shared != null && shared[i] != null && shared[i].booleanValue();
            Object v = holder instanceof Task
                ? ((Task) holder).getAttribute(names[i], s)
                : ((Workflow) holder).getAttribute(names[i], s);
            if (v == null || !String.valueOf(v).equals(values[i])) return false;
        }
        return true;
    }

    /** Ids, as Integers, of the workflows carrying all the given attribute values. */
    public static List getWorkflowsByAttributes(String[] names, String[] values, Boolean[] shared) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            if (attributesMatch(wf, names, values, shared)) list.add(wf.getId());
        }
        return list;
    }

    /** Ids, as Integers, of the tasks carrying all the given attribute values. */
    public static List getTasksByAttributes(String[] names, String[] values, Boolean[] shared) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            for (Task t : wf.taskList()) {
                if (attributesMatch(t, names, values, shared)) list.add(t.getId());
            }
        }
        return list;
    }

    /**
     * Ids, as Integers, of the tasks whose workflow passes the workflow filter and whose state
     * passes the task filter (1 ready, 2 active, 4 done, 8 aborted, 16 passive), optionally only
     * those of one resource and those for one role.
     */
    public static List getTasks(int workflowFilter, int taskFilter, boolean filterResource, Resource resource,
                                boolean filterRole, Role role) {
        List<Integer> list = new ArrayList<Integer>();
        for (Workflow wf : workflowList()) {
            if (!matches(wf, workflowFilter)) continue;
            for (Task t : wf.taskList()) {
                if ((taskFilter & (1 << t.getState().getOrd())) == 0) continue;
                if (filterResource && (resource == null || !resource.equals(t.getResource()))) continue;
                if (filterRole && (role == null || !role.equals(t.getRole()))) continue;
                list.add(t.getId());
            }
        }
        return list;
    }

    // ---- copies

    private static Workflow copy(Workflow from, String name, boolean template) {
        int id = newId();
        Workflow wf = newWorkflow(from.getClass(), id);
        wf.setTemplate(template);
        wf.setTemplateUID(from.getTemplateUID());
        wf.setVersion(from.getVersion());
        wf.setPriority(from.getPriority());
        from.attributes().copyTo(wf.attributes());
        register(wf);
        Map<Integer, Integer> newIds = new HashMap<Integer, Integer>();
        copyTask(from.getRootTask(), id, id, 0, newIds);
        for (Task t : from.taskList()) {
            Task n = getTask(newIds.get(t.getId()));
            for (Integer p : t.predecessorIds()) {
                Integer np = newIds.get(p);
                if (np != null) n.predecessorIds().add(np);
            }
            for (Map.Entry<String, Integer> link : t.links().entrySet()) {
                Integer nl = newIds.get(link.getValue());
                if (nl != null) n.links().put(link.getKey(), nl);
            }
        }
        Task root = wf.getRootTask();
        if (name != null) root.setName(name);
        return wf;
    }

    private static void copyTask(Task from, int workflowId, int id, int parentId, Map<Integer, Integer> newIds) {
        Task t = newTask(from.getClass(), workflowId, id, from.getName());
        newIds.put(from.getId(), id);
        t.setParentId(parentId);
        t.setResource(from.getResource());
        t.setRole(from.getRole());
        t.setLocation(from.getLocation());
        t.setDuration(from.getDuration());
        t.setEarliestStartDate(from.getEarliestStartDate());
        t.setNotes(from.getNotes());
        t.setPriority(from.getPriority());
        t.setScopedId(from.getScopedId());
        from.attributes().copyTo(t.attributes());
        register(t);
        if (parentId != 0) getTask(parentId).childIds().add(id);
        for (Integer child : from.childIds()) {
            copyTask(getTask(child), workflowId, newId(), id, newIds);
        }
        t.initialized();
    }

    public static Workflow copyWorkflow(Workflow from, String name) {
        return copy(from, name, from.isTemplate());
    }

    /** Makes a new, not yet active workflow from a template. */
    public static Workflow instantiateWorkflow(Workflow template, String name) {
        Workflow wf = copy(template, name, false);
        wf.setTemplateId(template.getId());
        return wf;
    }

    /** Instantiates the template whose name is given. */
    public static Workflow instantiateWorkflow(String templateName, String name) {
        for (Workflow wf : workflowList()) {
            if (wf.isTemplate() && templateName.equals(wf.getName())) return instantiateWorkflow(wf, name);
        }
        throw new WorkflowRuntimeException("No template named " + templateName);
    }

    // ---- removal

    public static void removeTask(int id) {
        Task t = getTask(id);
        if (t == null) return;
        if (t.isRoot()) {
            removeWorkflow(t.getWorkflowId());
            return;
        }
        Task parent = t.getParent();
        if (parent != null) parent.childIds().remove(Integer.valueOf(id));
        unregister(t);
    }

    private static synchronized void unregister(Task t) {
        for (Integer child : t.childIds()) {
            Task c = tasks.get(child);
            if (c != null) unregister(c);
        }
        tasks.remove(t.getId());
        for (Task other : tasks.values()) other.predecessorIds().remove(Integer.valueOf(t.getId()));
    }

    public static void removeWorkflow(int id) {
        Workflow wf = getWorkflow(id);
        if (wf == null) return;
        Task root = wf.getRootTask();
        if (root != null) unregister(root);
        synchronized (WorkflowManager.class) {
            workflows.remove(id);
        }
    }

    /** Removes the completed or aborted workflows started before the date. */
    public static void removeOldWorkflows(Date olderThan) {
        removeOldWorkflows(olderThan, false);
    }

    /** As removeOldWorkflows(Date), also removing unfinished ones when asked. */
    public static void removeOldWorkflows(Date olderThan, boolean includeIncomplete) {
        for (Workflow wf : workflowList()) {
            if (wf.isTemplate() || wf.getCreationTime() >= olderThan.getTime()) continue;
            int ord = wf.getState().getOrd();
            boolean finished = ord == WorkflowState.COMPLETED.ord || ord == WorkflowState.ABORTED.ord;
            if (finished || includeIncomplete) removeWorkflow(wf.getId());
        }
    }

    /**
     * Archives the finished workflows older than the date. This stand-in keeps no archive store,
     * so archiving takes them out of the running engine.
     */
    public static void archiveWorkflows(Date olderThan) {
        removeOldWorkflows(olderThan, false);
    }

    // ---- XML

    public static void exportXML(Writer writer, Workflow wf) {
        try {
            writer.write(WorkflowXML.write(wf));
            writer.flush();
        } catch (IOException ex) {
            throw new WorkflowRuntimeException("Cannot write workflow " + wf.getId(), ex);
        }
    }

    public static String exportXML(Workflow wf) {
        StringWriter w = new StringWriter();
        exportXML(w, wf);
        return w.toString();
    }

    /** Makes a workflow from its XML form; IOException when the XML cannot be read. */
    public static Workflow importXML(String xml) throws IOException {
        return WorkflowXML.read(xml);
    }
}
