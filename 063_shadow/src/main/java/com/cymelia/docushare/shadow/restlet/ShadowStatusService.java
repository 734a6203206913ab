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

/**
 * Intercepts exceps to deliver nicely marked up errors.
 *
 *
 */
@Singleton
public class ShadowStatusService extends StatusService {

    /**
     * Logs under the "spyglass" category, not the package name.
     */
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

    private final Provider<Statistics> statisticsProvider;
    private final Provider<ExceptionUtility> exceptionUtilityProvider;
    private final Provider<ExceptionLogged> exceptionLoggedProvider;

    
    @Inject
    public ShadowStatusService(
            Provider<ExceptionUtility> exceptionUtilityProvider,
            Provider<Statistics> statisticsProvider,
            Provider<ExceptionLogged> exceptionLoggedProvider
            ) {
        // true enables the status service.
        super(true);
        this.statisticsProvider = statisticsProvider;
        this.exceptionUtilityProvider = exceptionUtilityProvider;
        this.exceptionLoggedProvider = exceptionLoggedProvider;
    }


    /**
     * Given a status and Request and Response, form a representation of
     * an error. The goal is to find a Throwable then hand back a Representation
     * that represents that Throwable (typically as XML).
     *
     * There are different types of Exceptions represented as a "Throwable" (lowercase "t")
     *
     * A ResourceException actually -is-aThrowable.
     * WebException can optionally take a Restlet Status.
     *
     * Some errors that occur at the Restlet layer are registered and attached as
     * a Restlet Status. Basically, if this is the case, the return type isn't so important.
     *
     * There is only one top-level Throwable created but there are many layers of
     * "wrappings", each of which could be porting up a status or passing up a Throwable.
     *
     * This makes gathering either the root cause Status or Throwable a bit of a challenge.
     * 
     */
    @Override
    public org.restlet.representation.Representation
    toRepresentation(Status status, Request request, Response response) {

        try {

            
            // success is not well framed as an error situation
            if (status.equals(Status.SUCCESS_OK)) {
            	// Success is handed to the default so no error document is built.
            	return super.toRepresentation(status, request, response);
            }

            // see if there is a throwable to glean further error information from.
            Map<String, Object> attributes = request.getAttributes();
            // toStatus stored the original throwable here, and it wins over one on the status.
            Throwable t = (Throwable) attributes.get(ShadowConstants.THROWABLE_KEY);

            // a Throwable can be attached to a Status
            if (t == null) {
                t = status.getThrowable();
            }

            if (t != null) {

                // avoid double-logging the message, this last bit of error-code
                // isn't interesting to log again (those details were already logged)
                if (t instanceof StatusException) {
                    // The prepared error document is returned without logging, because it was
                    // already logged.
                    return StatusException.class.cast(t).getErrorDoc();
                } else {
                    // try to find a StatusException deeper in the throwable
                    Throwable wrapped = exceptionUtilityProvider.get().getRootCause(t);
                    return (wrapped instanceof StatusException)
                            ? StatusException.class.cast(wrapped).getErrorDoc()
                            : handle(t);
                }
            }

            // use the path URI for this
            if (status.equals(Status.CLIENT_ERROR_NOT_FOUND)) {
                // A 404 with no throwable still gets an XML error document naming the request
                // path.
                return handle(new ResourceNotFound(request.getResourceRef().getPath()));
            }

            // there is no representation deeper in the system explicity defined, use default
            return super.toRepresentation(status, request, response);

        } catch (Exception e) {
            // Any failure while building the error falls back to plain text, so the handler never
            // throws.
            logger.error("Exception in exception handler", e);
            return getStringRepresentation(e);
        }

    }

