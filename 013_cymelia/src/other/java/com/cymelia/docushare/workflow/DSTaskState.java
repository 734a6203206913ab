/*
 * Defines the task states as shared instances, each wrapping an int code, and turns a code into a
 * text key. The constructor is private, so outside deserialization these six constants are the
 * only instances. equals and hashCode look only at the code.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * DSTaskState represents a Task's current state within a workflow.
 */

public class DSTaskState implements Serializable {

	// //////// State constants ///////////////////

	public static final int READY_VALUE = 0;
	public static final int ACTIVE_VALUE = 1;
	public static final int DONE_VALUE = 2;
	public static final int ABORT_VALUE = 3;
	public static final int PASSIVE_VALUE = 4;
	public static final int UNKNOWN_VALUE = 5;

	/**
	 * Each constant wraps its matching code, so READY.getValue() returns 0 and UNKNOWN.getValue()
	 * returns 5.
	 */
	public static final DSTaskState READY = new DSTaskState(READY_VALUE);
	public static final DSTaskState ACTIVE = new DSTaskState(ACTIVE_VALUE);
	public static final DSTaskState DONE = new DSTaskState(DONE_VALUE);
	public static final DSTaskState ABORT = new DSTaskState(ABORT_VALUE);
	public static final DSTaskState PASSIVE = new DSTaskState(PASSIVE_VALUE);
	public static final DSTaskState UNKNOWN = new DSTaskState(UNKNOWN_VALUE);

	// //////// Members ///////////////////

	private int mState;

	// //////// Constructors ///////////////////

	/**
	 * Constructs the state object.
	 * @param state		The state or one of the values defined.
	 */
	private DSTaskState(int state) {
		mState = -1;
		mState = state;
	}

	// //////// Methods ///////////////////

	public int getValue() {
		return mState;
	}

	/**
	 * Codes 0 to 4 get their own key; any other code, 5 included, falls to the default and yields
	 * UNKNOWN.
	 */
	public String getTextKey() {
		switch (mState) {
			case READY_VALUE :
				return "READY";
			case ACTIVE_VALUE :
				return "ACTIVE";
			case DONE_VALUE :
				return "DONE";
			case ABORT_VALUE :
				return "ABORT";
			case PASSIVE_VALUE :
				return "PASSIVE";
			default :
				return "UNKNOWN";
		}
	}

	// /////////////// equals ///////////////////

	public boolean equals(Object obj) {
		// With no readResolve in this class, a deserialized state is a separate object from the
		// constant, so compare states with equals rather than ==.
		if (obj instanceof DSTaskState) {
			DSTaskState s = (DSTaskState) obj;
			return (s.getValue() == mState);
		} else {
			return false;
		}
	}

	/**
	 * Equal codes give equal hashes, which keeps hashCode consistent with equals.
	 */
	public int hashCode() {
		return mState;
	}
}
