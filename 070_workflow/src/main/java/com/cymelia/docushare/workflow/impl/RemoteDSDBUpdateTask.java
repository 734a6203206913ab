/*
 * Declares the remote side of a database update task. A caller sets the target object's handle and
 * reads back the database connection settings, the operation, the table, the key column, the
 * property map and the error log path, all as strings. Any call can fail with a RemoteException
 * from the remote link or with a DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Interface for the server process of the DB update task.
 *
 */

public interface RemoteDSDBUpdateTask
    extends RemoteDSAsynchronousTask, Serializable {

    /**
     * The target is passed as a handle string, not as a handle object.
     */
    public void setDSObjectHandle (String dsObjectHandle)
                        throws DSException, RemoteException;

    public String getDBDrive()
                        throws DSException, RemoteException;

    public String getDBHost()
                        throws DSException, RemoteException;

    /**
     * The port is returned as a String, so a caller that needs a number must parse it.
     */
    public String getDBPort()
                        throws DSException, RemoteException;

    public String getDBName()
                        throws DSException, RemoteException;

    public String getDBUsername()
                        throws DSException, RemoteException;

    public String getDBPassword()
                        throws DSException, RemoteException;

    public String getDBOperation()
                        throws DSException, RemoteException;

    public String getTableName()
                        throws DSException, RemoteException;

    public String getDBKeyColumn()
                        throws DSException, RemoteException;

    public String getDSDBPropsMap()
                        throws DSException, RemoteException;

    public String getErrorLogPath()
                        throws DSException, RemoteException;

}
