/*
 * Answers a GET with the local file-system path of an object's stored content, as a content
 * element holding one path element. It runs the same shadow content query as Content, reads the
 * ContentBearing URI and asks ObjectOperations for the matching file, returning its path instead
 * of its bytes. A null search result or an empty URI is logged and answered with 403.
 */
package com.cymelia.docushare.avalon.elfbase.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/elf/content/path")
@Documentation("documentation.xml")
public class ContentPath extends BaseObjectResource {

    public static Logger logger =
            Logger.getLogger("com.cymelia.docushare.avalon");

    private final ShadowAccess shadowAccess;

    private final ObjectOperations objectOperations;
    
    @Inject
    public ContentPath(ShadowAccess shadowAccess, ObjectOperations objectOperations){
        this.shadowAccess = shadowAccess;
        this.objectOperations = objectOperations;
    }
    
    @Get
    public Representation represent() throws ResourceException {
        try {
            Document objProps =
                    shadowAccess
                            .get(String.format(
                                            "/elf/search?query=/object/%s/elf/content/query",
                                            getHandle()));

            if (objProps ==  null) {
            	logger.error("ContentPath: cannot get object document");
                throw new ResourceException(
                        Status.CLIENT_ERROR_FORBIDDEN,
                        new WebSystemException("ContentPath: cannot get object document"));
            }
            
            // The empty default sends a missing URI into the 403 branch below.
            String contentValue =
                    JDOMUtil.ref(objProps,
                            "/found/objects/object/ContentBearing/uri", "");
            
            if (contentValue.isEmpty()) {
            	logger.error("ContentPath: uri value is Empty");
                throw new ResourceException(
                        Status.CLIENT_ERROR_FORBIDDEN,
                        new WebSystemException("ContentPath: uri value is Empty"));
            }
            
            // A malformed URI throws URISyntaxException, which is logged and wrapped in a
            // ResourceException.
            URI content = new URI(contentValue);
            Element root = new Element("content");            
            // The path text is the File's toString, which is its path exactly as ObjectOperations
            // built it.
            root.addContent(new Element("path").addContent(objectOperations.getContentFile(content).toString()));
            return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));

        } catch (URISyntaxException e) {
            logger.error(e);
            throw new ResourceException(e);
        }
    }
    
}
