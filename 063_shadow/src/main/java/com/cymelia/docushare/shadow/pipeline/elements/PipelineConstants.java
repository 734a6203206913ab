package com.cymelia.docushare.shadow.pipeline.elements;

/**
 * Constants used in pipeline definitions.
 */
public abstract class PipelineConstants {

	/**
	 * Response element.
	 */
	public static final String RESPONSE = k("response");
	
	/**
	 * Validate element.
	 */
	public static final String VALIDATE = k("validate");

	/**
	 * License element.
	 */
	public static final String LICENSE = k("license");

	/**
	 * Group membership element.
	 */
	public static final String GROUP_MEMBERSHIP = k("groupMembership");

	/**
	 * Event element.
	 */
	public static final String EVENT = k("event");

	/**
	 * Macro element.
	 */
	public static final String MACRO = k("macro");

	/**
	 * Try element.
	 */
	public static final String TRY = k("try");
	
	/**
	 * Try-Catch element.
	 */
	public static final String CATCH = k("catch");

	/**
	 * Invalidate cache element
	 */
	public static final String INVALIDATE_CACHE = k("invalidateCache");

	/**
	 * Name attribute.
	 */
	public static final String NAME = k("name");

	/**
	 * Identity helper; the constants hold exactly the literal names.
	 */
	private static String k(String x) {
		return x;
	}
}
