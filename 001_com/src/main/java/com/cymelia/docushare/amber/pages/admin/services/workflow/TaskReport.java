package com.cymelia.docushare.amber.pages.admin.services.workflow;

/**
 * Class represents a single entry for display in the workflow report page. The
 * entry represents a single task on a single workflow.
 */

public class TaskReport {
	/**
	 * Task and workflow ids and names are stored as given; no check ties the task to the workflow
	 * or rejects null names.
	 */
	private int mTaskId;
	private String mTaskName;
	private int mWFId;
	private String mWFName;

	public TaskReport(int taskId, String taskName, int wfId, String wfName) {
		mTaskId = taskId;
		mTaskName = taskName;
		mWFId = wfId;
		mWFName = wfName;
	}

	public int getTaskId() {
		return mTaskId;
	}

	public String getTaskName() {
		return mTaskName;
	}
	
	/**
	 * Returns the id of the workflow this task belongs to, not the task id.
	 */
	public int getWorkflowId() {
		return mWFId;
	}
	
	public String getWorkflowName() {
		return mWFName;
	}
}
