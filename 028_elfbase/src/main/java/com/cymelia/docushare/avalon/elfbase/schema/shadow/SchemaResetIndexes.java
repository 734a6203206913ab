/*
 * Exposes a POST endpoint that asks the Schema service to reset its indexes. Outside install mode,
 * the caller must belong to the Administrators or Coordinators governance group, and a refusal
 * answers 403. A successful reset answers 204 with no body. Any exception from the reset is turned
 * into a 412 status and is not rethrown.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService.ServiceMode;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

// Resets the schema indexes
@SuppressWarnings("hiding")
@BaseRoute("/shadow")
@Path("/elf/schema/resetIndexes")
@Documentation(value = "documentation.xml")
public class SchemaResetIndexes extends ShadowResource {
    int connectionReferenceCount = 0;
    boolean wantTransaction = false;

    private final Schema schema;
    private final UserAccess userAccess;
    private final MutableProvider<ServiceMode> modeProvider;

    @Inject
    public SchemaResetIndexes(Schema schema, MutableProvider<ServiceMode> modeProvider, UserAccess userAccess) {
        this.schema = schema;
        this.modeProvider = modeProvider;
        this.userAccess = userAccess;
    }

    /**
     * The request body is never read. Only the caller's rights and the service mode decide the
     * outcome.
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        final ServiceMode currentMode = modeProvider.get();

        // Validate edit access; the check is skipped in install mode.
        if (!ServiceMode.install.equals(currentMode) && !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                && !userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)) {
            // Answers 403 with an empty body, and resetIndexes is never called.
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
            return new EmptyRepresentation();
        }

        try {
            this.schema.resetIndexes();
            // 204 No Content matches the EmptyRepresentation returned below.
            setStatus(Status.SUCCESS_NO_CONTENT);
        } catch (Exception e) {
            // The exception is neither rethrown nor logged here, so the client sees only 412
            // Precondition Failed.
            setStatus(Status.CLIENT_ERROR_PRECONDITION_FAILED);
        }
        return new EmptyRepresentation();

    }

    /**
     * Returns true for every request method except GET.
     */
    protected boolean shouldPerformValidatation() {
        return !getRequest().getMethod().equals(Method.GET);
    }

}
