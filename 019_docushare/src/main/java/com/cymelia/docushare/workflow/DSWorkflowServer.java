package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;

/*
 * Interface to start and stop the DocuShare WorkflowEngine.
 */
public interface DSWorkflowServer
{
	/**
	 * start and stop control the engine lifetime. The manager and config are read through this
	 * interface.
	 */
	public void start() throws DSException;
	public void stop() throws DSException;
	public WorkflowConfigBean getConfig() throws DSException;
	public void setConfig(WorkflowConfigBean config) throws DSException;

	/**
	 * Retrieves a reference to the workflow manager.
	 * 
	 * @throws DSException
	 */
	public DSWorkflowManager getWorkflowManager() throws DSException;
	
	/**
	 * Attaches the docushare session to this DS workflow engine.
	 * @throws DSException
	 */
	public void setDSSession(DSSession aSession) throws DSException;
    public void processEvent(DSEventObj event) throws DSException;
}
