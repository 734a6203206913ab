/*
 * User error for a failed schema change, using key schemaChangeFailure with the cause's message as
 * argument.
 */
package com.cymelia.docushare.shadow.error;

import java.util.Collections;

/**
 * Signals a failed schema change.
 */
public class SchemaChangeFailure extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public SchemaChangeFailure( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"schemaChangeFailure",
	    	Collections.singletonMap("nestedMessage", getNestedMessage(ex)),
	    	ex
	    );
	}

	/**
	 * ex must not be null. A null message ends up as the map's value.
	 */
	private static String getNestedMessage(Exception ex) {
		return ex.getMessage();
	}
}
