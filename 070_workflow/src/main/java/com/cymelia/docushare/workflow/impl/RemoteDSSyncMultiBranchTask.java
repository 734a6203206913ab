/*
 * RMI view of a multi-branch task that holds indexed branch options (each a DSTaskID), a selected
 * branch number and the name of a callback class. Options can be appended, inserted at an index,
 * or removed by ID or by index, and the count, the number of an option and the successor of a
 * branch are read back by int.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSTaskID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the sync multi branch task (served by DralaSyncMultiBranchTaskImpl).
 */
public interface RemoteDSSyncMultiBranchTask
    extends RemoteDSSynchronousTask {

    public void addBranchOption(DSTaskID taskId)
        throws DSException, RemoteException;

    public int getBranchCount()
        throws DSException, RemoteException;

    public int getBranchNumber(DSTaskID taskId)
        throws DSException, RemoteException;

    public DSTaskID[] getBranchOptions()
        throws DSException, RemoteException;

    /**
     * The callback is named by a class-name String rather than passed as an object, so only the
     * name crosses RMI.
     */
    public String getDSMultiBranchCallback()
        throws DSException, RemoteException;

    public int getSelectedBranch()
        throws DSException, RemoteException;

    public DSTaskID getSuccessorId(int branch)
        throws DSException, RemoteException;

    public boolean hasBranchOption(DSTaskID taskId)
        throws DSException, RemoteException;

    /**
     * Insertion takes a position and removal can go by position, so branch numbers obtained
     * earlier from getBranchNumber or getSelectedBranch may refer to a different option after
     * these calls.
     */
    public void insertBranchOption(DSTaskID taskId, int index)
        throws DSException, RemoteException;

    public void removeBranchOption(DSTaskID taskId)
        throws DSException, RemoteException;

    public void removeBranchOptionAt(int index)
        throws DSException, RemoteException;

    public void setDSMultiBranchCallback(String callbackClass)
        throws DSException, RemoteException;

    public void setSelectedBranch(int branch)
        throws DSException, RemoteException;
}
