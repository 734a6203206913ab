package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/** Interface for the server process of the remove group permissions task. 
 *
 */
 
public interface RemoteDSRemoveGroupPermissionsTask
        extends RemoteDSSynchronousTask, Serializable {

    /** Sets the handle of the dsobject that the permissions are to be set on. 
     * @param dsObjectHandle  handle of the dsobject to set groups and permissions on.
     * @exception DSException
     * @exception RemoteException
     */

    public void setDSObjectHandle (String dsObjectHandle)
                        throws DSException, RemoteException;

    /** Sets a comma delimited list of group handles to the groups that are to have 
     * permissions removed for on the dsobject. 
     * @param groupHandleString  comma(,) delimited list of group handles (example: "5c50,6c50,7c50")
     * @exception DSException
     * @exception RemoteException
     */

	public void setGroupsToRemove (String groupHandleString)
                        throws DSException, RemoteException;

    /** Sets a comma delimited list of permissions to be removed from the groups specified above for the 
     * dsobject.
     * @param permissionString comma(,) delimited list of permissions ("read, write, publish")
     * @exception DSException
     * @exception RemoteException
     */

	public void setPermissionsToRemove (String permissionString)
                        throws DSException, RemoteException;

}
