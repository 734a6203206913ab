package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSSetPropertiesTask;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Server side of a set properties task: each property value is kept in an attribute of its own
 * name, listed comma-separated in "AttributeNames"; the target in "DSObjectHandle" and the append
 * flag in "IsAppend", as DSSetPropertiesTaskImpl.perform reads them.
 */
public class DralaSetPropertiesTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSSetPropertiesTask {

    public DralaSetPropertiesTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public void setAppend(boolean append) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("IsAppend", Boolean.valueOf(append), "java.lang.Boolean");
    }

    public void setDSObjectHandle(String handle) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("DSObjectHandle", handle, DSTask.STRING_TYPE);
    }

    public void setProperty(String name, Serializable value) throws DSException, RemoteException {
        Task task = getTaskLocal();
        Object names = task.retrieveAttribute("AttributeNames");
        boolean listed = false;
        if (names != null) {
            // Entries are compared after trimming, so " a" in the list matches "a". The given name
            // itself is not trimmed.
            String[] list = names.toString().split(",");
            for (int i = 0; i < list.length; i++) {
                if (list[i].trim().equals(name)) {
                    listed = true;
                }
            }
        }
        // Each name is listed only once, so setting the same property again adds no duplicate
        // entry.
        if (!listed) {
            appendToList("AttributeNames", name);
        }
        // A null value is stored with a null type name. Otherwise the value's runtime class gives
        // the type, e.g. java.lang.Integer for an Integer.
        task.storeAttribute(name, value, value == null ? null : value.getClass().getName());
    }
}
