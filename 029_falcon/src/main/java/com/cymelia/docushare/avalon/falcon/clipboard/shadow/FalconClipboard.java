/*
 * REST resource at /shadow/object/{handle}/falcon/clipboard. GET returns the clipboard document;
 * POST validates the body, passes it to Clipboard.set and returns whatever document that operation
 * produces. The {handle} path value is not read in this class.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The Restlet resource interface class.
 */
@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/clipboard")
@Documentation("FalconClipboard.xml")
public class FalconClipboard extends BaseObjectResource {
    private final Clipboard clipboard;
    
    @Inject
    public FalconClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    @Get("xml")
    public Representation represent () throws ResourceException {
        return createJDOMRepresentation(MediaType.APPLICATION_XML, clipboard.get());
    }
    
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        // The body is validated before set runs; set then picks the operation from the action
        // attribute and uses cut when it is absent.
        Document doc = clipboard.set(getValidatedEntityAsDocument(entity));
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
    }
}
