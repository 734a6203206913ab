package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * Abstracts the idea of a workflow Task ID. In an abstract sense in a Workflow a task
 * is a unit of work. The taskID uniquely identifies the task.
 *
 * @see DSWorkflowID
 */

public class DSTaskID implements Serializable {

	private int mId;

	public DSTaskID(int value) {
		mId = value;
	}

	public int getValue() {
		return mId;
	}

	/**
	 * Returning the raw id keeps hashCode consistent with equals, which compares only the int
	 * value.
	 */
	public int hashCode() {
		return mId;
	}

	/**
	 * Null or any other type is unequal, so the cast below cannot fail.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DSTaskID == false) {
			return false;
		}
		DSTaskID comp = (DSTaskID) obj;
		return (comp.getValue() == mId);
	}
}
