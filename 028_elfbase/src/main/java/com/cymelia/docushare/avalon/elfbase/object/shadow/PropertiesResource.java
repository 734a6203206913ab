/*
 * Exposes POST /shadow/elf/properties as the general set-properties command. The whole request
 * handling is inherited from BasePropertiesResource, with ObjectOperations.set as the operation.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ObjectOperations;

import org.jdom.Document;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The set properties command.
 *
 */
@BaseRoute("/shadow")
@Path("/elf/properties")
@Documentation("documentation.xml")
public class PropertiesResource extends BasePropertiesResource {
    private final ObjectOperations objectOperations;

    @Inject
    public PropertiesResource(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        return doPost(entity);
    }

    /**
     * Runs within doPost's transaction, before the per-object propertyChanged events and the
     * after-observers.
     */
    protected void doOperation(Document d) {
        objectOperations.set(d);
    }
}
