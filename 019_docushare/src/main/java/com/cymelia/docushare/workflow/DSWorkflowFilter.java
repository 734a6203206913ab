/*
 * Wraps an int made of single-bit flags, with a shared instance for each flag and for ALL, and
 * turns a flag value into a text label.
 */
package com.cymelia.docushare.workflow;

public class DSWorkflowFilter {

	/**
	 * The -1 default is always overwritten, because the only constructor assigns value.
	 */
	private int value = -1;

	/**
	 * Creates new DSWorkflowFilter
	 */
	public DSWorkflowFilter(int aValue) {
		value = aValue;
	}

	/**
	 * Matches exact values only, so a combination such as READY_VALUE | ACTIVE_VALUE (0x03) hits
	 * no case and returns UNKNOWN; ALL_VALUE is the one combined value with its own label.
	 */
	public static String getTextValue(int filterState) {
		switch (filterState) {
			case READY_VALUE :
				return "READY";
			case ACTIVE_VALUE :
				return "ACTIVE";
			case DONE_VALUE :
				return "DONE";
			case ABORT_VALUE :
				return "ABORT";
			case HAS_ABORTED_TASKS_VALUE :
				return "HAS ABORTED TASKS";
			case TEMPLATE_VALUE :
				return "TEMPLATE";
			case ALL_VALUE :
				return "ALL";
			default :
				return "UNKNOWN";
		}
	}

	public int getValue() {
		return value;
	}
	
	public static final int READY_VALUE = 0x01;
	public static final int ACTIVE_VALUE = 0x02;
	public static final int DONE_VALUE = 0x04;
	public static final int ABORT_VALUE = 0x08;
	public static final int HAS_ABORTED_TASKS_VALUE = 0x10;
	public static final int TEMPLATE_VALUE = 0x20;
	/**
	 * 0x3F is the OR of the six flags above: 0x01+0x02+0x04+0x08+0x10+0x20 = 63.
	 */
	public static final int ALL_VALUE = 0x3F;

	public static final DSWorkflowFilter READY =
		new DSWorkflowFilter(READY_VALUE);
	public static final DSWorkflowFilter ACTIVE =
		new DSWorkflowFilter(ACTIVE_VALUE);
	public static final DSWorkflowFilter DONE =
		new DSWorkflowFilter(DONE_VALUE);
	public static final DSWorkflowFilter ABORT =
		new DSWorkflowFilter(ABORT_VALUE);
	public static final DSWorkflowFilter HAS_ABORTED_TASKS =
		new DSWorkflowFilter(HAS_ABORTED_TASKS_VALUE);
	public static final DSWorkflowFilter TEMPLATE = new DSWorkflowFilter(TEMPLATE_VALUE);
	public static final DSWorkflowFilter ALL = new DSWorkflowFilter(ALL_VALUE);

}
