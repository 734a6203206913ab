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
 * unless it waits to be set done from outside (asynchronous tasks, external events) or watches
 * another task (escalations), ends; a task with children ends once all its children have ended or
 * been passed over; when a task ends, the siblings waiting on it start or are passed over (see
 * resolve). The end of the root task completes the workflow. All task work runs on one engine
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
                resolve(t);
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
        if (t instanceof Escalate) {
            watch((Escalate) t);
        } else if (!t.childIds().isEmpty()) {
            for (Integer id : new ArrayList<Integer>(t.childIds())) resolve(WorkflowManager.getTask(id));
        } else if (t.completesOnPerform()) {
            finish(t);
        }
    }

    /**
     * Starts a waiting task, passes it over, or leaves it waiting, by its predecessors: the flow
     * reaches it from a predecessor that is done (and, for a branch, chose it); it does not from
     * one that was passed over (or a branch that chose the other way). A task starts when the flow
     * reaches it from all its predecessors, an Or task when from one of them; a task that the flow
     * can no longer reach that way is passed over. Only children of an active task start.
     */
    private void resolve(Task t) {
        if (t == null || t.getState() != TaskState.READY) return;
        Task parent = t.getParent();
        if (parent != null && parent.getState() != TaskState.ACTIVE) return;
        int reached = 0, blocked = 0, open = 0;
        for (Integer p : t.predecessorIds()) {
            Task pred = WorkflowManager.getTask(p);
            if (pred == null) continue;
            if (pred.getState() == TaskState.DONE) {
                if (pred.passesTo(t)) reached++;
                else blocked++;
            } else if (pred.getState() == TaskState.PASSIVE) {
                blocked++;
            } else {
                open++;
            }
        }
        if (t instanceof Or) {
            if (reached > 0 || reached + blocked + open == 0) start(t);
            else if (open == 0) passOver(t);
        } else if (open == 0) {
            if (blocked == 0) start(t);
            else passOver(t);
        }
    }

    /** Escalation: waits the delay, then fires unless its target has ended by then. */
    private void watch(final Escalate e) {
        final Date fire = new Date(e.getStartDate().getTime() + e.getDelay());
        e.setEndDate(fire);
        if (ended(e.getTarget())) {
            passOver(e);
            return;
        }
        timer.schedule(new TimerTask() {
            public void run() {
                submit(new Runnable() {
                    public void run() {
                        if (e.getState() != TaskState.ACTIVE) return;
                        if (ended(e.getTarget())) passOver(e);
                        else finish(e);
                    }
                });
            }
        }, fire);
    }

    private static boolean ended(Task t) {
        return t != null && (t.getState() == TaskState.DONE || t.getState() == TaskState.PASSIVE);
    }

    private void finish(Task t) {
        t.setState(TaskState.DONE);
        t.setEndDate(new Date());
        t.setProgress(100f);
        try {
            t.completed();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        ended(t, true);
    }

    /** Passes over a task the flow can no longer reach; what can only follow it is passed over too. */
    private void passOver(Task t) {
        t.setState(TaskState.PASSIVE);
        t.setEndDate(new Date());
        ended(t, false);
    }

    private void ended(Task t, boolean done) {
        Task parent = t.getParent();
        if (parent == null) {
            Workflow wf = t.getWorkflow();
            if (done && wf != null && wf.getState() == WorkflowState.ACTIVE) {
                wf.setState(WorkflowState.COMPLETED);
                inform(wf);
            }
            return;
        }
        for (Integer id : new ArrayList<Integer>(parent.childIds())) {
            Task sibling = WorkflowManager.getTask(id);
            if (sibling instanceof Escalate && sibling.getState() == TaskState.ACTIVE) {
                Task target = ((Escalate) sibling).getTarget();
                if (target != null && target.getId() == t.getId()) passOver(sibling);
            }
        }
        for (Iterator i = t.getSuccessors(); i.hasNext();) resolve((Task) i.next());
        for (Integer id : parent.childIds()) {
            if (!ended(WorkflowManager.getTask(id))) return;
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
