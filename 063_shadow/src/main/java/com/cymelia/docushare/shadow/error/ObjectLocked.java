/*
 * User error with status 423 Locked for a locked object, using key locked and wrapping the cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

public class ObjectLocked extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public ObjectLocked( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"locked",
	    	ex,
	    	Status.CLIENT_ERROR_LOCKED
	    );
	}
}
