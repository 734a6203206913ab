/*
 * Stand-in for com.zalbetra.workflow.Task, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A task of a workflow. The engine creates tasks by reflection through a constructor taking a
 * Key; subclasses put their work in perform(). Tasks form a tree under the workflow's root task;
 * a child starts when its parent is active and all its predecessors are done, and a parent is
 * done once all its children are.
 */
public class Task implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Key key;
    private String name = "";
    private TaskState state = TaskState.READY;
    private Resource resource;
    private Role role;
    private int parentId;
    private final List<Integer> children = new ArrayList<Integer>();
    private final List<Integer> predecessors = new ArrayList<Integer>();
    private final Map<String, Integer> links = new HashMap<String, Integer>();
    private Date startDate;
    private Date endDate;
    private Date earliestStartDate;
    private long duration;
    private float progress;
    private String notes;
    private int priority;
    private int scopedId;
    private Point location = new Point(0, 0);
    private final Attributes attributes = new Attributes();

    public Task(Key key) {
        this.key = key;
    }

    public int getId() {
        return key.getTaskId();
    }

    public int getWorkflowId() {
        return key.getWorkflowId();
    }

    public Workflow getWorkflow() {
        return WorkflowManager.getWorkflow(key.getWorkflowId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public TaskState getState() {
        return state;
    }

    void setState(TaskState state) {
        this.state = state;
    }

    public boolean isRoot() {
        return parentId == 0;
    }

    public Task getParent() {
        return parentId == 0 ? null : WorkflowManager.getTask(parentId);
    }

    void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public Iterator getChildren() {
        return tasks(children).iterator();
    }

    /** The ids of the child tasks, in order. */
    public List<Integer> childIds() {
        return children;
    }

    public Iterator getPredecessors() {
        return tasks(predecessors).iterator();
    }

    public Iterator getSuccessors() {
        List<Task> result = new ArrayList<Task>();
        Task parent = getParent();
        if (parent != null) {
            for (Integer id : parent.children) {
                Task sibling = WorkflowManager.getTask(id);
                if (sibling != null && sibling.predecessors.contains(getId())) result.add(sibling);
            }
        }
        return result.iterator();
    }

    public void addPredecessor(Task predecessor) {
        if (!predecessors.contains(predecessor.getId())) predecessors.add(predecessor.getId());
    }

    public void removePredecessor(Task predecessor) {
        predecessors.remove(Integer.valueOf(predecessor.getId()));
    }

    List<Integer> predecessorIds() {
        return predecessors;
    }

    /**
     * Named references to other tasks of the workflow (a branch's targets, an escalation's
     * target); copies and imports map them to the new task ids as they do predecessors.
     */
    Map<String, Integer> links() {
        return links;
    }

    Task getLink(String name) {
        Integer id = links.get(name);
        return id == null ? null : WorkflowManager.getTask(id);
    }

    void setLink(String name, Task target) {
        if (target == null) links.remove(name);
        else links.put(name, target.getId());
    }

    /**
     * Whether the flow passes from this task, once done, to the given successor; tasks that
     * choose among their successors (branches) say no to those not chosen.
     */
    boolean passesTo(Task successor) {
        return true;
    }

    private static List<Task> tasks(List<Integer> ids) {
        List<Task> result = new ArrayList<Task>();
        for (Integer id : ids) {
            Task t = WorkflowManager.getTask(id);
            if (t != null) result.add(t);
        }
        return result;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Date getStartDate() {
        return startDate;
    }

    void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getEarliestStartDate() {
        return earliestStartDate;
    }

    public void setEarliestStartDate(Date earliestStartDate) {
        this.earliestStartDate = earliestStartDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getScopedId() {
        return scopedId;
    }

    public void setScopedId(int scopedId) {
        this.scopedId = scopedId;
    }

    public Point getLocation() {
        return new Point(location);
    }

    public void setLocation(Point location) {
        this.location = new Point(location);
    }

    public void setLocation(int x, int y) {
        this.location = new Point(x, y);
    }

    /** A task of a template workflow is a template task. */
    public boolean isTemplate() {
        Workflow wf = getWorkflow();
        return wf != null && wf.isTemplate();
    }

    // ---- attributes: local ones belong to the task, shared ones to its workflow

    private Attributes scope(boolean shared) {
        if (shared) {
            Workflow wf = getWorkflow();
            if (wf == null) throw new WorkflowRuntimeException("Task " + getId() + " has no workflow");
            return wf.attributes();
        }
        return attributes;
    }

    Attributes attributes() {
        return attributes;
    }

    public boolean attributeExists(String name, boolean shared) {
        return scope(shared).exists(name);
    }

    public void addAttribute(String name, Object value, String type, boolean shared) {
        scope(shared).add(name, value, type);
    }

    public void setAttribute(String name, Object value, boolean shared) {
        scope(shared).set(name, value);
    }

    public Object getAttribute(String name, boolean shared) {
        return scope(shared).get(name);
    }

    public void removeAttribute(String name, boolean shared) {
        scope(shared).remove(name);
    }

    /** Sets a local attribute, adding it if it does not exist yet. */
    public void storeAttribute(String name, Object value, String type) {
        attributes.store(name, value, type);
    }

    /** Reads an attribute, looking first at the task and then at its workflow. */
    public Object retrieveAttribute(String name) {
        if (attributes.exists(name)) return attributes.get(name);
        Workflow wf = getWorkflow();
        return wf == null ? null : wf.retrieveAttribute(name);
    }

    // ---- life cycle

    /** Called once the task has been created and added to its workflow. */
    public void initialized() {
    }

    /** Called just before the task becomes active. */
    public void preActivate() {
    }

    /** The task's work, run when it becomes active. */
    public void perform() {
    }

    /** Called once the task has ended as done (not when it is aborted or passed over). */
    protected void completed() {
    }

    /** Whether the engine ends the task as soon as perform() has returned. */
    protected boolean completesOnPerform() {
        return true;
    }

    public void setDone() {
        Engine.getEngine().taskDone(this);
    }

    public void abort() {
        Engine.getEngine().abortTask(this);
    }

    public void forceDone() {
        Engine.getEngine().taskDone(this);
    }

    public void forceReady() {
        Engine.getEngine().resetTask(this);
    }

    public String toString() {
        return name + " (" + getId() + ")";
    }
}
