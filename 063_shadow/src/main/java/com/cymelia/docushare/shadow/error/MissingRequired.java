/*
 * Conflict (409) user error for a missing required value, using key missingRequired and wrapping
 * the cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

public class MissingRequired extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public MissingRequired( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"missingRequired",
	    	ex,
	    	Status.CLIENT_ERROR_CONFLICT
	    );
	}
}
