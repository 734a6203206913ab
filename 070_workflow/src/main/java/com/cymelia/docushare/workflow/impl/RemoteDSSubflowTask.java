package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.rmi.RemoteException;

/**
 * Remote interface of the server process of the subflow task (served by DralaSubflowTaskImpl).
 */
public interface RemoteDSSubflowTask
    extends RemoteDSSynchronousTask {

    /**
     * The template can be read as a DSWorkflow or as its id, but can only be set by id.
     */
    public DSWorkflow getTargetTemplate()
        throws DSException, RemoteException;

    public DSWorkflowID getTargetTemplateId()
        throws DSException, RemoteException;

    /**
     * The id crosses RMI and must be serializable or remote.
     */
    public void setTargetTemplateId(DSWorkflowID templateId)
        throws DSException, RemoteException;
}
