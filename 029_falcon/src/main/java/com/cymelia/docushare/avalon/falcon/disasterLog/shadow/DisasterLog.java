/*
 * Serves a page of the disaster log as XML. Query parameters choose a service and severity filter,
 * a start position, a page size and a direction. These are handed to DisasterRecording.retrieve,
 * whose document is returned unchanged. Missing parameters fall back to defaults, and any parse or
 * retrieval failure becomes a ResourceException.
 */
package com.cymelia.docushare.avalon.falcon.disasterLog.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/disasterLog")
@Documentation("documentation.xml")
public class DisasterLog extends ShadowResource {

    private final Provider<DisasterRecording> disasterRecording;

    @Inject
    public DisasterLog(Provider<DisasterRecording> disasterRecording) {
        this.disasterRecording = disasterRecording;
    }

    @SuppressWarnings("boxing")
    @Get("xml")
    @Override
    public Representation represent() throws ResourceException {
        try {
            String service = getQueryParameter("service");
            String severity = getQueryParameter("severity");
            String start = getQueryParameter("start");
            // With no parameters the call is retrieve(null, null, 0, 50, true).
            if ((start == null) || start.isEmpty()) {
                start = "0";
            }
            String size = getQueryParameter("size");
            if ((size == null) || size.isEmpty()) {
                size = "50";
            }
            String forward = getQueryParameter("forward");
            if ((forward == null) || forward.isEmpty()) {
                forward = "true";
            }

            // An empty or "any" value for service or severity becomes null, meaning no filter.
            // Severity must match an enum constant name exactly, or valueOf throws.
            Document log =
                disasterRecording.get().retrieve(((service != null) && !service.isEmpty() && !service.equals("any")) ? service : null,
                                                 ((severity != null) && !severity.isEmpty() && !severity.equals("any")) ? DisasterRecording.SeverityLevel
                                                     .valueOf(severity) : null,
                                                 Long.parseLong(start), Long.parseLong(size), Boolean.parseBoolean(forward));
            return new JDomRepresentation(MediaType.APPLICATION_XML, log);
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }
}
