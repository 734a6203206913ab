package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 *	Handcrafted enumeration class that allows the user to define a stand alone class then define constants
 *	that are values for the class but act similar to an enumeration.
 *
 */

public class DSWorkflowState implements Serializable
{

/**
 * The int constants match the argument passed to each shared instance below. getState switches on
 * these values, so changing one without the other breaks the mapping.
 */
public static final int READY_VALUE = 0;
public static final int ACTIVE_VALUE = 1;
public static final int DONE_VALUE = 2;
public static final int ABORT_VALUE = 3;
public static final int PASSIVE_VALUE = 4;
public static final int UNKNOWN_VALUE = 5;

/**
 * Readonly state which indicates that the workflow is ready to go.
 */
public static final DSWorkflowState READY = new DSWorkflowState(0);

/**
 * Readonly state which indicates that the workflow is active.
 */
public static final DSWorkflowState ACTIVE = new DSWorkflowState(1);

/**
 * Readonly state which indicates that the workflow is done.
 */
public static final DSWorkflowState DONE = new DSWorkflowState(2);

/**
 * Readonly state which indicates that the workflow is aborted.
 */
public static final DSWorkflowState ABORT = new DSWorkflowState(3);

/**
 * Readonly state that indicates the state of a passive workflow.
 */
public static final DSWorkflowState PASSIVE = new DSWorkflowState(4);

/**
 * Shared instance for any state value not listed above. getState returns it for every unmatched
 * integer, such as -1 or 6, so lookup never yields null.
 */
public static final DSWorkflowState UNKNOWN = new DSWorkflowState(5);

/**
 * state variable which allows class instances to take on one of 6 values
 */
private int mState = -1;

/**
 * Private so the six static instances are the only ones that exist. getState can therefore hand
 * out shared objects instead of allocating new ones.
 */
private DSWorkflowState(int state)
{
	// The value is not range checked here. The only callers are the static fields, which pass 0 to
	// 5.
	mState = state;
}

/***
 * Get the integer value of the state enumeration
 */
public int getValue() {
	// Returns the same integer used by the *_VALUE constants. It can be passed back to getState to
	// get the same shared instance.
	return mState;
}

/***
 * Return the state object that corresponds to the integer value; unknown values map to UNKNOWN.
 */
static public DSWorkflowState getState( int state )
{
	// Every value outside 0 to 4 falls through to UNKNOWN, including 5 itself. The mapping is
	// therefore total over int.
	switch( state ){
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
 * Returns the state name by indexing a name array with mState.
 */
public String toString()
{
	// The order must follow the numeric values 0 to 5 exactly, because mState is used directly as
	// the array index.
	String names[] = { "READY", "ACTIVE", "DONE", "ABORT", "PASSIVE", "UNKNOWN" };
	
	// mState is always 0 to 5 for the shared instances, so the index stays inside the six-entry
	// array.
	return names[mState];
}

/**
 * This is spelled hashcode with a lowercase c; hashCode below is the override hash maps use.
 */
public int hashcode()
{
	return mState;
}

/**
 * Hash code consistent with equals, based on the integer value.
 */
public int hashCode()
{
	return mState;
}

/**
 * A deserialized state is replaced by the shared instance with the same value.
 */
private Object readResolve()
{
	return getState(mState);
}
	
/**
 * Two states are equal when their integer values match, regardless of instance identity.
 */
public boolean equals(Object obj)
{
	// instanceof is false for null, so equals(null) returns false without throwing.
	if (!(obj instanceof DSWorkflowState))
		return false;

	DSWorkflowState state = (DSWorkflowState)obj;

	return mState == state.mState;
}

}
