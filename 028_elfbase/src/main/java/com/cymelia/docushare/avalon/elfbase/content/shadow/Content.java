/*
 * Serves the stored content file of the object named by {handle} on GET. It looks the object up
 * through a shadow search, turns its content URI into a local file via ObjectOperations, and sends
 * it with the recorded mimetype and filename. It picks an attachment or inline disposition from
 * the object's content-disposition preferences. A viewed event naming the handle is triggered once
 * the representation is built; a missing object or missing content URI ends the request with 403
 * and no event.
 */
package com.cymelia.docushare.avalon.elfbase.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/elf/content")
@Documentation("documentation.xml")
public class Content extends BaseObjectResource {

    public static Logger logger =
            Logger.getLogger("com.cymelia.docushare.avalon");

    private final ShadowAccess shadowAccess;

    private final ObjectOperations objectOperations;
    
    private final Events events;
    
    private final MessageFileUtil messageFileUtil;
    
    /**
     * Event name triggered on each successful GET.
     */
    private static final String VIEWED_EVENT =
            "com.cymelia.dsbu.events.elf.viewed";
    
    /**
     * Location of the localized messages used for the noObject and noContent errors.
     */
    private static final String MESSAGE_FILE = "messages.xml";
    private static final String MESSAGE_PATH = "elfbase/content";
    
    @Inject
    public Content(ShadowAccess shadowAccess, ObjectOperations objectOperations, Events events, MessageFileUtil messageFileUtil){
        this.shadowAccess = shadowAccess;
        this.objectOperations = objectOperations;
        this.events = events;
        this.messageFileUtil = messageFileUtil;
    }
    
    @Get
    public Representation represent() throws ResourceException {
        try {
            // Runs the object's content query through the shadow search; the fields below are read
            // from /found/objects/object and its ContentBearing child.
            Document objProps =
                    shadowAccess
                            .get(String
                                    .format(
                                            "/elf/search?query=/object/%s/elf/content/query",
                                            getHandle()));

            // No handle on the first found object means nothing was found, which is reported as
            // 403 Forbidden with the noObject message.
            if (JDOMUtil.ref(objProps, "/found/objects[1]/object/@handle", null) ==  null) {
                throw new ResourceException(
                        Status.CLIENT_ERROR_FORBIDDEN,
                        new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "noObject")));
            }
            
            // The empty default sends a missing URI into the noContent 403 below.
            String contentValue =
                    JDOMUtil.ref(objProps,
                            "/found/objects/object/ContentBearing/uri", "");
            
            if (contentValue.isEmpty()) {
                throw new ResourceException(
                        Status.CLIENT_ERROR_FORBIDDEN,
                        new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "noContent")));
            }
            
            // A URI that does not parse throws URISyntaxException, which is logged and rethrown as
            // a ResourceException.
            URI content = new URI(contentValue);
            String mimetype =
                    JDOMUtil.ref(objProps,
                            "/found/objects/object/ContentBearing/mimetype",
                            null);
            String filename =
                    JDOMUtil.ref(objProps,
                            "/found/objects/object/ContentBearing/filename",
                            null);

            // The file is resolved from the content URI and typed with the stored mimetype.
            FileRepresentation rep =
                    new FileRepresentation(objectOperations.getContentFile(content),
                            new MediaType(mimetype));

            addContentDisposition(rep, filename, mimetype);
            
            // The event fires only after the file representation and its disposition were built,
            // so a failure above triggers no viewed event.
            events.triggerEvent(VIEWED_EVENT, makeEventDoc(getHandle()));
            return rep;

        } catch (URISyntaxException e) {
            logger.error(e);
            throw new ResourceException(e);
        }
    }

    /**
     * Uses attachment when the object's contentDisposition preferences name the mimetype,
     * otherwise inline, and sets the stored filename in either case. For example, mimetype
     * application/pdf with a contentType preference whose text contains application/pdf gives an
     * attachment.
     */
    private void addContentDisposition(FileRepresentation rep,
            String filename, String componentMimeType)
            throws ResourceException {
        Disposition disposition = null;
        if (JDOMUtil.ref(getContentTypePreferences(), getPreferencesXPath(componentMimeType), null) != null) {
            disposition = new Disposition("attachment");
        } else {
            disposition = new Disposition("inline");
        }
        
        disposition.setFilename(filename);
        rep.setDisposition(disposition);
    }

    
    private Document getContentTypePreferences() throws ResourceException {
        // Fetches this object's preferences at its
        // elf/preferences/elfbase.content/contentDisposition path.
        return this.shadowAccess.get(String.format("/object/%s/elf/preferences/elfbase.content/contentDisposition", getHandle().toString()));
    }
    
    /**
     * Builds an XPath matching any contentType preference whose text contains the mimetype, e.g.
     * /preferences/contentType[contains(., 'text/html')]; contains is a substring test.
     */
    private String getPreferencesXPath(String contentType) {
        return String.format("/preferences/contentType[contains(., %s)]", xpathLiteral(contentType));
    }

    // Quotes a value as an XPath 1.0 string literal, which has no escape syntax
    private static String xpathLiteral(String value) {
        // Single quotes are used unless the value holds one, then double quotes unless it holds
        // both.
        if (value == null || !value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        // With both quote kinds, each single quote is split out as a double-quoted piece: a'b"c
        // becomes concat('a', "'", 'b"c').
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Builds the viewed-event document: an event root with version 1.0 and a triggered-object
     * child whose handle attribute names the object.
     */
    private Document makeEventDoc(String handle) {
        Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");

        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", handle);

        root.addContent(triggeredObject);
        
        return new Document(root);
    }
}
