/*
 * Holds the element and attribute names and XPath templates that the pathway managers use to read
 * pathway configuration.
 */
package com.cymelia.docushare.shadow.pathway;

public abstract class PathwayConstants {

	/**
	 * k returns its argument unchanged, so each constant equals its literal.
	 */
	private static String k(String x) {return x;}

	public static final String URI_PATTERN = k("uriPattern");
	public static final String WADL_DESCRIPTION = k("wadldoc");
	public static final String SRC = k("src");
	/**
	 * Each %s receives a lower-cased method name; contains() is a substring test, so a methods
	 * value of "get put" matches both get and put.
	 */
	public static final String PIPELINE_XPATH_FORMAT = k("pipeline[contains(@methods, '%s')]");
	public static final String PIPELINE_MEDIATYPE_XPATH_FORMAT = k("pipeline[contains(@methods, '%s') and @accept = '%s']");
	public static final String PIPELINE_NO_MEDIATYPE_XPATH_FORMAT = k("pipeline[contains(@methods, '%s') and not(@accept)]");
	public static final String PIPELINE_TRANSACTION_XPATH_FORMAT = k("pipeline[contains(@methods, '%s')]/@transaction"); 
	public static final String PIPELINE_METHODS_XPATH = k("pipeline/@methods");
	
}
