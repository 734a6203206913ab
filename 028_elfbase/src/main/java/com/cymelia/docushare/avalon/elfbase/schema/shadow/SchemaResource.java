/*
 * Serves the class schema over REST: GET returns it, optionally with localized labels, and POST
 * applies an XML change list. POST runs in a fixed order. It rejects an empty body, checks group
 * rights unless in install mode, parses and validates the body, and outside install and upgrade
 * modes also posts the change list to validate/validateChangeList. Then it applies the change
 * list. When the Schema service says single-user mode is needed, the service mode is switched to
 * modifySchema for the change and restored in a finally block. A successful change fires a
 * schemaChanged event carrying a copy of the change list.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService.ServiceMode;

import java.net.URI;
import java.net.URISyntaxException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

// Schema resource: GET returns the schema, POST applies a list of schema changes
@SuppressWarnings("hiding")
@BaseRoute("/shadow")
@Path("/elf/schema/classes")
@Documentation(value = "documentation.xml")
public class SchemaResource extends ShadowResource {

    private final Schema schema;
    private final Events events;
    private final UserAccess userAccess;
    private final MutableProvider<ServiceMode> modeProvider;
    private final ResourceAccess resourceAccess;

    // Event fired after a successful schema modification; its data holds the changes XML.
    private final static String SCHEMA_CHANGED = "com.cymelia.dsbu.events.elf.schemaChanged";

    @Inject
    public SchemaResource(Schema schema, MutableProvider<ServiceMode> modeProvider, ResourceAccess resourceAccess, UserAccess userAccess,
            Events events) {
        this.schema = schema;
        this.modeProvider = modeProvider;
        this.resourceAccess = resourceAccess;
        this.userAccess = userAccess;
        this.events = events;
    }

    @Get
    public Representation represent() throws ResourceException {
        // labels defaults to false when absent, and labels=true selects the localized schema.
        boolean wantLabels = getBooleanParameter("labels", false);
        Document schemaDoc = (wantLabels) ? schema.getLocalizedSchema() : schema.getSchema();
        return createJDOMRepresentation(MediaType.APPLICATION_XML, schemaDoc);
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        // Checked before the rights test, so an empty body gets 406 even from a caller without
        // rights.
        if (entity instanceof EmptyRepresentation) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, new WebSystemException(
                    "SchemaResource/acceptRepresentation: empty representation"));
        }

        // Captured once so that the finally block can restore exactly this mode after a temporary
        // switch.
        final ServiceMode currentMode = modeProvider.get();

        // Validate edit access; the check is skipped in install mode.
        if (!ServiceMode.install.equals(currentMode) && !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                && !userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)) {
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
            return new EmptyRepresentation();
        }

        final Document changeDoc = getValidatedEntityAsDocument(entity);
        if (changeDoc == null) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, new WebSystemException(
                    "SchemaResource/acceptRepresentation: null schemaChanges doc"));
        }

        if (!inInstallOrUpgradeMode()) {
            // The change list goes through another resource's validation before anything is
            // changed.
            final Stuple s = resourceAccess.postStuple("/elf/schema/classes/validate/validateChangeList", changeDoc);

            // A failed validation stops the request before any mode switch or schema change, and
            // the validator's throwable is kept as the cause.
            if (s.status.isError()) { throw new WebSystemException("Failed validate", s.status.getThrowable()); }
        }

        // Evaluated before the try block, so the mode is switched and later restored only when
        // this is true.
        final boolean isModifySchemaModeRequired = schema.isSingleUserRequired(changeDoc);

        try {
            if (isModifySchemaModeRequired) {
                modeProvider.set(ServiceMode.modifySchema);
            }

            // Receives the same flag that triggered the switch, so the change runs while the mode
            // is modifySchema.
            schema.modifySchema(changeDoc, isModifySchemaModeRequired);
            setStatus(Status.SUCCESS_NO_CONTENT);

            // The event is fired only after modifySchema returns normally. If modifySchema throws,
            // the event is skipped and the exception propagates after the mode is restored.
            final Document eventDoc = makeEventDoc(changeDoc);
            events.triggerEvent(SCHEMA_CHANGED, eventDoc);

            return new EmptyRepresentation();
        } finally {
            if (isModifySchemaModeRequired) {
                // Restores the mode read at the start, even when modifySchema or the event trigger
                // throws.
                modeProvider.set(currentMode);
            }
        }
    }

    protected boolean shouldPerformValidatation() {
        return !getRequest().getMethod().equals(Method.GET);
    }

    /**
     * For a POST in install or upgrade mode, validation uses the install grammar; everything else
     * defers to the superclass. The URI has scheme shadow, the asset path as its scheme-specific
     * part and no fragment.
     */
    @Override
    protected URI getMethodRequestSchemaURI() {
        try {
            if (getRequest().getMethod().equals(Method.POST)) {
                if (inInstallOrUpgradeMode()) {
                    return new URI("shadow", "/asset/elfbase.schema/rnc/modifySchemaInstall.rnc", null);
                }
            }
            return super.getMethodRequestSchemaURI();
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown as an unchecked WebSystemException.
            throw new WebSystemException(e);
        }
    }

    /**
     * Builds an event root with version 1.0 and a data child that holds a deep copy of the change
     * list's root.
     */
    private Document makeEventDoc(Document changeDoc) {
        final Element root = new Element(EventConstants.EVENT);
        root.setAttribute(EventConstants.VERSION, "1.0");

        final Element data = new Element(EventConstants.DATA);
        root.addContent(data);

        // A clone is needed because the root still belongs to changeDoc, and a JDOM element can
        // have only one parent.
        data.addContent(Element.class.cast(changeDoc.getRootElement().clone()));

        return new Document(root);
    }

    /**
     * Reads the mode again on each call. Both calls in acceptRepresentation happen before any
     * switch to modifySchema, so they see the request's original mode.
     */
    private boolean inInstallOrUpgradeMode() {
        final ServiceMode currentMode = modeProvider.get();

        return ServiceMode.install.equals(currentMode) || ServiceMode.upgrade.equals(currentMode);
    }

}
