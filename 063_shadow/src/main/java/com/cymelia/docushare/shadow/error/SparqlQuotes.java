/*
 * Conflict (409) user error using key SparqlQuotes from shadow/error messages.xml, wrapping the
 * cause.
 */
package com.cymelia.docushare.shadow.error;

import org.restlet.data.Status;

public class SparqlQuotes extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public SparqlQuotes( Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	"SparqlQuotes",
	    	ex,
	    	Status.CLIENT_ERROR_CONFLICT
	    );
	}
}
