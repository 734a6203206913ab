/*
 * XML form of the rnc endpoint at
 * /shadow/resource/schema/rncx/{method}/{requestOrResponse}/{uriPattern}: it takes the same getRNC
 * text and returns it as the text content of a schema element with type rnc, or 404 when no schema
 * is found.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;

import java.util.Collections;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@BaseRoute("/shadow")
@Path("/resource/schema/rncx/{method}/{requestOrResponse}/{uriPattern}")
@PathParameters(parameters = {
        @PathParameter(name = "uriPattern", type = Variable.TYPE_URI_PATH)
})
@Documentation("ShadowResourceRNCXSchemaResourceDocumentation.xml")
public class ShadowResourceRNCXSchemaResource extends AbstractShadowResourceSchemaResource {
    @Inject
    public ShadowResourceRNCXSchemaResource() {
        super(Collections.singletonList(new Variant(MediaType.TEXT_PLAIN)));
    }

    @Override
    @Get("xml")
    public Representation represent() throws ResourceException {
        return super.represent();
    }

    @Override
    public Representation getCacheableRepresentation() throws ResourceException {
        String rnc = getRNC();
        if (rnc == null) {
            getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return null;
        }
        // The RNC is added as text content, not parsed, so markup characters such as & and < are
        // escaped when the document is serialized.
        Element root = new Element("schema").setAttribute("type", "rnc").addContent(rnc);

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }
}
