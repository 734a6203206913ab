package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.AsynchronousTask;
import com.zalbetra.workflow.Subflow;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSAsynchronousTask;
import com.cymelia.docushare.workflow.DSExternalEventTask;
import com.cymelia.docushare.workflow.DSSubflowTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.impl.DSAsynchronousTaskImpl;
import com.cymelia.docushare.workflow.impl.DSSynchronousTaskImpl;
import com.cymelia.docushare.workflow.impl.DSTaskImpl;
import com.cymelia.docushare.workflow.impl.DSWorkflowImpl;
import com.cymelia.docushare.workflow.impl.RemoteDSTask;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Connects the engine's tasks and workflows with their DocuShare forms. A task type has three
 * classes named alike: the DocuShare task com.cymelia.docushare.workflow.impl.DSXxxTaskImpl that
 * clients hold, the engine task com.cymelia.docushare.workflow.drala.DralaXxxTask that the engine
 * runs, and the remote object com.cymelia.docushare.workflow.drala.DralaXxxTaskImpl that serves
 * the DocuShare task. The DocuShare class of each engine task is kept in its "DSTask" attribute.
 * Where a type has no engine class of its own, DralaSynchronousTask or DralaAsynchronousTask runs
 * its DocuShare task (external events and subflows use the engine's own kinds); where it has no
 * server class of its own, the synchronous or asynchronous one serves it. Remote objects are made
 * once per task and workflow.
 */
public final class RemoteUtility {

    private static final String IMPL_PACKAGE = "com.cymelia.docushare.workflow.impl.";

    private static final String DRALA_PACKAGE = "com.cymelia.docushare.workflow.drala.";

    private static String mAdminEmail = null;

    private static DralaClassLoader mClassLoader = null;

    /**
     * Keyed by engine task id; this class never removes entries, so one remote object serves a
     * task for the life of the process.
     */
    private static final Map<Integer, RemoteDSTask> mRemoteTasks = new HashMap<Integer, RemoteDSTask>();

    private static final Map<Integer, DralaWorkflowImpl> mRemoteWorkflows = new HashMap<Integer, DralaWorkflowImpl>();

    private RemoteUtility() {
    }

    /** The address workflow mail is sent from when no other sender is given. */
    public static synchronized String getAdminEmail() {
        return mAdminEmail;
    }

    public static synchronized void setAdminEmail(String adminEmail) {
        mAdminEmail = adminEmail;
    }

    /** The loader for task and callback classes, including JAR files added at run time. */
    public static synchronized DralaClassLoader getClassLoader() {
        // Made on first use and then reused, so JAR files added to it stay visible to later loads.
        if (mClassLoader == null) {
            mClassLoader = new DralaClassLoader(RemoteUtility.class.getClassLoader());
        }
        return mClassLoader;
    }

    private static Class load(String className) {
        try {
            // Initializes the class; a missing class gives null rather than an exception, and each
            // caller falls back.
            return Class.forName(className, true, getClassLoader());
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    /** "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl" gives "RoutingTask". */
    private static String baseName(String dsTaskClass) {
        String name = dsTaskClass.substring(dsTaskClass.lastIndexOf('.') + 1);
        if (name.endsWith("Impl")) {
            name = name.substring(0, name.length() - 4);
        }
        // Every "DS" in the name is removed, not only the leading one.
        return name.replace("DS", "");
    }

    /**
     * The engine task class for a DocuShare task class.
     *
     * @throws DSException when the DocuShare task class does not exist
     */
    public static Class getDSTaskClass(String dsTaskClass) throws DSException {
        // Order: an engine class DralaXxx named after the DocuShare class wins; then a DocuShare
        // class that is itself an engine task; then the engine kinds for external events and
        // subflows; then the generic synchronous or asynchronous one.
        Class engineClass = load(DRALA_PACKAGE + "Drala" + baseName(dsTaskClass));
        if (engineClass != null && Task.class.isAssignableFrom(engineClass)) {
            return engineClass;
        }
        Class dsClass = load(dsTaskClass);
        if (dsClass == null) {
            throw new DSException("Unknown task class " + dsTaskClass);
        }
        if (Task.class.isAssignableFrom(dsClass)) {
            return dsClass;
        }
        if (DSExternalEventTask.class.isAssignableFrom(dsClass)) {
            return ExternalEventTask.class;
        }
        if (DSSubflowTask.class.isAssignableFrom(dsClass)) {
            return Subflow.class;
        }
        return DSAsynchronousTask.class.isAssignableFrom(dsClass)
            ? DralaAsynchronousTask.class
            : DralaSynchronousTask.class;
    }

    /** The engine workflow class for a DocuShare workflow class. */
    public static Class getDSWorkflowClass(String dsWorkflowClass) {
        Class c = dsWorkflowClass == null ? null : load(dsWorkflowClass);
        // An unknown class, one that is not a workflow, or null gives the plain engine Workflow.
        return (c != null && Workflow.class.isAssignableFrom(c)) ? c : Workflow.class;
    }

    /** The DocuShare task class of an engine task. */
    private static String dsTaskClassName(Task task) {
        Object name = task.getAttribute("DSTask", false);
        // An empty attribute counts as unset; the engine task's own kind then picks the generic
        // DocuShare class.
        if (name != null && name.toString().length() > 0) {
            return name.toString();
        }
        return (task instanceof AsynchronousTask)
            ? IMPL_PACKAGE + "DSAsynchronousTaskImpl"
            : IMPL_PACKAGE + "DSSynchronousTaskImpl";
    }

    /** The remote object serving an engine task, made on first use. */
    public static RemoteDSTask getRemoteDSTask(Task task) throws DSException, RemoteException {
        // The lock is held while the object is built and exported, so two callers never make two
        // remote objects for one task.
        synchronized (mRemoteTasks) {
            RemoteDSTask remote = mRemoteTasks.get(task.getId());
            if (remote != null) {
                return remote;
            }
            Class serverClass = load(DRALA_PACKAGE + "Drala" + baseName(dsTaskClassName(task)) + "Impl");
            // A class that is missing or is not a RemoteDSTask falls back to the generic server
            // class for the engine task's kind.
            if (serverClass == null || !RemoteDSTask.class.isAssignableFrom(serverClass)) {
                serverClass = (task instanceof AsynchronousTask)
                    ? DralaAsynchronousTaskImpl.class
                    : DralaSynchronousTaskImpl.class;
            }
            try {
                // Every server class needs a public (int workflowId, int taskId) constructor.
                Constructor c = serverClass.getConstructor(new Class[] { Integer.TYPE, Integer.TYPE });
                remote = (RemoteDSTask) c.newInstance(new Object[] {
                    Integer.valueOf(task.getWorkflowId()), Integer.valueOf(task.getId()) });
            } catch (java.lang.reflect.InvocationTargetException ex) {
                // Unwraps the constructor's own DSException or RemoteException so callers see it
                // unchanged.
                Throwable cause = ex.getCause();
                if (cause instanceof DSException) throw (DSException) cause;
                if (cause instanceof RemoteException) throw (RemoteException) cause;
                throw new DSException("Cannot serve task " + task.getId(), cause);
            } catch (Exception ex) {
                throw new DSException("Cannot serve task " + task.getId(), ex);
            }
            // Only a successfully built object is cached; after a failure the next call tries
            // again.
            mRemoteTasks.put(task.getId(), remote);
            return remote;
        }
    }

    /** The DocuShare task for an engine task, of the class named in its "DSTask" attribute. */
    public static DSTask getDSTask(Task task) throws DSException, RemoteException {
        if (task == null) {
            return null;
        }
        String className = dsTaskClassName(task);
        Class c = load(className);
        if (c == null || !DSTaskImpl.class.isAssignableFrom(c)) {
            c = (task instanceof AsynchronousTask) ? DSAsynchronousTaskImpl.class : DSSynchronousTaskImpl.class;
        }
        DSTaskImpl dsTask;
        try {
            // A new DocuShare task object on each call; all of them share the one cached remote
            // object.
            dsTask = (DSTaskImpl) c.newInstance();
        } catch (Exception ex) {
            throw new DSException("Cannot create task " + className, ex);
        }
        dsTask.setRemoteDSTask(getRemoteDSTask(task));
        return dsTask;
    }

    /** The DocuShare workflow for the engine workflow with the given id. */
    public static DSWorkflow getDSWorkflow(int workflowId) throws DSException, RemoteException {
        // Checked first, so no remote object is made or cached for a workflow the engine lacks.
        if (WorkflowManager.getWorkflow(workflowId) == null) {
            throw new DSException(DSException.WORKFLOW_ERROR_CREATING_WORKFLOW);
        }
        DralaWorkflowImpl remote;
        synchronized (mRemoteWorkflows) {
            remote = mRemoteWorkflows.get(workflowId);
            if (remote == null) {
                remote = new DralaWorkflowImpl(workflowId);
                mRemoteWorkflows.put(workflowId, remote);
            }
        }
        // A new wrapper on each call around the shared remote workflow.
        DSWorkflowImpl workflow = new DSWorkflowImpl();
        workflow.setRemoteDSWorkflow(remote);
        return workflow;
    }
}
