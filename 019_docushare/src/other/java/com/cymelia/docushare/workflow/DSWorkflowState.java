/*
 * Represents a workflow state as one of six shared instances, looked up from an int through
 * getState and labelled by toString. readResolve maps deserialized objects back onto those shared
 * instances.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

public class DSWorkflowState
	implements Serializable
{
	private int mState = -1;

	private DSWorkflowState(int state)
	{
		mState = state;
	}

	public int getValue()
	{
		return mState;
	}

	/**
	 * Any value outside 0 to 4, including UNKNOWN_VALUE itself (5), falls to the default and
	 * returns UNKNOWN.
	 */
	public static DSWorkflowState getState(int val)
	{
		switch (val) {
		case READY_VALUE:
			return READY;
		case ACTIVE_VALUE:
			return ACTIVE;
		case DONE_VALUE:
			return DONE;
		case ABORT_VALUE:
			return ABORT;
		case PASSIVE_VALUE:
			return PASSIVE;
		default:
			return UNKNOWN;
		}
	}

    /**
     * Indexes the array by mState, so the array order must stay aligned with the _VALUE constants
     * 0 to 5.
     */
    public String toString() {
        String[] stateStrings = {"READY", "ACTIVE", "DONE", "ABORT", "PASSIVE",
                                                         "UNKNOWN"};
        return stateStrings[mState];
    }

    public int hashcode() {
        return mState;
    }

    public int hashCode() {
        return mState;
    }

	/**
	 * Returning the shared instance keeps == comparisons working after deserialization.
	 */
	private Object readResolve()
	{
		return getState(mState);
	}

	public boolean equals(Object obj)
	{
		DSWorkflowState s = (DSWorkflowState) obj;
		return (mState == s.mState);
	}

	public static final int READY_VALUE = 0;
	public static final int ACTIVE_VALUE = 1;
	public static final int DONE_VALUE = 2;
	public static final int ABORT_VALUE = 3;
	public static final int PASSIVE_VALUE = 4;
	public static final int UNKNOWN_VALUE = 5;

	public static final DSWorkflowState READY = new DSWorkflowState(READY_VALUE);
	public static final DSWorkflowState ACTIVE = new DSWorkflowState(ACTIVE_VALUE);
	public static final DSWorkflowState DONE = new DSWorkflowState(DONE_VALUE);
	public static final DSWorkflowState ABORT = new DSWorkflowState(ABORT_VALUE);
	public static final DSWorkflowState PASSIVE = new DSWorkflowState(PASSIVE_VALUE);
	public static final DSWorkflowState UNKNOWN = new DSWorkflowState(UNKNOWN_VALUE);
	
}
