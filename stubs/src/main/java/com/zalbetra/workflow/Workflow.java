/*
 * Stand-in for com.zalbetra.workflow.Workflow, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow, that is a tree of tasks under a root task whose id is also the workflow's id, with
 * workflow attributes and routed documents. A workflow is named after its root task.
 */
public class Workflow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private WorkflowState state = WorkflowState.READY;
    private boolean activated;
    private boolean template;
    private int templateId;
    private String templateUID;
    private String uniqueKey;
    private String version = "1";
    private int priority;
    private long creationTime = System.currentTimeMillis();
    private final Attributes attributes = new Attributes();
    private final Map<String, Serializable> documents = new LinkedHashMap<String, Serializable>();
    private final Map<String, String> documentTypes = new LinkedHashMap<String, String>();

    public Workflow(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        Task root = getRootTask();
        return root == null ? null : root.getName();
    }

    /** The class name under which the workflow was created. */
    public String getType() {
        return getClass().getName();
    }

    public Task getRootTask() {
        return WorkflowManager.getTask(id);
    }

    public Task getTask(int taskId) {
        Task t = WorkflowManager.getTask(taskId);
        return (t != null && t.getWorkflowId() == id) ? t : null;
    }

    /** The task whose scoped id, its number within this workflow, is given. */
    public Task getScopedTask(int scopedId) {
        for (Task t : taskList()) {
            if (t.getScopedId() == scopedId) return t;
        }
        return null;
    }

    /** All tasks of the workflow, the root first and each parent before its children. */
    public Iterator getTasks() {
        return taskList().iterator();
    }

    /** All tasks, the root first and each parent before its children. */
    public List<Task> taskList() {
        List<Task> result = new ArrayList<Task>();
        Task root = getRootTask();
        if (root != null) collect(root, result);
        return result;
    }

    private static void collect(Task t, List<Task> result) {
        result.add(t);
        for (Integer child : new ArrayList<Integer>(t.childIds())) {
            Task c = WorkflowManager.getTask(child);
            if (c != null) collect(c, result);
        }
    }

    public Iterator getAbortedTasks() {
        List<Task> result = new ArrayList<Task>();
        for (Task t : taskList()) {
            if (t.getState() == TaskState.ABORTED) result.add(t);
        }
        return result.iterator();
    }

    public boolean hasAbortedTasks() {
        return getAbortedTasks().hasNext();
    }

    public WorkflowState getState() {
        return state;
    }

    void setState(WorkflowState state) {
        this.state = state;
    }

    public boolean isActivated() {
        return activated;
    }

    void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isDone() {
        return state == WorkflowState.COMPLETED;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    /** A workflow is valid when it has a root task and every predecessor is one of its tasks. */
    public boolean isValid() {
        List<Task> tasks = taskList();
        if (tasks.isEmpty()) return false;
        for (Task t : tasks) {
            for (Integer p : t.predecessorIds()) {
                if (getTask(p) == null) return false;
            }
        }
        return true;
    }

    public int getTemplateId() {
        return templateId;
    }

    void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateUID() {
        return templateUID;
    }

    public void setTemplateUID(String templateUID) {
        this.templateUID = templateUID;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /** The version of a template; templates sharing a UID are told apart by it. */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    long getCreationTime() {
        return creationTime;
    }

    // ---- attributes

    Attributes attributes() {
        return attributes;
    }

    public boolean attributeExists(String name, boolean shared) {
        return attributes.exists(name);
    }

    public void addAttribute(String name, Object value, String type, boolean shared) {
        attributes.add(name, value, type);
    }

    public void setAttribute(String name, Object value, boolean shared) {
        attributes.set(name, value);
    }

    public Object getAttribute(String name, boolean shared) {
        return attributes.get(name);
    }

    public Object retrieveAttribute(String name) {
        return attributes.get(name);
    }

    public void storeAttribute(String name, Object value, String type) {
        attributes.store(name, value, type);
    }

    // ---- documents

    public void setDocument(String name, Serializable doc) {
        setDocument(name, doc, doc == null ? null : doc.getClass().getName());
    }

    public synchronized void setDocument(String name, Serializable doc, String type) {
        documents.put(name, doc);
        documentTypes.put(name, type);
    }

    public synchronized void deleteDocument(String name) {
        documents.remove(name);
        documentTypes.remove(name);
    }

    public synchronized Serializable getDocument(String name) {
        return documents.get(name);
    }

    public synchronized String getDocumentType(String name) {
        return documentTypes.get(name);
    }

    /** The names of the routed documents. */
    public synchronized Iterator getDocuments() {
        return new ArrayList<String>(documents.keySet()).iterator();
    }

    public String toString() {
        return getName() + " (" + id + ")";
    }
}
