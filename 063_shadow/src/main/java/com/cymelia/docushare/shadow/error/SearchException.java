/*
 * User error from the search engine. The caller's id selects the message key, and the cause is
 * wrapped.
 */
package com.cymelia.docushare.shadow.error;

/**
 * Exception from search engine.
 */
public class SearchException extends WebUserException
{
	private static final long serialVersionUID = -1L;

	public SearchException( String id, Exception ex )
	{
	    super(
	    	"shadow/error",
	    	"messages.xml",
	    	id, 
	    	ex
	    );
	}
}
