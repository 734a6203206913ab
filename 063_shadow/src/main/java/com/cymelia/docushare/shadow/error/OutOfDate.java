/*
 * Conflict (409) user error for out-of-date data, using key outOfDate and wrapping the cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

public class OutOfDate extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public OutOfDate( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"outOfDate",
	    	ex,
	    	Status.CLIENT_ERROR_CONFLICT
	    );
	}
}
