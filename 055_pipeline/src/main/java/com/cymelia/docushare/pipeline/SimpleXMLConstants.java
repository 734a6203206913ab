/*
 * Shared string keys for SimpleXML parameters, param, query and name; abstract, never instantiated
 * directly.
 */
package com.cymelia.docushare.pipeline;

/**
 * constants for SimpleXML
 */
public abstract class SimpleXMLConstants {

	public static final String PARAMETERS = "parameters";
	public static final String PARAM = "param";
	public static final String QUERY = "query";
	public static final String NAME = "name";

}
