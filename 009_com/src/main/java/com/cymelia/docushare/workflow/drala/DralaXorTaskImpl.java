package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSXorTask;

import java.rmi.RemoteException;

/**
 * Synchronous exclusive or Task specialization of TaskImpl for server-side acting.
 */
public class DralaXorTaskImpl extends DralaSynchronousTaskImpl
    implements RemoteDSXorTask {

    /**
     * Constructor.
     *
     * @param  workflowId  the id of the workflow containing the task
     * @param  taskId  the task id of the DSXorTask
     * @throws DSException Unexpected exception, please report.
     * @throws RemoteException The Remote Repository Implementation cannot be
     *   located or connected to.
     */

    public DralaXorTaskImpl(int workflowId, int taskId)
      throws DSException, RemoteException {

        // All state and remote behaviour come from DralaSynchronousTaskImpl; this class only adds
        // the RemoteDSXorTask type.
        super(workflowId, taskId);

    }

}
