/*
 * Reads and sets the target template of a subflow task by forwarding each call to the remote task
 * held in tTask. setRemoteDSTask must run first, and each RemoteException is rethrown as a
 * DSException.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.DSSubflowTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class is the base implementation for the trigger subflow task
 *
 */
public class DSSubflowTaskImpl extends DSSynchronousTaskImpl implements DSSubflowTask, Serializable 
{
	/**
	 * Protected, so subclasses can reach the remote subflow task directly; it is null until
	 * setRemoteDSTask is called.
	 */
	protected RemoteDSSubflowTask tTask = null;
	
	@Override
	public void setRemoteDSTask(RemoteDSTask remoteTask)
	{
		super.setRemoteDSTask(remoteTask);
		tTask = (RemoteDSSubflowTask) remoteTask;
	}

	public DSWorkflow getTargetTemplate()throws DSException 
	{
		try {
			return tTask.getTargetTemplate();
		}
		catch(RemoteException ex) {
			// RemoteException is wrapped with code NETWORK_COMMUNICATION_PROBLEM, matching the other tasks' remote calls.
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}
	
	/**
	 * Returns the template's ID as reported by the remote task, unlike getTargetTemplate, which
	 * returns the workflow itself.
	 */
	public DSWorkflowID getTargetTemplateId()throws DSException {
		try {
			return tTask.getTargetTemplateId();
		}
		catch(RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}
	
	@Override
	public void setTargetTemplateId(DSWorkflowID workflowId) throws DSException
	{
		try {
			tTask.setTargetTemplateId(workflowId);
		}
		catch(RemoteException ex) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}
	}
}