    /**
     * <p>Before this step is run, somewhere further down the chain a Throwable <pre>t</pre>
     * is thrown. For example:
     *
     * <ul>
     *   <li>Restlet system, an exception like ResourceException.SERVER__INTERNAL</li>
     *   <li>Shadow internal, like a WebException wrapping a databus Error or a runtime
     *   subtype like InternalServerError.</li>
     * </ul>
     *
     * So <pre>Throwable t</pre> basically stops any future error-recording function
     * from having to re-record the exception. It is important to note that there are
     * several paths through this logic:
     *
     * -> If <pre>Throwable t</pre> let's you get a ResourceException.Status
     * (which could be attached here as it is by deeper-layer code, or from
     * a ResourceException which qualifies as a Restlet status) then use that.</li>
     * </ul>
     *
     * <ul>
     *   <li> If the <pre>Throwable t</pre> itself has a valid
     * status, then you get to use that.</li>
     * 
     * <li>If the response status already has a Throwable, you are allowed to log it
     * and return that.</li>
     * 
     * <li>Basically, just find the Throwable and / or a status and use it.</li>
     * 
     * <li>Otherwise, Throwable t is not found and an opportunity is given to amend
     * the Status to one with a Throwable, and then that new Status will be used.</li>
     * </ul>
     *
     */
    @Override
    public Status
    toStatus(Throwable throwable, Request request, Response response) {

        // Keep the original Throwable on the request so toRepresentation can find it.
        Map<String, Object> attributes = request.getAttributes();
        // Overwrites any earlier throwable stored for this request.
        attributes.put(ShadowConstants.THROWABLE_KEY, throwable);

        // traverse the chain of "wrappings" around this exception and assume
        // that if there is a ResourceException with a Status somewhere, that
        // is in fact the root cause we are looking for.
        Throwable rootCause = getCauseWithStatus(throwable);

        // Check to see if the rootcause is actually a resourceException
        // of not. If it is, then return the base error. Note that the
        // "wrapped" exception won't get displayed in the UI.
        if ( (rootCause instanceof ResourceException)
			&& (null != ResourceException.class.cast(rootCause).getStatus())) {

        	Status s =ResourceException.class.cast(rootCause).getStatus();

        	// Copies the status so it carries the throwable, since toRepresentation may read it
        	// from there.
        	if (s.getThrowable()==null) {
        		return new Status(s.getCode(),
        				rootCause,
        				s.getReasonPhrase(),
        				s.getDescription(),
        				s.getUri());
        	}
        	else {
        		return s;
        	}
        } else if (rootCause instanceof WebException) {
            Status s =WebException.class.cast(rootCause).getStatus();
            // A WebException with no status becomes a 500 with its message.
            return (s != null)
                    ? s
                    : new Status(Status.SERVER_ERROR_INTERNAL, rootCause, null,
                    sanitize(rootCause.getMessage()));
        }

        // there is no Status already defined anywhere, so this is-a Exception (ie:
        // like a NullPointerException or whatnot). By default, return a code red.
        return new Status(Status.SERVER_ERROR_INTERNAL, throwable, null, sanitize(throwable.getMessage()));

    }


    /**
     * For a given Throwable, find the first cause which has a Status. It might be a restlet Status
     * or an internal one, but basically it doesn't matter, because once you find that you have
     * reached the core root problem.
     * @param t a Throwable which may be wrapping a Status.
     * @return the Throwable which has the Status, or if none is found, the Throwable t.
     */
    private Throwable getCauseWithStatus(Throwable t) {
        Throwable rootCause = null;

        // traverse the chain of "wrappings" around this exception and assume
        // that if there is a ResourceException with a Status somewhere, that
        // is in fact the root cause we are looking for.
        Throwable cause = t;
        // A WebException with a status anywhere in the chain wins over a ResourceException found
        // earlier in it.
        while (cause != null) {

            if (cause instanceof WebException) {
                Status status = WebException.class.cast(cause).getStatus();
                if (status!=null) {
                    return cause;
                }
            }

            // remember the first ResourceException with a Status as a fallback;
            // a WebException with a Status further down still takes precedence.
            if ((rootCause == null) && (cause instanceof ResourceException)  &&
                    (ResourceException.class.cast(cause).getStatus() != null)) {
                rootCause = cause;
            }
            cause = cause.getCause();
        }

        // With no status found, the original throwable comes back, not the deepest cause.
        return (rootCause == null)
            ? t
            : rootCause;
    }

    
    private String sanitize(String description) {
        if (description == null) {
            return "";
        }
        // Only messages holding both \r and \n are changed; a lone \n passes through. For example,
        // "a\r\nb" becomes "a<br />b".
        if (description.contains("\n") && description.contains("\r")) {
            return description.replace("\r\n", "<br />");
        } else {
            return description;
        }
    }

    /**
     * Returns a text/plain representation of the passed exception
     * 
     * @param e        Exception
     * @return Representation of where the stack trace (and other information) was generated
     */
    private Representation getStringRepresentation(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        
        StringBuilder sb = new StringBuilder();
        String message = e.getMessage();
        if(message != null) {
            sb.append(message);
        }
        sb.append(sw.toString());
        
        return new StringRepresentation(sb, MediaType.TEXT_PLAIN);
    }

    /**
     * Generates a jdom based document from a throwable and wraps it up in a
     * JDomRepresentation.
     * 
     * @param t
     *            Throwable t
     * @return Representation of the jdom document
     * @exception IOException
     */
    private Representation handle(Throwable t) throws IOException {
        // Dedup is per session and keyed on root cause, so one failure is logged once.
        if (!exceptionLoggedProvider.get().getExceptionHasBeenLogged(t)) {
            logger.error("Unable to process request", t);
            exceptionLoggedProvider.get().setExceptionHasBeenLogged(t);
        }
        Document errorDoc = exceptionUtilityProvider.get().getDocument(t);
        // Every error document is counted, whether it was logged now or already logged.
        statisticsProvider.get().addError(errorDoc);
        return new JDomRepresentation(MediaType.APPLICATION_XML, errorDoc);
    }
}
