/*
 * Serves an RNC schema from an application's assets either as RNC text or converted to RNG or XSD
 * through TransformSchema. The requested file extension selects the format, and the path is always
 * rebuilt to point at the ".rnc" source. The rnc_resource_path parameter is declared as a URI path
 * so it can span several segments.
 */
package com.cymelia.docushare.avalon.base.wadl.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.transforms.trang.TransformSchema;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@BaseRoute("/shadow")
@Path("/wadl/grammar/{application}/{rnc_resource_path}")
@Documentation("ShadowWadlGrammar.xml")
@PathParameters(parameters=
    {@PathParameter(name="rnc_resource_path",type=Variable.TYPE_URI_PATH)}
)

/**
 * Shadow WADL resource to serve an RNC schema as RNC, or transformed into RNG or XSD.
 */
public class ShadowWadlGrammar extends ShadowResource {

	private final TransformSchema transformSchema;
	
	@Inject
	public ShadowWadlGrammar(final TransformSchema transformSchema) {
		this.transformSchema = transformSchema;
	}
 
	@Get
	public Representation represent() throws ResourceException {
		try{
			//get asset/application resource path
			final String application = (String) getRequest().getAttributes().get("application");
			final String rncResourcePath = (String) getRequest().getAttributes().get("rnc_resource_path");
			//get extension
			final String extension = rncResourcePath.substring(rncResourcePath.lastIndexOf('.')+1, rncResourcePath.length());
			//strip-off extension
			final String rncResourcePathBase = rncResourcePath.substring(0,rncResourcePath.lastIndexOf('.'));
			//rebuild URI with the .rnc extension
			final URI schemaURI = new URI("/asset/" + application +"/"+ rncResourcePathBase+".rnc").normalize();
			// A path that normalization moved outside "/asset/<application>/", such as
			// "../other/doc.rng" becoming "/asset/other/doc.rnc", is answered with 404.
			if (!schemaURI.getRawPath().startsWith("/asset/" + application + "/"))
				throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
			if(extension.equalsIgnoreCase("rng"))
				return new JDomRepresentation(MediaType.TEXT_PLAIN,transformSchema.getRng(schemaURI));
			if(extension.equalsIgnoreCase("xsd"))
				return new JDomRepresentation(MediaType.APPLICATION_XML,transformSchema.getXsd(schemaURI));
			// Any extension other than rng or xsd, including "rnc", returns the raw schema bytes
			// as plain text.
			return new InputRepresentation(transformSchema.getRnc(schemaURI).getByteStream(),MediaType.TEXT_PLAIN);
		}
		catch(URISyntaxException|TransformerException e){
			// Checked URI and transformation failures are rethrown unchecked rather than mapped to
			// a client status.
			throw new RuntimeException(e);
		}
	}

}
