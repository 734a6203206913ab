/*
 * Holds the fully qualified names of the task and workflow implementation classes as string
 * constants.
 */
package com.cymelia.docushare.workflow;

public class DSWorkflowConstants {
	
	/**
	 * Each value is a class-name string for places that take a classname, such as
	 * DSWorkflowManager.addChildTask, as the DSNotificationTask example shows with
	 * NOTIFICATION_TASK. Because these are plain strings, the compiler does not check them.
	 * Renaming or moving an implementation class therefore means updating its constant by hand.
	 */
	public static final String 
	XOR_TASK = "com.cymelia.docushare.workflow.impl.DSXorTaskImpl",
	OR_TASK = "com.cymelia.docushare.workflow.impl.DSOrTaskImpl",
	AND_TASK = "com.cymelia.docushare.workflow.impl.DSAndTaskImpl",
	LOOP_TASK = "com.cymelia.docushare.workflow.impl.DSLoopTaskImpl",	
	GATE_TASK = "com.cymelia.docushare.workflow.impl.DSGateTaskImpl",	
	EXTERNAL_EVENT_TASK = "com.cymelia.docushare.workflow.impl.DSExternalEventTaskImpl",	
	DELAY_TASK = "com.cymelia.docushare.workflow.impl.DSDelayTaskImpl",			
	EXCEPTION_TASK = "com.cymelia.docushare.workflow.impl.DSExceptionTaskImpl",	
	ROUTING_TASK = "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl",	
	BRANCH_TASK = "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl",
	NOTIFICATION_TASK = "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl",
	ESCALATE_TASK = "com.cymelia.docushare.workflow.impl.DSEscalateTaskImpl",
	SUBFLOW_TASK = "com.cymelia.docushare.workflow.impl.DSSubflowTaskImpl",
	SYNC_MULTI_TASK = "com.cymelia.docushare.workflow.impl.DSSyncMultiBranchTaskImpl",
	ASYNC_MULTI_TASK = "com.cymelia.docushare.workflow.impl.DSAsyncMultiBranchTaskImpl",
	WORKFLOW_CHAIN_TASK = "com.cymelia.docushare.workflow.impl.DSWorkflowChainTaskImpl",
	DEFAULT_WORKFLOW = "com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
	DEFAULT_SYNCHRONOUS_TASK = "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl",
	DEFAULT_ASYNCHRONOUS_TASK = "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl";

}
