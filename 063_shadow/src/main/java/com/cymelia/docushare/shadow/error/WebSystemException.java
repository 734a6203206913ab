package com.cymelia.docushare.shadow.error;

/**
 * Whenever you don't know what is wrong, don't want to detail an exception and
 * you don't want to screen the exception, use this exception.
 */
public class WebSystemException extends WebException
{
	private static final long serialVersionUID = -1L;

	/**
	 * ExceptionFormatter.getRootCause treats this type as a wrapper and reports the cause beneath
	 * it.
	 */
	protected WebSystemException()
	{
	}
	
	public WebSystemException( String reason )
	{
		  super(reason);
	}
	
	public WebSystemException( String reason, Throwable ex )
	{
		super(reason, ex);
	}
	
	public WebSystemException( Throwable ex )
	{
	  super(ex);
	}
}
