/*
 * Lets remote callers fill in the three attributes DralaRemoveGroupPermissionsTask.perform reads,
 * storing each as a task-local string under the key perform expects.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSRemoveGroupPermissionsTask;

import java.rmi.RemoteException;

public class DralaRemoveGroupPermissionsTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSRemoveGroupPermissionsTask {

    public DralaRemoveGroupPermissionsTaskImpl(int wfId, int taskId) throws DSException, RemoteException {
        super(wfId, taskId);
    }

    /** @see RemoteDSRemoveGroupPermissionsTask#setDSObjectHandle **/
    public void setDSObjectHandle(String dshandle) throws DSException, RemoteException {
        getTaskLocal().storeAttribute("dsHandle", dshandle, "java.lang.String");
    }


    /** @see RemoteDSRemoveGroupPermissionsTask#setGroupsToRemove **/
    public void setGroupsToRemove(String removegroups) throws DSException, RemoteException {
        // Expects principal handles separated by whitespace, since perform splits this value on
        // runs of whitespace.
        getTaskLocal().storeAttribute("removeACLGroup", removegroups, "java.lang.String");
    }


    /** @see RemoteDSRemoveGroupPermissionsTask#setPermissionsToRemove **/
    public void setPermissionsToRemove(String permissions) throws DSException, RemoteException {
        // The letters R, W and M, or the codes RP, RC, RH, WP, WC and M, are matched
        // case-insensitively by perform.
        getTaskLocal().storeAttribute("permissions", permissions, "java.lang.String");
    }

}
