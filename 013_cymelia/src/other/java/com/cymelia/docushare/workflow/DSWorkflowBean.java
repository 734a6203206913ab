/*
 * Read-only snapshot of a workflow's ids, type, name, key, state, flags and root resource, as
 * DSWorkflowManager.getWorkflowBean returns it. The constructor sets every field once, and there
 * are no setters.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;

public class DSWorkflowBean implements Serializable {
	
	private DSWorkflowID mId = null;
	private DSWorkflowID mTemplateId = null;
	private String mType;	
	private String mName;
	private String mUniqueKey;
private DSWorkflowState mState;
	private boolean mIsActivated;
	private boolean mIsTemplate;
	private boolean mHasAbortedTasks;
	private DSHandle mRootResourceId;
	/**
	 * Records when this snapshot was built, not when the workflow itself last changed.
	 */
	private Date mTimestamp;
	public DSWorkflowBean(DSWorkflowID id, DSWorkflowID templateId, String type, String name, String uniqueKey, DSWorkflowState state, boolean activated, boolean template, boolean abortedTasks, DSHandle rootResourceId) {		
		mId = id;
		mTemplateId = templateId;
		mType = type;
		mName = name;
		mUniqueKey = uniqueKey;		
		mState = state;
		mIsActivated = activated;
		mIsTemplate = template;
		mHasAbortedTasks = abortedTasks;
		mRootResourceId = rootResourceId;
		// Taken at construction, so two beans for the same workflow can be told apart by age.
		mTimestamp = new java.util.Date();
	}
		
	public DSWorkflowID getId() {
		return mId;
	}
		
	public DSWorkflowID getTemplateId() {
		return mTemplateId;
	}
	public String getType() {
		return mType;
	}
	public String getName() {
		return mName;
	}
	
	public String getUniqueKey() {
		return mUniqueKey;
	}

	public DSWorkflowState getState() {
		return mState;
	}	
	public boolean isActivated() {
		return mIsActivated;
	}
	public boolean isTemplate() {
		return mIsTemplate;
	}
	public boolean hasAbortedTasks() {
		return mHasAbortedTasks;
	}
	/**
	 * Returns the handle that was passed as rootResourceId.
	 */
	public DSHandle getRootResource() {
		return mRootResourceId;
	}
	
	public java.util.Date getTimestamp() {
		return mTimestamp;
	}
}
