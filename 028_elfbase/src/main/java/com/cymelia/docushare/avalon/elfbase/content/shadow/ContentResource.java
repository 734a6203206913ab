/*
 * Hands out a URI for new content on POST and returns it as a content element with a data child
 * whose ref attribute holds the URI. The posted XML goes through getValidatedEntityAsDocument, but
 * the reply depends only on the URI ObjectOperations returns.
 */
package com.cymelia.docushare.avalon.elfbase.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.net.URI;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/content")
@Documentation("documentation.xml")
public class ContentResource extends ShadowResource {

    private final ObjectOperations objectOperations;
    
    @Inject
    public ContentResource(ObjectOperations objectOperations){
        this.objectOperations = objectOperations;
    }
    
    @Post("xml")
    public void acceptRepresentation(Representation entity)
            throws ResourceException {

        getValidatedEntityAsDocument(entity);

        // The URI comes from ObjectOperations; this resource writes no content itself.
        URI contentURI = objectOperations.getURIForContent();
        Element root =
                new Element("content").addContent(new Element("data")
                        .setAttribute("ref", contentURI.toString()));
                
        // The method returns void, so the reply is set directly on the response instead of being
        // returned.
        getResponse().setEntity(createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root)));

    }
    
}
