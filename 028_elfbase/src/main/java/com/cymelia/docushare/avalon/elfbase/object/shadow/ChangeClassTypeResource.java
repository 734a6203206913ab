/*
 * Exposes POST /shadow/elf/properties/classType. It runs the inherited set-properties pipeline of
 * read-only check, observers, transaction and events, with a class-type change as the operation.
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

@BaseRoute("/shadow")
@Path("/elf/properties/classType")
@Documentation("documentation.xml")
public class ChangeClassTypeResource extends BasePropertiesResource {
    @Inject
    private final ObjectOperations objectOperations;

    @Inject
    ChangeClassTypeResource(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        return doPost(entity);
    }

    /**
     * Called by doPost inside the transaction, after the before-observers have accepted the
     * document.
     */
    protected void doOperation(Document d) {
        objectOperations.changeClassType(d);
    }
}
