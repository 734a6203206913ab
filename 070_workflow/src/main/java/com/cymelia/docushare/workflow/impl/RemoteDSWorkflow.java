/*
 * RMI view of a workflow held by the engine. It exposes the workflow's identity (workflow ID,
 * name, unique key, template ID and UID) and its tasks, reachable as an array, by DSTaskID, by
 * scoped index or as a map. It also exposes its named documents (with an optional type), its
 * attributes and its state flags. Every call is a separate remote round trip that can fail with
 * RemoteException or DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowState;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Remote interface of a workflow held by the workflow engine; DSWorkflowImpl forwards
 * every call to it.
 */
public interface RemoteDSWorkflow
    extends Remote {

    public void deleteDocument(String name)
        throws DSException, RemoteException;

    /**
     * getAbortedTasks ships a whole DSTask array, while hasAbortedTasks answers yes or no in one
     * call without transferring the tasks.
     */
    public DSTask[] getAbortedTasks()
        throws DSException, RemoteException;

    public Object getAttribute(String name)
        throws DSException, RemoteException;

    public DSWorkflowID getDSWorkflowID()
        throws DSException, RemoteException;

    /**
     * Documents are keyed by name and held as Serializable values. The setDocument parameter is
     * called dsHandle, but its declared type accepts any Serializable.
     */
    public Serializable getDocument(String name)
        throws DSException, RemoteException;

    public String getDocumentType(String name)
        throws DSException, RemoteException;

    /**
     * Returned as a raw ArrayList, so the element type is not fixed here. The same goes for the
     * raw HashMap of getTasksIDName.
     */
    public ArrayList getDocuments()
        throws DSException, RemoteException;

    public String getName()
        throws DSException, RemoteException;

    public DSTask getRootTask()
        throws DSException, RemoteException;

    public String getRootTaskOwner()
        throws DSException, RemoteException;

    /**
     * The int index matches the scoped ID that each task exposes through RemoteDSTask.getScopedID.
     */
    public DSTask getScopedTask(int index)
        throws DSException, RemoteException;

    public DSWorkflowState getState()
        throws DSException, RemoteException;

    public DSTask getTask(DSTaskID taskID)
        throws DSException, RemoteException;

    public DSTask[] getTasks()
        throws DSException, RemoteException;

    public HashMap getTasksIDName()
        throws DSException, RemoteException;

    /**
     * The template ID comes back as a DSWorkflowID, unlike the int returned by
     * RemoteDSTask.getTemplateId.
     */
    public DSWorkflowID getTemplateId()
        throws DSException, RemoteException;

    public String getTemplateUID()
        throws DSException, RemoteException;

    public String getUniqueKey()
        throws DSException, RemoteException;

    public boolean hasAbortedTasks()
        throws DSException, RemoteException;

    public boolean isActivated()
        throws DSException, RemoteException;

    public boolean isDone()
        throws DSException, RemoteException;

    public boolean isTemplate()
        throws DSException, RemoteException;

    public boolean isValid()
        throws DSException, RemoteException;

    public void setAttribute(String name, Serializable value)
        throws DSException, RemoteException;

    public void setDocument(String name, Serializable dsHandle)
        throws DSException, RemoteException;

    /**
     * This overload adds a type String to the document. getDocumentType takes the same name to ask
     * for it.
     */
    public void setDocument(String name, Serializable dsHandle, String type)
        throws DSException, RemoteException;

    public void setName(String name)
        throws DSException, RemoteException;

    public void setTemplateUID(String uid)
        throws DSException, RemoteException;

    public void setUniqueKey(String key)
        throws DSException, RemoteException;
}
