/*
 * Stores the three string inputs of an add group permissions task (the object handle, the groups
 * and the permissions) as string attributes on the engine task behind this remote object. Each
 * setter writes its own fixed attribute key, so the setters may be called in any order.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.impl.RemoteDSAddGroupPermissionsTask;

import java.rmi.RemoteException;

/**
 * Server side of an add group permissions task; each setter writes the attribute that
 * DSAddGroupPermissionsTaskImpl.perform reads.
 */
public class DralaAddGroupPermissionsTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSAddGroupPermissionsTask {

    public DralaAddGroupPermissionsTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        // Both ids go unchanged to DralaSynchronousTaskImpl; the inherited getTaskLocal that the
        // setters use to reach the engine task works from that state.
        super(workflowId, taskId);
    }

    public void setDSObjectHandle(String dsObjectHandle) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("dsHandle", dsObjectHandle, DSTask.STRING_TYPE);
    }

    public void setGroupsToAdd(String groupHandleString) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("addACLGroup", groupHandleString, DSTask.STRING_TYPE);
    }

    public void setPermissionsToAdd(String permissionString) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("permissions", permissionString, DSTask.STRING_TYPE);
    }
}
