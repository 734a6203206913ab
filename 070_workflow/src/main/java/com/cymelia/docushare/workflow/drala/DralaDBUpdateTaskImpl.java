/*
 * Exposes the settings of the database-update task to remote callers by reading and writing
 * task-local attributes under the same names DralaDBUpdateTask.perform reads. Only the object
 * handle has a setter here; the eleven other values are returned as stored, cast to String, so a
 * stored value of another type fails with ClassCastException.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSDBUpdateTask;

import java.rmi.RemoteException;

public class DralaDBUpdateTaskImpl extends DralaAsynchronousTaskImpl implements RemoteDSDBUpdateTask {

    public DralaDBUpdateTaskImpl(int wfId, int taskId) throws DSException, RemoteException {
        super(wfId, taskId);
    }

    /** @see RemoteDSDBUpdateTask#setDSObjectHandle **/
    public void setDSObjectHandle(String dshandle) throws DSException, RemoteException {
        // Stores under "docHnd", the key perform checks first; a different key here would make
        // every run end at the missing-handle check.
        getTaskLocal().storeAttribute("docHnd", dshandle, "java.lang.String");
    }
	
	/** @see RemoteDSDBUpdateTask#getDBDrive */
	public String getDBDrive() throws DSException, RemoteException {
		// Each getter mirrors one key that perform reads, so renaming a key means changing both
		// places together.
		return (String) getTaskLocal().retrieveAttribute("DB_Driver");
	}
	
	/** @see RemoteDSDBUpdateTask#getDBHost */
	public String getDBHost() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("DB_Host");
	}

    /** @see RemoteDSDBUpdateTask#getDBPort */
    public String getDBPort() throws DSException, RemoteException {
            return (String) getTaskLocal().retrieveAttribute("DB_Port");
    }
	
	/** @see RemoteDSDBUpdateTask#getDBName */
	public String getDBName() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("DB_Name");
	}

	/** @see RemoteDSDBUpdateTask#getDBUsername */
	public String getDBUsername() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("DB_Username");
	}

	/** @see RemoteDSDBUpdateTask#getDBPassword */
	public String getDBPassword() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("DB_Password");
	}
	
	/** @see RemoteDSDBUpdateTask#getDBOperation */
	public String getDBOperation() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("DB_Operation");
	}
	
	/** @see RemoteDSDBUpdateTask#getTableName */
	public String getTableName() throws DSException, RemoteException {
		return (String) getTaskLocal().retrieveAttribute("Table_Name");
	}
	
    /** @see RemoteDSDBUpdateTask#getDBKeyColumn */
    public String getDBKeyColumn() throws DSException, RemoteException {
            return (String) getTaskLocal().retrieveAttribute("DB_Key_Column");
    }

	/** @see RemoteDSDBUpdateTask#getDSDBPropsMap */
	public String getDSDBPropsMap() throws DSException, RemoteException {
		// Returns the mapping string exactly as stored; perform passes it unparsed to
		// updateDatabase, so its format is decided there.
		return (String) getTaskLocal().retrieveAttribute("DS_DB_Props_Map");
	}

    /** @see RemoteDSDBUpdateTask#getErrorLogPath */
    public String getErrorLogPath() throws DSException, RemoteException {
            // Error_Log_Path is the last attribute perform checks before doing any work.
            return (String) getTaskLocal().retrieveAttribute("Error_Log_Path");
    }

}
