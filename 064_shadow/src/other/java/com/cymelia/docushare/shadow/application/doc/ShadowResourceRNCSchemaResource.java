/*
 * Serves the RNC schema text for a documented resource as text/plain. The resource is chosen by
 * the method, requestOrResponse and uriPattern path segments. getCacheableRepresentation builds
 * the body from the inherited getRNC. It answers 404 with no body when getRNC returns null.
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

/**
 * The RESTlet for a RNC schema for a documentation resource {method}/{requestOrResponse}/{uriPattern}.
 */
@BaseRoute("/shadow")
@Path("/resource/schema/rnc/{method}/{requestOrResponse}/{uriPattern}")
@PathParameters(parameters = { @PathParameter(name = "uriPattern", type = 10) })
@Documentation("ShadowResourceRNCSchemaResourceDocumentation.xml")
public class ShadowResourceRNCSchemaResource extends
		AbstractShadowResourceSchemaResource
{
	@Inject
	public ShadowResourceRNCSchemaResource()
	{
		// text/plain is the only variant this resource offers.
		super(Collections.singletonList(new Variant(MediaType.TEXT_PLAIN)));
	}

	@Override
	@Get
	public Representation represent() throws ResourceException
	{
		// The @Get annotation on this override makes the inherited represent the GET handler.
		return super.represent();
	}

	@Override
	public Representation getCacheableRepresentation() throws ResourceException
	{
		String rnc = getRNC();
		if (rnc == null)
		{
			// A null schema gives a 404 with no body instead of an empty text body.
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		StringRepresentation s = new StringRepresentation(rnc, MediaType.TEXT_PLAIN);
		markImmutableInGeneration(s);
		return s;
	}

	@Override
	protected boolean allowPreloginAccess()
	{
		return true;
	}
}
