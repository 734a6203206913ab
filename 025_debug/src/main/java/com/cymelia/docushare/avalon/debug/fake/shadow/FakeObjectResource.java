package com.cymelia.docushare.avalon.debug.fake.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

/**
 * Resource represents a DocuShare object. The real object is not unique but we
 * store it in a cache and create a unique id for it. The same object can be
 * found more than once in the cache, each stored with a different handle.
 * 
 * <pre>
 *  GET /fake/object
 *  GET /fake/object/{handle}
 *  POST /fake/object
 *  PUT  /fake/object/{handle}
 * </pre>
 * 
 * A posted document has an "object" root element whose "class" attribute,
 * followed by a counter, forms the handle. The handle attribute on the root
 * node is set to that handle before the document is returned. The handle is
 * the key for the storage in the cache.
 */
@BaseRoute("/shadow")
@Paths(paths = { @Path("/fake/object"), @Path("/fake/object/{handle}") })
@Documentation("FakeObjectResource.xml")
public class FakeObjectResource extends ShadowResource {

    // The shared singleton cache, injected; the resource itself holds no state between requests.
    final private FakeObjectCache documents;

    @Inject
    public FakeObjectResource(FakeObjectCache documents) {
        this.documents = documents;
    }

    // With no handle in the path, or a handle never posted, the object is not found.
    @Get("xml")
    public Representation represent() throws ResourceException {
        String handle = (String) getRequest().getAttributes().get(
                ShadowConstants.HANDLE);
        Document document = handle == null ? null : getFake(handle);
        if (document == null) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
        }
        return new JDomRepresentation(MediaType.APPLICATION_XML, document);

    }

    // Echoes the document back without writing it to the cache, so a PUT never changes a stored
    // handle.
    @Put("xml")
    public void storeRepresentation(Representation entity)
            throws ResourceException {
        getResponse().setEntity(
                createJDOMRepresentation(MediaType.APPLICATION_XML,
                        getEntityAsDocument(entity)));

    }

    // Returns null when the handle was never posted.
    private Document getFake(String handle) {
        Document document = documents.get(handle);
        return document;
    }

    @Post("xml")
    public void acceptRepresentation(Representation entity)
            throws ResourceException {
        Document document = getEntityAsDocument(entity);
        // Handle is the class attribute plus the next counter, e.g. class "Document" and counter
        // 11 give "Document-11"; a missing class yields "-11".
        String handle = String.format("%s-%d", JDOMUtil.ref(document,
                "/object/@class", ""), documents.getCounter());
        // Assumes the root is "object"; the handle attribute is set on that element.
        Element obj = JDOMUtil.selectElement(document, "/object");

        // The handle is written into the document before caching, so GET returns it with the
        // handle attribute.
        obj.setAttribute(ShadowConstants.HANDLE, handle);

        // A new handle each time, so reposting the same document stores a second copy.
        documents.put(handle, document);

        getResponse().setEntity(
                createJDOMRepresentation(MediaType.APPLICATION_XML,
                        document));

    }

}
