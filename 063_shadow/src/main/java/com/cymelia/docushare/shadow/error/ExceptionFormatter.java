package com.cymelia.docushare.shadow.error;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.elf.kolvir.KVException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * This takes an exception and converts it to an xml element which 
 * gives details of exceptions. It squashes the stack trace and 
 * presents the key information.
 *
 */
public class ExceptionFormatter
{
	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.shadow");
	
	private static final String ERROR = "error";

   private final String shadowSessionUID;

   @Inject
   ExceptionFormatter(
      @Named("com.cymelia.docushare.shadow.ShadowSession") String shadowSessionUID
   )
   {
      this.shadowSessionUID = shadowSessionUID;
   }   
	//
	// ---------------------------------------- Public Methods
	//
	/**
	 * Create an XML representation of an exception. Leave out resource ref and
	 * shadowSessionUID
	 * 
	 * @param t
	 *            the exception
	 * @return an XML element that represents the exception.
	 */
	public Element toElement( Throwable t )
	{
		// Default form: no session UID, no resource ref, and a root element named "error".
		return toElement(t, false, null, ERROR);
	}
	
	/**
	 * Create an XML representation of an exception. Leave out resource ref and
	 * shadowSessionUID. Set the name as specified
	 * 
	 * @param t
	 *            the exception
	 * @param rootName
	 *            the root element name
	 * @return an XML element that represents the exception.
	 */
	public Element toElement( Throwable t, String rootName )
	{
		return toElement(t, false, null, rootName);
	}
	/**
	 * Create an XML representation of an exception. Has a default root name
	 * @param t
	 *            the exception
	 * @param includeShadowSessionUID
	 *            whether the element should include the session UID.
	 * @param resourceRef
	 *            the resource reference to include in the element. Omit if null.
	 * 
	 * @return an XML element that represents the exception.
	 */
	public Element toElement( Throwable t, boolean includeShadowSessionUID,
		String resourceRef )
	{
		return toElement(t, includeShadowSessionUID, resourceRef, ERROR);
	}

	/**
	 * Create an XML representation of an exception.
	 * 
	 * @param t
	 *            the exception
	 * @param includeShadowSessionUID
	 *            whether the element should include the session UID.
	 * @param resourceRef
	 *            the resource reference to include in the element. Omit if null.
	 * @param rootName
	 *            the root element name
	 * @return an XML element that represents the exception.
	 */
	public Element toElement( Throwable t, boolean includeShadowSessionUID,
		String resourceRef, String rootName )
	{
		// The root cause decides the element's name, message and extra details, so wrappers never
		// show up in the output.
		Throwable cause = getRootCause(t);
		Element errorElement = new Element(rootName);
		errorElement.setAttribute("name", cause.getClass().getName());
		
		// At the moment we only add the shadow session id, this identifies which
		// restlet received the request.
		if( includeShadowSessionUID ) {
			// Identifies which restlet handled the failing request.
			errorElement.setAttribute("shadowSessionUID", shadowSessionUID); 
		}

		if( resourceRef != null ) {
			errorElement.addContent(new Element("resourceRef").addContent(resourceRef));
		}

		String message = cause.getMessage();
		if( message != null ) {
			errorElement.addContent(new Element("message").addContent(message));
		}
      // A WebException adds its own details, and any KVException directly under it also supplies
      // its error code.
      if( cause instanceof WebException ) {
         WebException.class.cast(cause)
               .addWebExceptionInfo(errorElement);
         
         // Also report the error code of a wrapped KVException
         Throwable wrappedException = cause.getCause();
         if(wrappedException instanceof KVException) {
            addKVExceptionInfo(errorElement, (KVException) wrappedException);
         }
      }
      else if( cause instanceof KVException ) {
			addKVExceptionInfo(errorElement, (KVException) cause);
		}

		// The trace is taken from the root cause, not from the outer exception that was passed in.
		String stackTrace = getStackTrace(cause);
		if( stackTrace != null ) {
			errorElement.addContent(new Element("stackTrace").addContent(stackTrace));
		}

		return errorElement;
	}

	//
	// ---------------------------------------- Protected Methods
	//
	protected Throwable getRootCause( Throwable t )
	{
		// Returns the first user or KV exception in the chain; failing that, the first exception
		// that is not a wrapper; failing that, t itself.
		Throwable nonWrappingException = null;
		Throwable cause = t;
		while( cause != null ) {
			if( cause instanceof WebUserException ) {
				return cause;
			}
			else if( cause instanceof KVException ) {
				return cause;
			}
			// This may be the first non-wrapping exception. ResourceException and
			// WebSystemException are treated as wrappers.
			else if( nonWrappingException == null 
					&& !(cause instanceof ResourceException || cause instanceof WebSystemException) ) {
				nonWrappingException = cause;
			}
			cause = cause.getCause();
		}
		// When every link is a ResourceException or WebSystemException, the outermost exception is
		// kept.
		return nonWrappingException == null ? t : nonWrappingException;
	}

	//
	// ---------------------------------------- Private Methods
	//
	private void addKVExceptionInfo( Element errorElement, KVException e )
	{
		// Report the error code for debugging
		int errorCode = e.getErrorCode();
		errorElement.setAttribute("errorCode", String.valueOf(errorCode));
	}

	/**
	 * Never throws; if printing or logging fails, a fixed text is returned instead.
	 */
	private String getStackTrace( Throwable t )
	{
		String stackTrace;
		try {
			StringWriter output = new StringWriter();
			t.printStackTrace(new PrintWriter(output));
			stackTrace = output.toString();
		}
		catch( Throwable tt ) {
			try {
				logger.error("ExceptionFormatter: Failed to get stack trace", tt);
			}
			catch( Exception ttt ) {
				try {
					logger.error("ExceptionFormatter: Failed to get stack trace; no info");

				}
				catch( Exception tttt ) {
				}
			}
			stackTrace = "Failed to get stack trace";
		}
		return stackTrace;
	}
}
