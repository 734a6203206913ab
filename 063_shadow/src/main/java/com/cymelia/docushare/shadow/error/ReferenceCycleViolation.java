/*
 * Conflict (409) user error for a reference cycle, using key referenceCycle from shadow/error
 * messages.xml and wrapping the cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

/**
 * Signals a Reference cycle violation problem.
 */
public class ReferenceCycleViolation extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public ReferenceCycleViolation( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"referenceCycle",
	    	ex,
	    	Status.CLIENT_ERROR_CONFLICT
	    );
	}
}
