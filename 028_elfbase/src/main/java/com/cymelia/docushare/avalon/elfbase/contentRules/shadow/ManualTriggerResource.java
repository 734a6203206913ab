package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Runs a timed content rule now instead of at its next scheduled time.
 *
 * The POST body is ignored. <p> The POST URL is .../elf/contentRules/manualTrigger/{handle},
 * where handle names the timed content rule.
 */
@BaseRoute("/shadow")
@Path("/elf/contentRules/manualTrigger/{handle}")
@Documentation("documentation.xml")
public class ManualTriggerResource extends ShadowResource {

    private final Events events;

    @Inject
    public ManualTriggerResource(Events events) {
        this.events = events;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        // This is the {handle} path variable. It is not checked here, so a handle that names no
        // timed rule goes to Events as it is.
        String handle = (String) getRequest().getAttributes().get("handle");

        events.manuallyTriggerTimedEvent(handle);
        // On success the reply is 204 with no body. Clients must not expect an XML document back.
        setStatus(Status.SUCCESS_NO_CONTENT);
        return new EmptyRepresentation();
    }
}
