/*
 * Serves a stateless debug endpoint that answers in XML: GET wraps the raw query string of the
 * request in a QUERY_STRING element, and PUT and POST parse the request entity as a document and
 * set it as the response entity.
 */
package com.cymelia.docushare.avalon.debug.echo.shadow;

import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

/**
 * Echoes the query string on GET and the request document on PUT and POST.
 */
@BaseRoute("/shadow")
@Path("/echo")
@Documentation("ShadowEcho.xml")
public class ShadowEcho extends ShadowResource {

    @Get("xml")
    public Representation represent() throws ResourceException {
        return new JDomRepresentation(MediaType.APPLICATION_XML, getEcho());
    }

    @Put("xml")
    public void storeRepresentation(Representation entity)
            throws ResourceException {
        // PUT stores nothing. It returns the parsed body, so no data persists between requests,
        // and POST below does the same.
        getResponse().setEntity(
                createJDOMRepresentation(MediaType.APPLICATION_XML,
                        getEntityAsDocument(entity)));

    }

    private Document getEcho() {
        Document doc = new Document();

        // The query is the part of the resource reference after the question mark, so ?a=1 gives
        // <QUERY_STRING>a=1</QUERY_STRING>.
        doc.addContent(new Element("QUERY_STRING").addContent(getRequest()
                .getResourceRef().getQuery()));
        return doc;
    }

    @Post("xml")
    public void acceptRepresentation(Representation entity)
            throws ResourceException {
        getResponse().setEntity(
                createJDOMRepresentation(MediaType.APPLICATION_XML,
                        getEntityAsDocument(entity)));

    }

}
