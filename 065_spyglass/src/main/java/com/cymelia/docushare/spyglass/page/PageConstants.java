package com.cymelia.docushare.spyglass.page;

/**
 * Element names and XPath expressions, relative to the page config root or the includeInHistory
 * element, that are read from page configuration.
 */
public abstract class PageConstants {

	// Application
	public static final String APPLICATION = k("application");
	// The display in history description
	public static final String INCLUDE_IN_HISTORY = k("includeInHistory");
	public static final String HISTORY_DESCRIPTION = k("description");

	/**
	 * If includeInHistory/resource is filled, service handles go to here
	 * Default: use the spyglass command base and services
	 */
	public static final String HISTORY_RESOURCE = k("resource");
	/** Name of the message file */
	public static final String HISTORY_PROPERTYFILE_XPATH = k("description/messageFile/@name");
	/** Gets the property key value in the property file */
	public static final String HISTORY_PROPERTYFILE_KEY_XPATH = k("description/messageFile/key");

	public static final String ERROR_PAGE_EXCEPTION = k("exceptionHandler");
	
	public static final String EXCEPTION_CLASS = k("exceptionClass");

	/**
	 * Returns its argument unchanged.
	 */
	private static String k(String x) {
		return x;
	}

}
