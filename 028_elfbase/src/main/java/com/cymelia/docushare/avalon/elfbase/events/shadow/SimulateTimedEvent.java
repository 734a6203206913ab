package com.cymelia.docushare.avalon.elfbase.events.shadow;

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
 * For testing purposes, this resource simulates the effect of time progressing to a given time to
 * fire timed events.
 *
 * The POST body is ignored. <p> The POST URL is
 * .../elf/events/simulateTimedEvent/{isoDateTime}.
 */
@BaseRoute("/shadow")
@Path("/elf/events/simulateTimedEvent/{isoDateTime}")
@Documentation("documentation.xml")
public class SimulateTimedEvent extends ShadowResource {

    /**
     * Events service used to fire the simulated timed event.
     */
    private final Events events;

    @Inject
    public SimulateTimedEvent(Events events) {
        this.events = events;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        /*
         * Get the path parameters
         */
        String isoDateTime = (String) getRequest().getAttributes().get("isoDateTime");

        events.simulateTimedEvent(isoDateTime);
        // Responds 204 with an empty body after the simulation call returns.
        setStatus(Status.SUCCESS_NO_CONTENT);
        return new EmptyRepresentation();
    }

}
