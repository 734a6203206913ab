package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSExceptionTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * <p>Extended class to implement DSExceptionTask interface</p>
 *
 */
public class DSExceptionTaskImpl
	extends DSSynchronousTaskImpl
    implements DSExceptionTask, Serializable {

	/**
	 * This field hides the superclass's mRemoteTask with a narrower type; the superclass setter
	 * fills its own field and this one is set just after.
	 */
	protected RemoteDSExceptionTask mRemoteTask = null;

	/**
	 * <p>Constructor</p>
	 */
	public DSExceptionTaskImpl() {
	}

    /**
     * The cast fails with ClassCastException unless the stub is a RemoteDSExceptionTask.
     */
    public void setRemoteDSTask(RemoteDSTask DStask) {
        super.setRemoteDSTask(DStask);
        mRemoteTask = (RemoteDSExceptionTask)DStask;
	}

	/**
	 * <p>sets the target task</p>
	 * @param target   the task which will be scheduled
	 * @exception DSException on error
	 */
	public void setTarget(
		DSTask target
		) throws DSException {
            try {
                mRemoteTask.setTarget(target);
	        } catch(RemoteException ex) {
			// Remote failures surface as DSException code NETWORK_COMMUNICATION_PROBLEM in every accessor of this class.
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	/**
	 * <p>gets the target task</p>
	 * @return DSTask target task
     * @exception DSException on error
	 */
	public DSTask getTarget() throws DSException {
        try {
            return mRemoteTask.getTarget();
	    } catch(RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public void setTargetId(
		DSTaskID target
		) throws DSException {
            try {
                mRemoteTask.setTargetId(target);
	        } catch(RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}

	public DSTaskID getTargetId() throws DSException {
        try {
            return mRemoteTask.getTargetId();
	    } catch(RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}


	/**
	 * Does nothing locally; only the target set on the remote task is used.
	 */
	public void perform (
	) throws DSException {
	}

}
