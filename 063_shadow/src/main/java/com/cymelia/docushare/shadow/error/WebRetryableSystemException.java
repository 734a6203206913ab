package com.cymelia.docushare.shadow.error;

/**
 * Whenever you don't know what is wrong but you think it might be transient,
 * don't want to detail an exception and you don't want to screen the exception,
 * use this exception.
 */
public class WebRetryableSystemException extends WebException
{
	private static final long serialVersionUID = -1L;

	/**
	 * Lets subclasses construct it with neither message nor cause.
	 */
	protected WebRetryableSystemException()
	{
	}
	
	public WebRetryableSystemException( Throwable ex )
	{
	  super(ex);
	}
}
