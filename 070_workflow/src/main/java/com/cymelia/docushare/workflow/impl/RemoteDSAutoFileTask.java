package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Interface for the server process of the AutoFile task. 
 */
public interface RemoteDSAutoFileTask
    extends RemoteDSAsynchronousTask, Serializable {
            
    /**
     * Set the ds object handle.
     *
     * @param dsObjectHandle The target ds object handle.
     * @exception DSException Thrown if a ds error occurs.
     * @exception RemoteException Thrown if a rmi error occurs.
     */
    public void setDSObjectHandle (String dsObjectHandle)
	throws DSException, RemoteException;
                        
    /**
     * Get the owner.
     * 
     * @return The owner.
     * @exception DSException Thrown if a ds error occurs.
     * @exception RemoteException Thrown if a rmi error occurs.
     */
    public String getOwner()
	throws DSException, RemoteException;
                        
    /**
     * Get the target collection handle.
     * 
     * @return The target collection handle.
     * @exception DSException Thrown if a ds error occurs.
     * @exception RemoteException Thrown if a rmi error occurs.
     */
    public String getTargetCollectionHandle()
	throws DSException, RemoteException;

    /**
     * Gets the path.
     *
     * @return The path.
     * @exception DSException Thrown if a ds error occurs.
     * @exception RemoteException Thrown if a rmi error occurs.
     */
    public String getPath()
	throws DSException, RemoteException;
}
