/*
 * Stand-in for com.zalbetra.workflow.Engine, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs workflows. Activating a workflow starts its root task; a started task runs perform() and,
 * unless it waits to be set done from outside (asynchronous tasks, external events), ends; a task
 * with children ends once all its children have; when a task ends, the siblings waiting on it
 * start. The end of the root task completes the workflow. All task work runs on one engine
 * thread.
 */
public class Engine {

    private static Engine engine;

    private final List<WorkflowListener> listeners = new ArrayList<WorkflowListener>();
    private final Timer timer = new Timer("workflow-engine-timer", true);
    private ExecutorService worker;
    private RemoteEngine remote;

    private Engine() {
        worker = newWorker();
    }

    private static ExecutorService newWorker() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "workflow-engine");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized Engine getEngine() {
        if (engine == null) engine = new Engine();
        return engine;
    }

    private void submit(Runnable r) {
        synchronized (this) {
            if (worker.isShutdown()) worker = newWorker();
        }
        worker.submit(r);
    }

    public void addWorkflowListener(WorkflowListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    private void inform(Workflow wf) {
        List<WorkflowListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<WorkflowListener>(listeners);
        }
        WorkflowEvent e = new WorkflowEvent(wf.getId(), wf.getState());
        for (WorkflowListener l : copy) {
            try {
                l.inform(e);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    // ---- workflows

    public void activateWorkflow(final Workflow wf) {
        if (wf.isTemplate()) throw new WorkflowRuntimeException("A template cannot be activated: " + wf.getId());
        synchronized (wf) {
            if (wf.isActivated()) return;
            wf.setActivated(true);
            wf.setState(WorkflowState.ACTIVE);
        }
        inform(wf);
        submit(new Runnable() {
            public void run() {
                start(wf.getRootTask());
            }
        });
    }

    public void abortWorkflow(Workflow wf) {
        synchronized (wf) {
            for (Iterator i = wf.getTasks(); i.hasNext();) {
                Task t = (Task) i.next();
                if (t.getState() == TaskState.ACTIVE || t.getState() == TaskState.READY) {
                    t.setState(TaskState.ABORTED);
                    t.setEndDate(new Date());
                }
            }
            wf.setState(WorkflowState.ABORTED);
        }
        inform(wf);
    }

    /** Hands an event to every active external event task that waits for its type. */
    public void publish(final Event event) {
        submit(new Runnable() {
            public void run() {
                for (Workflow wf : WorkflowManager.workflowList()) {
                    if (wf.getState() != WorkflowState.ACTIVE) continue;
                    for (Task t : wf.taskList()) {
                        if (!(t instanceof ExternalEvent) || t.getState() != TaskState.ACTIVE) continue;
                        ExternalEvent ee = (ExternalEvent) t;
                        if (!ee.accepts(event)) continue;
                        try {
                            ee.processEvent(event);
                            finish(t);
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                            fail(t);
                        }
                    }
                }
            }
        });
    }

    // ---- tasks

    void taskDone(final Task t) {
        submit(new Runnable() {
            public void run() {
                if (t.getState() == TaskState.ACTIVE || t.getState() == TaskState.READY) finish(t);
            }
        });
    }

    void abortTask(final Task t) {
        submit(new Runnable() {
            public void run() {
                fail(t);
            }
        });
    }

    void resetTask(final Task t) {
        submit(new Runnable() {
            public void run() {
                t.setState(TaskState.READY);
                t.setEndDate(null);
                Task parent = t.getParent();
                if (parent == null || parent.getState() == TaskState.ACTIVE) startIfReady(t);
            }
        });
    }

    private void start(final Task t) {
        if (t == null || t.getState() != TaskState.READY) return;
        Workflow wf = t.getWorkflow();
        if (wf == null || wf.getState() != WorkflowState.ACTIVE) return;
        Date earliest = t.getEarliestStartDate();
        if (earliest != null && earliest.after(new Date())) {
            timer.schedule(new TimerTask() {
                public void run() {
                    submit(new Runnable() {
                        public void run() {
                            start(t);
                        }
                    });
                }
            }, earliest);
            return;
        }
        try {
            t.preActivate();
            t.setState(TaskState.ACTIVE);
            t.setStartDate(new Date());
            t.perform();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            fail(t);
            return;
        }
        if (t.getState() != TaskState.ACTIVE) return;
        if (!t.childIds().isEmpty()) {
            for (Integer id : new ArrayList<Integer>(t.childIds())) startIfReady(WorkflowManager.getTask(id));
        } else if (t.completesOnPerform()) {
            finish(t);
        }
    }

    private void startIfReady(Task t) {
        if (t == null) return;
        for (Integer p : t.predecessorIds()) {
            Task pred = WorkflowManager.getTask(p);
            if (pred != null && pred.getState() != TaskState.DONE) return;
        }
        start(t);
    }

    private void finish(Task t) {
        t.setState(TaskState.DONE);
        t.setEndDate(new Date());
        t.setProgress(100f);
        Task parent = t.getParent();
        if (parent == null) {
            Workflow wf = t.getWorkflow();
            if (wf != null && wf.getState() == WorkflowState.ACTIVE) {
                wf.setState(WorkflowState.COMPLETED);
                inform(wf);
            }
            return;
        }
        for (Iterator i = t.getSuccessors(); i.hasNext();) startIfReady((Task) i.next());
        for (Integer id : parent.childIds()) {
            Task sibling = WorkflowManager.getTask(id);
            if (sibling != null && sibling.getState() != TaskState.DONE) return;
        }
        if (parent.getState() == TaskState.ACTIVE) finish(parent);
    }

    private void fail(Task t) {
        t.setState(TaskState.ABORTED);
        t.setEndDate(new Date());
    }

    // ---- administration

    public EngineMBean getEngineMBean() {
        return new EngineMBean(this);
    }

    boolean isRunning() {
        return !worker.isShutdown();
    }

    public synchronized RemoteEngine getRemoteEngine() throws RemoteException {
        if (remote == null) remote = new RemoteEngineImpl();
        return remote;
    }

    /** Stops running tasks; workflows stay registered and resume on the next activation. */
    public void shutdown() {
        worker.shutdown();
        try {
            worker.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
