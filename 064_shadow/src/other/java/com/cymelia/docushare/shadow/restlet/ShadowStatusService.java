package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.pipeline.StatusException;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.error.ResourceNotFound;
import com.cymelia.docushare.shadow.error.WebException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;
import org.restlet.service.StatusService;

@Singleton
public class ShadowStatusService extends StatusService
{
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

	private final Provider<Statistics> statisticsProvider;
	private final Provider<ExceptionUtility> exceptionUtilityProvider;
	private final Provider<ExceptionLogged> exceptionLoggedProvider;

	@Inject
	public ShadowStatusService(Provider<ExceptionUtility> exceptionUtilityProvider,
			Provider<Statistics> statisticsProvider,
			Provider<ExceptionLogged> exceptionLoggedProvider)
	{
		// The constructor flag enables this status service.
		super(true);

		this.statisticsProvider = statisticsProvider;
		this.exceptionUtilityProvider = exceptionUtilityProvider;
		this.exceptionLoggedProvider = exceptionLoggedProvider;
	}

	@Override
	public Representation getRepresentation(final Status status, final Request request,
			final Response response)
	{
		try {
			if (status.equals(Status.SUCCESS_OK))
			{
				// Successful responses keep the default representation.
				return super.getRepresentation(status, request, response);
			}

			Map<String, Object> attributes = request.getAttributes();
			// The throwable saved by getStatus takes precedence over the one carried by the
			// status.
			Throwable t = (Throwable) attributes.get(ShadowConstants.THROWABLE_KEY);
			if (t == null) {
				t = status.getThrowable();
			}
			if (t != null) {
				if (t instanceof StatusException) {
					// A StatusException supplies its own error document, checked directly and then
					// at the root cause.
					return (StatusException.class.cast(t)).getErrorDoc();
				}
				Throwable wrapped = exceptionUtilityProvider.get().getRootCause(t);

				if (wrapped instanceof StatusException) {
					return (StatusException.class.cast(wrapped)).getErrorDoc();
				}
				return handle(t);
			}
			// 404 gets a ResourceNotFound error document
			if (status.equals(Status.CLIENT_ERROR_NOT_FOUND)) {
				// A 404 with no throwable, such as a missing RNC schema, gets a ResourceNotFound
				// document for the request path.
				return handle(new ResourceNotFound(request.getResourceRef().getPath()));
			}
			// otherwise, let superclass handle it.
			return super.getRepresentation(status, request, response);
		} catch (Exception e) {
			// Any failure here falls back to plain text with the message and stack trace, so error
			// handling never throws.
			logger.error("Exception in exception handler", e);
			return getStringRepresentation(e);
		}
	}

	/**
	 * Returns the status to set in the response message given a throwable caught
	 * while handling the call: the status of the first {@link WebException} with a
	 * status in the cause chain, otherwise that of the first {@link ResourceException}
	 * with a status, otherwise {@link Status#SERVER_ERROR_INTERNAL}.
	 *
	 * @param throwable
	 *            The throwable to represent.
	 * @param request
	 *            The request handled.
	 * @param response
	 *            The response updated.
	 * @return The status to set in the response message.
	 */
	public Status getStatus(final Throwable throwable, final Request request,
			final Response response) {

		// Save the throwable in the request for later retrieval, if desired
		Map<String, Object> attributes = request.getAttributes();
		// Stored so getRepresentation can later build the error document from the same throwable.
		attributes.put(ShadowConstants.THROWABLE_KEY, throwable);

		// Look for a more detailed status
		Throwable rootCause = getCauseWithStatus(throwable);
		if ((rootCause instanceof ResourceException)
				&& ResourceException.class.cast(rootCause).getStatus() != null) {
			Status s = ResourceException.class.cast(rootCause).getStatus();
			// A status without a throwable is rebuilt to carry the cause and a sanitized
			// description; one with a throwable is returned as is.
			return s.getThrowable() == null ? new Status(s.getCode(), rootCause, s.getReasonPhrase(),
					sanitize(s.getDescription()), s.getUri()) : s;
		} else if (rootCause instanceof WebException) {
			Status s = WebException.class.cast(rootCause).getStatus();
			// A WebException is returned here only when getCauseWithStatus found none with a
			// status and the thrown one is itself a WebException with a null status.
			return s != null ? s : new Status(Status.SERVER_ERROR_INTERNAL, rootCause,
					sanitize(rootCause.getMessage()));
		} else {
			return new Status(Status.SERVER_ERROR_INTERNAL, throwable,
					sanitize(throwable.getMessage()));
		}
	}

	// Finds a throwable with a non-null status
	private Throwable getCauseWithStatus(Throwable t)
	{
		// The first ResourceException with a status is remembered, but a later WebException with a
		// status in the chain wins.
		Throwable resourceExceptionCause = null;
		Throwable cause = t;
		// for ResourceException, keep looking for a WebException
		while (cause != null)
		{
			if ((cause instanceof WebException)
					&& WebException.class.cast(cause).getStatus() != null)
			{
				return cause;
			}
			else if (resourceExceptionCause == null)
			{
				if (cause instanceof ResourceException &&
						ResourceException.class.cast(cause).getStatus() != null)
				{
					resourceExceptionCause = cause;
				}
			}
			cause = cause.getCause();
		}
		// With neither found, the original throwable is returned so the caller falls back to an
		// internal error.
		return (resourceExceptionCause == null) ? t : resourceExceptionCause;
	}

	/**
	 * Replaces CRLF line breaks with HTML line breaks.
	 * @see #getStatus(Throwable, Request, Response)
	 */
	private String sanitize(String description) {
		if (description == null) {
			return "";
		}
		// Only text holding both CR and LF is changed, and only exact CRLF pairs are replaced;
		// lone CR or LF stay.
		if (description.contains("\n") && description.contains("\r")) {
			return description.replaceAll("\r\n", "<br />");
		} else {
			return description;
		}
	}

	/**
	 * Returns a string representations of the given object.
	 *
	 * @param e
	 *            An exception to convert to a string.
	 * @return A string representations of the given object.
	 */
	private Representation getStringRepresentation(final Exception e)
	{
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();

		final StringBuilder sb = new StringBuilder();
		final String message = e.getMessage();
		if (message != null)
		{
			sb.append(message);
		}
		sb.append(sw.toString());

		return new StringRepresentation(sb, MediaType.TEXT_PLAIN);
	}

	private Representation handle(Throwable t) throws IOException
	{
		// Each throwable is logged once, however often its representation is built.
		if (!exceptionLoggedProvider.get().getExceptionHasBeenLogged(t)) {
			logger.error("Unable to process request", t);
			exceptionLoggedProvider.get().setExceptionHasBeenLogged(t);
		}
		Document errorDoc = exceptionUtilityProvider.get().getDocument(t);
		// Every error document produced here is counted in the statistics.
		statisticsProvider.get().addError(errorDoc);
		return new JDomRepresentation(MediaType.APPLICATION_XML, errorDoc);
	}

}
