package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.ExternalEvent;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSExternalEventTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.drala.event.DralaEvent;
import com.cymelia.docushare.workflow.impl.RemoteDSExternalEventTask;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Server side of an external event task: the engine's external event task, which waits for an
 * event of its event type and hands it to the DSEventCallback named in its "CallbackClass"
 * attribute; the event filter class is kept in "FilterClass".
 */
public class DralaExternalEventTaskImpl extends DralaTaskImpl implements RemoteDSExternalEventTask {

    public DralaExternalEventTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    private ExternalEvent getEventTask() throws DSException {
        Task task = getTaskLocal();
        if (!(task instanceof ExternalEvent)) {
            throw new DSException(DSException.WORKFLOW_MISSING_REMOTE_TASK_INSTANCE, "Task " + task.getId() + " is no external event task");
        }
        return (ExternalEvent) task;
    }

    public String getDSEventCallback() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute(DSExternalEventTask.CALLBACK_CLASS);
    }

    public void setDSEventCallback(String callback) throws DSException, RemoteException {
        getTaskLocal().storeAttribute(DSExternalEventTask.CALLBACK_CLASS, callback, DSTask.STRING_TYPE);
    }

    public String getEventFilter() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute(DSExternalEventTask.FILTER_CLASS);
    }

    public void setEventFilter(String filterName) throws DSException, RemoteException {
        getTaskLocal().storeAttribute(DSExternalEventTask.FILTER_CLASS, filterName, DSTask.STRING_TYPE);
    }

    public Class getEventType() throws DSException, RemoteException {
        return getEventTask().getEventType();
    }

    public void setEventType(Class clazz) throws DSException, RemoteException {
        // Delegates by name, so the String overload's DS-to-engine mapping applies to class
        // objects too.
        setEventType(clazz == null ? null : clazz.getName());
    }

    /**
     * A DocuShare event class (com.cymelia.docushare.event.DSObjectEvent) is turned into the engine
     * event class that carries it (DralaObjectEvent), as EventUtility hands those to the engine.
     */
    public void setEventType(String clazz) throws DSException, RemoteException {
        String type = clazz;
        if (clazz != null) {
            // A name with no dot is used whole, because lastIndexOf gives -1. Example:
            // "a.b.DSObjectEvent" gives "DSObjectEvent".
            String name = clazz.substring(clazz.lastIndexOf('.') + 1);
            if (name.startsWith("DS")) {
                // Example: "DSObjectEvent" becomes "DralaObjectEvent" in the package of
                // DralaEvent.
                String engineType = DralaEvent.class.getPackage().getName() + ".Drala" + name.substring(2);
                try {
                    // The engine name is used only if such a class loads. Class.forName also
                    // initializes that class.
                    Class.forName(engineType);
                    type = engineType;
                } catch (ClassNotFoundException ex) {
                    // not a DocuShare event class: the name is kept as given
                }
            }
        }
        // A null type is passed to the engine unchanged.
        getEventTask().setEventType(type);
    }

    /** The time the awaited event arrived, or null while the task waits. */
    public Date getWhen() throws DSException, RemoteException {
        return getTaskLocal().getEndDate();
    }
}
