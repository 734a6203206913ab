/*
 * Writes a document's properties to a row of an external database table as an asynchronous
 * workflow step. perform requires the document handle plus ten database settings from the task
 * attributes, gets a session from the remote task's workflow and loads the document. It then hands
 * everything to WFADBUpdateCR.updateDatabase. A missing attribute is thrown to the caller, but a
 * failed document lookup or database update is only printed, and the step ends normally with the
 * remote task marked done. The getters forward to the remote task installed by setRemoteDSTask,
 * and perform does not use them.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.wfa.WFADBUpdateCR;
import com.cymelia.docushare.workflow.DSDBUpdateTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.io.Serializable;
import java.rmi.RemoteException;

public class DSDBUpdateTaskImpl extends DSAsynchronousTaskImpl implements
		DSDBUpdateTask, Serializable {
	/**
	 * Typed reference to the remote task; while it is null, perform does nothing beyond the
	 * attribute checks.
	 */
	private RemoteDSDBUpdateTask tTask = null;

	public DSDBUpdateTaskImpl() {
	}

	/**
	 * The superclass reference is set before the cast, so a remote task of another type is kept
	 * there and then the cast throws ClassCastException.
	 */
	public void setRemoteDSTask(RemoteDSTask remoteTask) {
		super.setRemoteDSTask(remoteTask);
		this.tTask = (RemoteDSDBUpdateTask) remoteTask;
	}

	/**
	 * Forwards to the remote task, as each getter below does. A RemoteException becomes a network
	 * communication DSException, and a call before setRemoteDSTask throws NullPointerException.
	 */
	public void setDSObjectHandle(String dshandle) throws DSException {
		try {
			this.tTask.setDSObjectHandle(dshandle);
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBDrive() throws DSException {
		try {
			return this.tTask.getDBDrive();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBHost() throws DSException {
		try {
			return this.tTask.getDBHost();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBPort() throws DSException {
		try {
			return this.tTask.getDBPort();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBName() throws DSException {
		try {
			return this.tTask.getDBName();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBUsername() throws DSException {
		try {
			return this.tTask.getDBUsername();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBPassword() throws DSException {
		try {
			return this.tTask.getDBPassword();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBOperation() throws DSException {
		try {
			return this.tTask.getDBOperation();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getTableName() throws DSException {
		try {
			return this.tTask.getTableName();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDBKeyColumn() throws DSException {
		try {
			return this.tTask.getDBKeyColumn();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getDSDBPropsMap() throws DSException {
		try {
			return this.tTask.getDSDBPropsMap();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public String getErrorLogPath() throws DSException {
		try {
			return this.tTask.getErrorLogPath();
		} catch (RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	/**
	 * Empty; every input is read inside perform.
	 */
	public final void load() throws DSException {
	}

	/**
	 * A missing attribute or any other failure outside the object lookup and the database update
	 * is printed and then thrown to the caller as a DSException; those two mark the task done.
	 */
	public final void perform() throws DSException {
		try {
			String objectHandle = null;
			objectHandle = (String) this.getAttribute("docHnd");
			// Every one of the eleven settings must be present; the first missing one ends the
			// task through the outer catch, which throws it to the caller.
			if (objectHandle == null) {
				throw new DSException("Missing target dsobject handle");
			}

			String dbDriver = null;
			dbDriver = (String) this.getAttribute("DB_Driver");
			if (dbDriver == null) {
				throw new DSException("Missing target dbDriver!");
			}

			String dbHost = null;
			dbHost = (String) this.getAttribute("DB_Host");
			if (dbHost == null) {
				throw new DSException("Missing target dbHost!");
			}

			String dbPort = null;
			dbPort = (String) this.getAttribute("DB_Port");
			if (dbPort == null) {
				throw new DSException("Missing target dbPort!");
			}

			String dbName = null;
			dbName = (String) this.getAttribute("DB_Name");
			if (dbName == null) {
				throw new DSException("Missing target dbName!");
			}

			String dbUsername = null;
			dbUsername = (String) this.getAttribute("DB_Username");
			if (dbUsername == null) {
				throw new DSException("Missing target dbUsername!");
			}

			String dbPassword = null;
			dbPassword = (String) this.getAttribute("DB_Password");
			if (dbPassword == null) {
				throw new DSException("Missing target dbPassword!");
			}

			String propertiesMap = null;
			propertiesMap = (String) this.getAttribute("DS_DB_Props_Map");
			if (propertiesMap == null) {
				throw new DSException("Missing target propertiesMap!");
			}

			String tableName = null;
			tableName = (String) this.getAttribute("Table_Name");
			if (tableName == null) {
				throw new DSException("Missing target tableName!");
			}

			String dbOperation = null;
			dbOperation = (String) this.getAttribute("DB_Operation");
			if (dbOperation == null) {
				throw new DSException("Missing target dbOperation!");
			}

			String dbKeyColumn = null;
			dbKeyColumn = (String) this.getAttribute("DB_Key_Column");
			if (dbKeyColumn == null) {
				throw new DSException("Missing target dbKeyColumn!");
			}

			String errorLogPath = null;
			errorLogPath = (String) this.getAttribute("Error_Log_Path");
			if (errorLogPath == null) {
				throw new DSException("Missing target errorLogPath!");
			}

			// Comes after the attribute checks, so missing settings are still reported when no
			// remote task is set.
			if (this.tTask == null) {
				return;
			}

			DSWorkflow workflow = this.tTask.getWorkflow();
			DSSession dssession = WorkflowUtility.getDSSession(workflow);
			System.out
					.println("DSDBUpdateTaskImpl.perform(): DEBUG: DBUpdate starts.");
			// Logs every setting except the password before the document lookup.
			System.out.println("dbDriver: " + dbDriver + ", dbHost: " + dbHost
					+ ", dbPort: " + dbPort + ", dbName: " + dbName
					+ ", dbUsername: " + dbUsername + ",propertiesMap: "
					+ propertiesMap + ", tableName: " + tableName
					+ ", dbOperation: " + dbOperation + ", dbKeyColumn: "
					+ dbKeyColumn + ", errorLogPath: " + errorLogPath);
			System.out.println("docHnd: " + objectHandle);
			DSHandle docHandle = new DSHandle(objectHandle);
			DSObject doc = null;

			try {
				// A lookup failure is printed, marks the task done and returns without throwing,
				// so the workflow moves past this step with nothing written.
				doc = dssession.getObject(docHandle);
			} catch (Exception lookupError) {
				System.out
						.println("exception occurs, error msg=" + lookupError.getMessage());
				lookupError.printStackTrace();
				this.tTask.setDone();
				return;
			}

			try {
				// Gets the raw attribute strings, including the port as text, together with the
				// loaded document. propertiesMap, dbOperation, tableName and dbKeyColumn go
				// through unparsed, so their format is whatever updateDatabase accepts.
				boolean rslt = WFADBUpdateCR.updateDatabase(dbDriver, dbHost,
						dbPort, dbName, dbUsername, dbPassword, doc,
						propertiesMap, dbOperation, tableName, dbKeyColumn,
						errorLogPath);
				// A false result prints nothing and is not reported as an error.
				if (rslt) {
					System.out.println("Successfully " + dbOperation
							+ " a row in the database table " + tableName);
				}
			} catch (Exception updateError) {
				// Update errors are printed with their stack trace and are not rethrown.
				System.out.println("docHnd: 007");
				updateError.printStackTrace();
			} finally {
				// Runs after a success, a false result or an exception alike, so the remote task
				// is marked done whenever the update was attempted.
				this.tTask.setDone();
			}
		} catch (Exception e) {
			System.out.println("DSDBUpdateTaskImpl.perform(): "
					+ e.getMessage());
			e.printStackTrace();
			// DSExceptions, such as the ones for missing settings, are rethrown unchanged. Any
			// other exception is replaced by a DSException that carries only its message, without
			// the original as cause.
			if (e instanceof DSException) {
				throw (DSException) e;
			}
			throw new DSException(e.getMessage());
		}
	}
}
