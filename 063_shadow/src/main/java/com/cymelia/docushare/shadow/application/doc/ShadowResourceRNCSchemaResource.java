/*
 * Endpoint at /shadow/resource/schema/rnc/{method}/{requestOrResponse}/{uriPattern} that returns
 * the compact RELAX NG from getRNC as plain text, answering 404 when no schema is found.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;

import java.util.Collections;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@BaseRoute("/shadow")
@Path("/resource/schema/rnc/{method}/{requestOrResponse}/{uriPattern}")
@PathParameters(parameters = {
        @PathParameter(name = "uriPattern", type = Variable.TYPE_URI_PATH)
})
@Documentation("ShadowResourceRNCSchemaResourceDocumentation.xml")
public class ShadowResourceRNCSchemaResource extends AbstractShadowResourceSchemaResource {
    @Inject
    public ShadowResourceRNCSchemaResource() {
        super(Collections.singletonList(new Variant(MediaType.TEXT_PLAIN)));
    }

    // Redeclared only to carry the @Get annotation on this class; the inherited represent does the
    // work.
    @Override
    @Get
    public Representation represent() throws ResourceException {
        return super.represent();
    }

    @Override
    public Representation getCacheableRepresentation() throws ResourceException {
        String rnc = getRNC();
        // A null result means there is no schema and no missing=empty override, so the status
        // becomes 404 with no body.
        if (rnc == null) {
            getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return null;
        }
        return new StringRepresentation(rnc, MediaType.TEXT_PLAIN);
    }

    @Override
    protected boolean allowPreloginAccess() {
        return true;
    }
}
