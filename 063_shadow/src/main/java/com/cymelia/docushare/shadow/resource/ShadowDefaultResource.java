/*
 * Catch-all resource whose GET, POST, PUT and DELETE handlers, each declared for XML, all throw
 * ResourceNotFound carrying the request's resource path. A request routed here therefore ends in a
 * not-found error and never produces a body.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.shadow.error.ResourceNotFound;

import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

/**
 * Default set of all method returning 404's systemwide.
 */
public class ShadowDefaultResource extends ShadowResource {

    @Get("xml")
    public Representation represent() throws ResourceException {

        // The path of the resource reference is used, so any query string is left out of the
        // error.
        throw new ResourceNotFound(getRequest().getResourceRef().getPath());
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {

        throw new ResourceNotFound(getRequest().getResourceRef().getPath());
    }

    @Put("xml")
    public Representation storeRepresentation(Representation entity) throws ResourceException {

        throw new ResourceNotFound(getRequest().getResourceRef().getPath());
    }

    @Delete("xml")
    public Representation removeRepresentations() throws ResourceException {

        throw new ResourceNotFound(getRequest().getResourceRef().getPath());
    }
}
