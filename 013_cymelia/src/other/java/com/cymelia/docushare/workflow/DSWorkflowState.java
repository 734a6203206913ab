/*
 * Defines the six workflow states as shared instances wrapping an int code and maps a code back to
 * its instance. It also keeps those instances unique across serialization, which matters because
 * this class compares by identity.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * DSWorkflowState represents a Workflow's current state.
 */

public class DSWorkflowState implements Serializable {

	// //////// State constants ///////////////////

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

	// //////// Members ///////////////////

	private int mState;

	// //////// Constructors ///////////////////

	/**
	 * Constructs the state object.
	 * @param state		The state or one of the values defined.
	 */
	private DSWorkflowState(int state) {
		mState = -1;
		mState = state;
	}

	// //////// Methods ///////////////////

	public int getValue() {
		return mState;
	}

	/**
	 * Any code outside 0 to 5 maps to UNKNOWN instead of failing; for example, getState(9) returns
	 * UNKNOWN.
	 */
	public static DSWorkflowState getState(int s) {
		switch (s) {
			case (READY_VALUE) :
				return (READY);
			case (ACTIVE_VALUE) :
				return (ACTIVE);
			case (DONE_VALUE) :
				return (DONE);
			case (ABORT_VALUE) :
				return (ABORT);
			case (PASSIVE_VALUE) :
				return (PASSIVE);
			case (UNKNOWN_VALUE) :
				return (UNKNOWN);
			default :
				return (UNKNOWN);
		}
	}
	
	/**
	 * The array order matches the codes, so ACTIVE (1) prints ACTIVE. This holds as long as mState
	 * stays within 0 to 5.
	 */
	public String toString() {		
		String[] state = { "READY", "ACTIVE", "DONE", "ABORT", "PASSIVE", "UNKNOWN" };
		return state[mState];
	}

	/**
	 * Serialization calls this after reading an object. Because this class does not override
	 * equals, swapping the read copy for the shared constant keeps == checks against READY, DONE
	 * and the others working.
	 */
	private Object readResolve() {
		return getState(mState);
	}
}
