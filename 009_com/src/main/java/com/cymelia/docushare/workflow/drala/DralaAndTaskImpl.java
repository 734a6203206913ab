/*
 * Adds the RemoteDSAndTask interface to DralaSynchronousTaskImpl, with no behaviour of its own
 * beyond the inherited one.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.RemoteDSAndTask;

import java.rmi.RemoteException;

public class DralaAndTaskImpl
    extends DralaSynchronousTaskImpl
    implements RemoteDSAndTask {
    /**
     * Passes both ids unchanged to the superclass constructor, whose checked exceptions propagate
     * to the caller.
     */
    public DralaAndTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
      super(workflowId, taskId);
    }
}
