/*
 * Declares the RMI contract for a multi-branch task of the asynchronous kind, where every method
 * may fail with RemoteException or with a DSException from the server. It carries the same
 * branch-option, selected-branch and callback-name operations that DSSyncMultiBranchTaskImpl
 * forwards to its synchronous counterpart.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the async multi branch task (served by DralaAsyncMultiBranchTaskImpl).
 */
public interface RemoteDSAsyncMultiBranchTask
    extends RemoteDSAsynchronousTask {

    /**
     * Options are named by DSTaskID here, and by int position in insertBranchOption,
     * removeBranchOptionAt, getSuccessorId and setSelectedBranch.
     */
    public void addBranchOption(DSTaskID id)
        throws DSException, RemoteException;

    public int getBranchCount()
        throws DSException, RemoteException;

    public int getBranchNumber(DSTaskID id)
        throws DSException, RemoteException;

    public DSTaskID[] getBranchOptions()
        throws DSException, RemoteException;

    public String getDSMultiBranchCallback()
        throws DSException, RemoteException;

    public int getSelectedBranch()
        throws DSException, RemoteException;

    public DSTaskID getSuccessorId(int index)
        throws DSException, RemoteException;

    public boolean hasBranchOption(DSTaskID id)
        throws DSException, RemoteException;

    public void insertBranchOption(DSTaskID id, int index)
        throws DSException, RemoteException;

    public void removeBranchOption(DSTaskID id)
        throws DSException, RemoteException;

    public void removeBranchOptionAt(int index)
        throws DSException, RemoteException;

    /**
     * The callback is passed as a class name string, not as an object.
     */
    public void setDSMultiBranchCallback(String callback)
        throws DSException, RemoteException;

    public void setSelectedBranch(int index)
        throws DSException, RemoteException;
}
