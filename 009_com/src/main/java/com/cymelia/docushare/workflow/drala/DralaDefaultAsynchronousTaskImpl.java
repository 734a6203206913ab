package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDefaultDSAsynchronousTask;

import java.rmi.RemoteException;

/**
 * Server side of a default asynchronous task, whose work is done by the DSTaskCallback class
 * named in its "CallbackClass" attribute; it stays active until it is set done.
 */
public class DralaDefaultAsynchronousTaskImpl extends DralaAsynchronousTaskImpl
    implements RemoteDefaultDSAsynchronousTask {

    public DralaDefaultAsynchronousTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public String getDSTaskCallback() throws DSException, RemoteException {
        return (String) getTaskLocal().retrieveAttribute(DSTask.CALLBACK_CLASS);
    }

    /**
     * The class name is stored as given under "CallbackClass", the same attribute other callback
     * kinds use. It is not loaded or checked here.
     */
    public void setDSTaskCallback(String dstaskCallback) throws DSException, RemoteException {
        getTaskLocal().storeAttribute(DSTask.CALLBACK_CLASS, dstaskCallback, DSTask.STRING_TYPE);
    }
}
