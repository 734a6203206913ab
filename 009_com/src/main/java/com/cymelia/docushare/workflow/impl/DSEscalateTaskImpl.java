/*
 * Client-side escalate task. Its delay and target getters and setters forward to the
 * RemoteDSEscalateTask stub stored by setRemoteDSTask, each turning RemoteException into
 * DSException with NETWORK_COMMUNICATION_PROBLEM. perform does nothing.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * DSEscalateTask.
 *
 */
public class DSEscalateTaskImpl
	extends DSSynchronousTaskImpl
	implements DSEscalateTask, Serializable {

	/**
	 * Null until setRemoteDSTask runs; each accessor dereferences it.
	 */
	private RemoteDSEscalateTask tTask = null;
	
	public void setRemoteDSTask(RemoteDSTask dsTask) {

		// Assigns the inherited mRemoteTask field directly instead of calling
		// super.setRemoteDSTask.
		mRemoteTask  = dsTask;
		tTask = (RemoteDSEscalateTask) dsTask;

	}

	/**
	 * The delay value is forwarded as given, with no range check here.
	 */
	public void setDelay(
		long delay) throws DSException {

			try {

				tTask.setDelay(delay);

			} catch(RemoteException ex) {

			    throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
			    );

			}
	}// setDelay

	public long getDelay() throws DSException {

		try {

			return tTask.getDelay();

		} catch(RemoteException ex) {
			throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
			);
		}

	}// getDelay

	/**
	 * The target can be set as a task object or by id, and each form goes to its own remote call.
	 */
	public void setTarget(
		DSTask newTarget) throws DSException {

			try {

				tTask.setTarget(newTarget);

			} catch(RemoteException ex) {
			    throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
			    );
			}

	}//setTarget

	public DSTask getTarget() throws DSException {

		try {

			return tTask.getTarget();

		} catch(RemoteException ex) {

			throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
				);
		}
	}

	public void setTargetId(
		DSTaskID newTarget) throws DSException {

			try {

				tTask.setTargetId(newTarget);

			} catch(RemoteException ex) {
			    throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
			    );
			}

	}//setTargetId

	public DSTaskID getTargetId() throws DSException {

		try {

			return tTask.getTargetId();

		} catch(RemoteException ex) {

			throw new DSException(
				DSException.NETWORK_COMMUNICATION_PROBLEM, ex
				);
		}
	}
	
	public void perform () throws DSException {
		 
	}
}// Class
