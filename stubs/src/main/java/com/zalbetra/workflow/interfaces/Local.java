/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow.interfaces;

import com.zalbetra.workflow.Organization;
import com.zalbetra.workflow.WorkflowBean;
import com.zalbetra.workflow.WorkflowListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The client views of the engine running in this process.
 */
final class Local {

    private Local() {
    }

    private static List<Integer> list(int[] ids) {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < ids.length; i++) result.add(Integer.valueOf(ids[i]));
        return result;
    }

    static final class LocalEngine implements Engine {
        private final String id;
        private final WorkflowManager workflowManager = new LocalWorkflowManager();
        private final ResourceManager resourceManager = new LocalResourceManager();

        LocalEngine(String id) {
            this.id = id == null ? "local" : id;
        }

        public String getId() {
            return id;
        }

        public WorkflowManager getWorkflowManager() {
            return workflowManager;
        }

        public ResourceManager getResourceManager() {
            return resourceManager;
        }

        public void activateWorkflow(Workflow workflow) {
            com.zalbetra.workflow.Engine.getEngine().activateWorkflow(((LocalWorkflow) workflow).wf);
        }

        public void addWorkflowListener(WorkflowListener listener) {
            com.zalbetra.workflow.Engine.getEngine().addWorkflowListener(listener);
        }

        public void shutdown() {
            com.zalbetra.workflow.Engine.getEngine().shutdown();
        }
    }

    static final class LocalWorkflowManager implements WorkflowManager {
        public Workflow getWorkflow(int id) {
            com.zalbetra.workflow.Workflow wf = com.zalbetra.workflow.WorkflowManager.getWorkflow(id);
            return wf == null ? null : new LocalWorkflow(wf);
        }

        public Task getTask(int id) {
            return task(com.zalbetra.workflow.WorkflowManager.getTask(id));
        }

        public WorkflowBean getWorkflowBean(int workflowId) {
            com.zalbetra.workflow.Workflow wf = com.zalbetra.workflow.WorkflowManager.getWorkflow(workflowId);
            return wf == null ? null : new WorkflowBean(wf, true);
        }

        public WorkflowBean getWorkflowBean(Workflow workflow) {
            return getWorkflowBean(workflow.getId());
        }

        public List getWorkflowTemplates() {
            return list(com.zalbetra.workflow.WorkflowManager.getWorkflowTemplates());
        }

        public Workflow instantiateWorkflow(Workflow template, String name) {
            return new LocalWorkflow(com.zalbetra.workflow.WorkflowManager.instantiateWorkflow(
                ((LocalWorkflow) template).wf, name));
        }

        public String exportXML(int workflowId) {
            com.zalbetra.workflow.Workflow wf = com.zalbetra.workflow.WorkflowManager.getWorkflow(workflowId);
            return wf == null ? null : com.zalbetra.workflow.WorkflowManager.exportXML(wf);
        }
    }

    /** The roles that tasks of the engine are offered to. */
    private static Set<com.zalbetra.workflow.Role> knownRoles() {
        Set<com.zalbetra.workflow.Role> roles = new LinkedHashSet<com.zalbetra.workflow.Role>();
        for (com.zalbetra.workflow.Workflow wf : com.zalbetra.workflow.WorkflowManager.workflowList()) {
            for (com.zalbetra.workflow.Task t : wf.taskList()) {
                if (t.getRole() != null) roles.add(t.getRole());
            }
        }
        return roles;
    }

    static final class LocalResourceManager implements ResourceManager {
        public Resource getResource(String id) {
            return id == null ? null : new LocalResource(com.zalbetra.workflow.ResourceManager.getResource(id));
        }

        public Role getRole(String fullyQualifiedName) {
            for (com.zalbetra.workflow.Role r : knownRoles()) {
                LocalRole role = new LocalRole(r);
                if (role.getFullyQualifiedName().equals(fullyQualifiedName)) return role;
            }
            return null;
        }

        public List getResourceWorklist(Resource resource, boolean leavesOnly, boolean asyncOnly) {
            return list(com.zalbetra.workflow.ResourceManager.getResourceWorklist(
                ((LocalResource) resource).r, leavesOnly, asyncOnly));
        }

        public List getResourceWorkflows(Resource resource) {
            return list(com.zalbetra.workflow.ResourceManager.getResourceWorkflows(((LocalResource) resource).r));
        }
    }

    static final class LocalResource implements Resource {
        final com.zalbetra.workflow.Resource r;

        LocalResource(com.zalbetra.workflow.Resource r) {
            this.r = r;
        }

        public String getId() {
            return r.getId();
        }

        public String getName() {
            return r.getId();
        }

        public List getRoles() {
            List<Role> roles = new ArrayList<Role>();
            for (com.zalbetra.workflow.Role role : knownRoles()) roles.add(new LocalRole(role));
            return roles;
        }

        public List getAssignableTasks(Role role) {
            List<Integer> ids = new ArrayList<Integer>();
            com.zalbetra.workflow.Role wanted = ((LocalRole) role).role;
            for (com.zalbetra.workflow.Workflow wf : com.zalbetra.workflow.WorkflowManager.workflowList()) {
                for (com.zalbetra.workflow.Task t : wf.taskList()) {
                    if (t.getResource() == null && wanted.equals(t.getRole())
                        && t.getState() == com.zalbetra.workflow.TaskState.ACTIVE) {
                        ids.add(Integer.valueOf(t.getId()));
                    }
                }
            }
            return ids;
        }

        public String toString() {
            return r.getId();
        }
    }

    static final class LocalRole implements Role {
        final com.zalbetra.workflow.Role role;

        LocalRole(com.zalbetra.workflow.Role role) {
            this.role = role;
        }

        public String getFullyQualifiedName() {
            Organization o = role.getOrganization();
            return o == null ? role.getName() : o.getName() + "/" + role.getName();
        }

        public String toString() {
            return getFullyQualifiedName();
        }
    }

    static Task task(com.zalbetra.workflow.Task t) {
        return t == null ? null : new LocalTask(t);
    }

    static final class LocalTask implements Task {
        final com.zalbetra.workflow.Task t;

        LocalTask(com.zalbetra.workflow.Task t) {
            this.t = t;
        }

        public int getId() {
            return t.getId();
        }

        public String getName() {
            return t.getName();
        }

        public Workflow getWorkflow() {
            com.zalbetra.workflow.Workflow wf = t.getWorkflow();
            return wf == null ? null : new LocalWorkflow(wf);
        }

        public Task getParent() {
            return task(t.getParent());
        }

        public Collection getChildren() {
            List<Task> result = new ArrayList<Task>();
            for (Iterator i = t.getChildren(); i.hasNext();) result.add(task((com.zalbetra.workflow.Task) i.next()));
            return result;
        }

        public int getChildCount() {
            return t.childIds().size();
        }

        public Collection getPredecessors() {
            List<Task> result = new ArrayList<Task>();
            for (Iterator i = t.getPredecessors(); i.hasNext();) result.add(task((com.zalbetra.workflow.Task) i.next()));
            return result;
        }

        public Resource getResource() {
            return t.getResource() == null ? null : new LocalResource(t.getResource());
        }

        public void setResource(Resource resource) {
            t.setResource(resource == null ? null : ((LocalResource) resource).r);
        }

        public Object retrieveAttribute(String name) {
            return t.retrieveAttribute(name);
        }

        public void storeAttribute(String name, Serializable value, String type) {
            t.storeAttribute(name, value, type);
        }

        public Date getEndDate() {
            return t.getEndDate();
        }

        public void setDone() {
            t.setDone();
        }
    }

    static final class LocalWorkflow implements Workflow {
        final com.zalbetra.workflow.Workflow wf;

        LocalWorkflow(com.zalbetra.workflow.Workflow wf) {
            this.wf = wf;
        }

        public int getId() {
            return wf.getId();
        }

        public String getName() {
            return wf.getName();
        }

        public String getTemplateUID() {
            return wf.getTemplateUID();
        }

        public String getVersion() {
            return wf.getVersion();
        }

        public Collection getDocuments() {
            List<Object> names = new ArrayList<Object>();
            for (Iterator i = wf.getDocuments(); i.hasNext();) names.add(i.next());
            return names;
        }

        public Serializable getDocument(String name) {
            return wf.getDocument(name);
        }

        public void setDocument(String name, Serializable document) {
            wf.setDocument(name, document);
        }

        public void removeDocument(String name) {
            wf.deleteDocument(name);
        }
    }
}
