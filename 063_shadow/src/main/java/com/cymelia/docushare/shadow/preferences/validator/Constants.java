/*
 * Holds the schema type labels for RNC and XSD, each passed through literal, which returns its
 * argument unchanged.
 */
package com.cymelia.docushare.shadow.preferences.validator;

public class Constants
{
	public static final String RNC_TYPE = literal("rnc");
	public static final String XSD_TYPE = literal("xsd");
	
	private static String literal(String value){
		return value;
	}
}
