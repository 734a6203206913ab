/*
 * Answers GET requests by taking the URI in the "rnc" query parameter, passing it to the injected
 * TransformSchema's getRng, and returning the resulting JDOM document as application/xml.
 * represent reads the parameter, and rncToRng parses it and delegates the conversion.
 */
package com.cymelia.docushare.avalon.dsdn.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.transforms.trang.TransformSchema;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/schema/convert/rnc/rng")
@Documentation("ShadowRNCToRNG.xml")
public class ShadowRNCToRNG extends ShadowResource {

	private final TransformSchema transformSchema;

	@Inject
	public ShadowRNCToRNG(final TransformSchema transformSchema) {
		this.transformSchema = transformSchema;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		final String rnc = getQueryParameter("rnc");
		return new JDomRepresentation(MediaType.APPLICATION_XML, rncToRng(rnc));
	}

	private Document rncToRng(final String rncURI) throws ResourceException {
		try {
			// A string that is not a legal URI, such as "a b" with its space, fails here before
			// any transform runs.
			final URI schemaURI = new URI(rncURI);
			return transformSchema.getRng(schemaURI);
		} catch (final URISyntaxException e) {
			// Both checked failures are wrapped unchecked, so they leave represent with the
			// original exception as cause.
			throw new RuntimeException(e);
		} catch (final TransformerException e) {
			throw new RuntimeException(e);
		}

	}

}
