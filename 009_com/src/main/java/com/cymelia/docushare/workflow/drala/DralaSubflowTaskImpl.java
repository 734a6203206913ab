/*
 * Keeps a subflow task's template link as an Integer in the "TargetTemplateId" attribute.
 * getTargetTemplate builds on getTargetTemplateId and then asks RemoteUtility for the workflow.
 */
package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.impl.RemoteDSSubflowTask;

import java.rmi.RemoteException;

/**
 * Server side of a subflow task: the engine's subflow, which starts a workflow made from the
 * template whose id its "TargetTemplateId" attribute holds.
 */
public class DralaSubflowTaskImpl extends DralaSynchronousTaskImpl implements RemoteDSSubflowTask {

    public DralaSubflowTaskImpl(int workflowId, int taskId) throws DSException, RemoteException {
        super(workflowId, taskId);
    }

    public DSWorkflowID getTargetTemplateId() throws DSException, RemoteException {
        Object id = getTaskLocal().retrieveAttribute("TargetTemplateId");
        // The value is read through its text and trimmed, so an Integer 17 and the string "17"
        // both give DSWorkflowID 17.
        return id == null ? null : new DSWorkflowID(Integer.parseInt(id.toString().trim()));
    }

    public void setTargetTemplateId(DSWorkflowID templateId) throws DSException, RemoteException {
        // A null id stores a null value here; the attribute is not removed.
        getTaskLocal().storeAttribute("TargetTemplateId",
            templateId == null ? null : Integer.valueOf(templateId.getValue()), "java.lang.Integer");
    }

    public DSWorkflow getTargetTemplate() throws DSException, RemoteException {
        DSWorkflowID id = getTargetTemplateId();
        // With no template set, null is returned without calling RemoteUtility.
        return id == null ? null : RemoteUtility.getDSWorkflow(id.getValue());
    }
}
