/*
 * Serves diagnostics for one service, named by the serviceName path segment. GET asks the injected
 * processor for that service's diagnostics, and DELETE resets them. Both reply with the returned
 * XML document, or with an empty body when the processor returns null.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/service/{serviceName}/diag")
@Documentation("documentation.xml")
public class ServiceDiagnosticsResource extends ShadowResource
{

	private final KVServiceProcessor kvServiceProcessor;
	private final UserAccess userAccess;
	/**
	 * The current service mode is read on each DELETE, not once at construction.
	 */
	private final MutableProvider<KVService.ServiceMode> modeProvider;

	@Inject
	public ServiceDiagnosticsResource ( KVServiceProcessor kvServiceProcessor, UserAccess userAccess, MutableProvider<KVService.ServiceMode> modeProvider )
	{
		this.kvServiceProcessor = kvServiceProcessor;
		this.userAccess = userAccess;
		this.modeProvider = modeProvider;
	}

	@Get
	public Representation represent () throws ResourceException
	{
		// The route attribute is filled from the {serviceName} segment of the path.
		String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
		Document diag = kvServiceProcessor.getDiagnostics( serviceName );
		return diag == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, diag );
	}

	@Delete("xml")
	public Representation removeRepresentations () throws ResourceException
	{
		// Reset is allowed when the mode is install, whatever the caller's groups. In any other
		// mode the caller must be an administrator or a coordinator. For example, a coordinator
		// outside install mode passes the check.
		if ( !KVService.ServiceMode.install.equals(modeProvider.get()) && !userAccess.governanceGroupMember( GovernanceGroupConstants.ADMINISTRATORS )
				&& !userAccess.governanceGroupMember( GovernanceGroupConstants.COORDINATORS ) )
		{
			// A refused caller gets 403 with no body, and the diagnostics are left untouched.
			setStatus( Status.CLIENT_ERROR_FORBIDDEN );
			return new EmptyRepresentation();
		}
		String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
		Document diag = kvServiceProcessor.resetDiagnostics( serviceName );
		// A null result from the reset gives an empty reply rather than an error.
		return diag == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, diag );
	}
}
