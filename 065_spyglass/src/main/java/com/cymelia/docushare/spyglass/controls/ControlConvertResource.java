package com.cymelia.docushare.spyglass.controls;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Control class for converting Spyglass.
 * <p>
 * Manages the state of the conversion mechanism.  This state indicates only
 * whether image conversion is to be performed in application that re-encode.
 * This state has no effect when image re-encoding is not required.
 * 
 */
@BaseRoute("/shadow")
@Path("/controlConvert")
@Documentation("documentation.xml")
public class ControlConvertResource extends ShadowResource {

    /**
     * This is the shared singleton flag. Changes made here are seen application-wide.
     */
    private final ControlCheck controlCheck;

    /**
     * Build an instance of the ControlConvertResource.
     * @param controlCheck ControlCheck
     */
    @Inject
    public ControlConvertResource(ControlCheck controlCheck) {
        this.controlCheck = controlCheck;
    }

    /**
     * Generates the XML status of Spyglasses conversion mode.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        // The response uses the same shape that acceptRepresentation reads:
        // <controls><convertCheck>true|false</convertCheck></controls>.
        return createJDOMRepresentation(MediaType.APPLICATION_XML,
                new Document(new Element("controls").addContent(getElement())));
    }

    /**
     * Internal method that contructs element for XMl result.
     * @return The initialised Element.
     */
    private Element getElement() {
        // The text is always exactly "true" or "false", so a client can post it back unchanged.
        return new Element("convertCheck").addContent(controlCheck.getCheckingEnabled() ? "true" : "false");
    }

    /**
     * Post entity to control resource.  This must be in form similiar to that
     * produced by the <code>represent()</code> method.
     * @param entity Representation of the conversion control.
     * @return Representation of the conversion control.
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document inDoc = getValidatedEntityAsDocument(entity);
        // A missing convertCheck element defaults to "true", which enables checking.
        // Boolean.valueOf gives true only for "true", ignoring case. Any other text, such as "yes"
        // or "1", disables checking.
        controlCheck.setCheckingEnabled(Boolean.valueOf(JDOMUtil.ref(inDoc, "/controls/convertCheck", "true")));
        // Send current document back out.
        return represent();
    }
}
