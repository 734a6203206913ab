/*
 * Answers GET with an XML document that holds the shadow session's generation ID: a generation
 * element that wraps one id element.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

// Returns information associated with the shadow session's generation
@SuppressWarnings("hiding")
@BaseRoute("/shadow")
@Path("/elf/generation")
@Documentation(value = "documentation.xml")
public class GenerationResource extends ShadowResource {

    /**
     * The ID is fetched from this object on every GET and is not stored in this class.
     */
    private final ShadowSessionGeneration shadowSessionGeneration;

    private final static String GENERATION = "generation";
    private final static String ID = "id";

    @Inject
    public GenerationResource(ShadowSessionGeneration shadowSessionGeneration) {
        this.shadowSessionGeneration = shadowSessionGeneration;
    }

    @Get
    public Representation represent() throws ResourceException {
        // Builds <generation><id>value</id></generation>. addContent with a String adds the value
        // as text.
        Element e = new Element(GENERATION).addContent(new Element(ID).addContent(shadowSessionGeneration.getGenerationID()));
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(e));
    }

}
