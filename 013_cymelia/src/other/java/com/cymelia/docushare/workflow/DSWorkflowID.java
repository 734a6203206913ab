package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * Abstracts the idea of a workflow ID. The ID uniquely identifies
 * a workflow (or workflow template).
 *
 * @see DSTaskID
 */

public class DSWorkflowID implements Serializable {

	private int mId;

	public DSWorkflowID(int value) {
		mId = value;
	}

	public int getValue() {
		return mId;
	}

	/**
	 * The hash is the raw id, matching equals, which compares only the int value.
	 */
	public int hashCode() {
		return mId;
	}

	/**
	 * The result is the bare number, so an ID of 42 gives "42" with no prefix.
	 */
	public String toString() {
		return Integer.toString(mId);
	}

	public boolean equals(Object obj) {
		if (obj instanceof DSWorkflowID == false) {
			return false;
		}
		DSWorkflowID comp = (DSWorkflowID) obj;
		return (comp.getValue() == mId);
	}
}
