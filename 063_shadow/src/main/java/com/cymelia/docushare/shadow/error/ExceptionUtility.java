package com.cymelia.docushare.shadow.error;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.Nullable;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Request;

/**
 * An exception XML formatter.
 * 
 *
 */
public class ExceptionUtility 
{
	private final ExceptionFormatter exceptionFormatter;
	/**
	 * May be null when no request is in scope; the resource ref is then left out.
	 */
	private final Request request;
	
	@Inject
	ExceptionUtility(
		ExceptionFormatter exceptionFormatter, 
		@Nullable Request request
	)
	{
		this.exceptionFormatter = exceptionFormatter;
		this.request = request;
	}
	
	/**
	 * Create an XML representation of an exception, including the session UID
	 * and the resource ref.
	 * 
	 * @param t
	 *            the exception
	 * @return an XML document element that represents the exception.
	 */
	public Document getDocument( Throwable t )
	{
		// The document form always includes the session UID.
		return new Document(getElement(t, true));
	}
	
	/**
	 * Create an XML representation of an exception.
	 * 
	 * @param t the exception
	 * @param includeShadowSessionUID whether the element should include the session UID.
	 * 
	 * @return an XML document element that represents the exception.
	 */
	public Element getElement( Throwable t, boolean includeShadowSessionUID )
	{
		return exceptionFormatter.toElement(t, includeShadowSessionUID, getResourceRef());
	}
	
	/**
	 * Return the root cause of an exception.
	 * 
	 * @param t
	 *            an exception
	 * @return its root cause
	 */
	public Throwable getRootCause( Throwable t )
	{
		return exceptionFormatter.getRootCause(t);
	}
	
	private String getResourceRef()
	{
		if( request != null ) {
			// The full request reference, query included, is written to the error element.
			return request.getResourceRef().toString();
		}
		return null;
	}
}
