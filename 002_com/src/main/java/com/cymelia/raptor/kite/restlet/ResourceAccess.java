/*
 * Wraps the HTTP verbs as calls that return the reply body parsed into a JDOM Document. Each call
 * takes a resource from ClientSession, which may log in first. It then sends the request, parses
 * the reply through RestletUtil and releases the resource. Each instance builds its own
 * ClientSession, so login cookies are not shared between instances.
 */
package com.cymelia.raptor.kite.restlet;

import com.cymelia.docushare.util.JDomRepresentation;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/*
 * Restlet resource access class.
 */
public class ResourceAccess {
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    private final ClientSession session = new ClientSession();

    public Document get(String uri) {

        ClientResource resource = session.getResource(uri);
        Representation result = resource.get();
        // Parsing comes before release, which frees the reply entity; a reply with no content
        // stream yields a null Document.
        Document document = RestletUtil.toJDomDocument(result);
        resource.release();
        return document;
    }

    public Document post(String uri, Document entityDocument) throws ResourceException {
        // The document is sent as application/xml.
        JDomRepresentation representation = new JDomRepresentation(MediaType.APPLICATION_XML, entityDocument);
        return post(uri, representation);
    }

    public Document post(String uri, Representation entity) {
        // A non-transient entity is read to produce this debug text.
        if (entity == null || !entity.isTransient()) {
            // Transient entities are skipped because their content can be read only once and is
            // still needed for the request itself.
            logger.debug(RestletUtil.toString(entity));
        }
        ClientResource resource = session.getResource(uri);
        Representation result = resource.post(entity);
        Document document = RestletUtil.toJDomDocument(result);
        resource.release();
        return document;
    }

    public Document put(String uri, Document entityDocument) {
        JDomRepresentation representation = new JDomRepresentation(MediaType.APPLICATION_XML, entityDocument);
        return put(uri, representation);
    }

    /**
     * Follows the same pattern as get: resolve, send, parse the reply as XML, then release.
     */
    public Document put(String uri, Representation entity) {
        ClientResource resource = session.getResource(uri);
        Representation result = resource.put(entity);
        Document document = RestletUtil.toJDomDocument(result);
        resource.release();
        return document;
    }

    public Document delete(String uri) {
        ClientResource resource = session.getResource(uri);
        // The DELETE reply is parsed like any other, so a body that is not XML raises
        // ResourceException.
        Representation result = resource.delete();
        Document document = RestletUtil.toJDomDocument(result);
        resource.release();
        return document;
    }

    public Document options(String uri) {
        ClientResource resource = session.getResource(uri);
        Representation result = resource.options();
        Document document = RestletUtil.toJDomDocument(result);
        resource.release();
        return document;
    }
}
