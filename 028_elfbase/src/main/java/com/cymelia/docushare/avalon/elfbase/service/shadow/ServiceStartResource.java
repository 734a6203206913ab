/*
 * Starts a named ELF service on POST and replies with the service name and the state that the
 * processor's startService call returns. Access needs install mode or membership in the
 * administrators group; unlike the configuration endpoints, coordinators are not let through. The
 * request body is never read.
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
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * A ServiceStartResource is a {@link org.restlet.resource.Resource} that handles REST calls to POST so as to start an ELF service.
 */
@BaseRoute("/shadow")
@Path("/elf/service/{serviceName}/start")
@Documentation("documentation.xml")
public class ServiceStartResource extends ShadowResource
{
	private final KVServiceProcessor kvServiceProcessor;
	private final MutableProvider<KVService.ServiceMode> modeProvider;
	private final UserAccess userAccess;

	@Inject
	public ServiceStartResource ( KVServiceProcessor kvServiceProcessor, MutableProvider<KVService.ServiceMode> modeProvider, UserAccess userAccess )
	{
		this.userAccess = userAccess;
		this.modeProvider = modeProvider;
		this.kvServiceProcessor = kvServiceProcessor;
	}

	/**
	 * POST operation to start the present service.
	 * 
	 * @param entity
	 *            the Representation (ignored)
	 * @return a document that contains the name of the service and its state: <service name="...." state="..."/>
	 */
	@Post("xml")
	public Representation acceptRepresentation ( Representation entity )
			throws ResourceException
	{
		// Install mode short-circuits the group lookup. Every other caller outside the
		// administrators group gets 403 and an empty body, and no start is attempted.
		if ( KVService.ServiceMode.install.equals(modeProvider.get()) || userAccess.governanceGroupMember( GovernanceGroupConstants.ADMINISTRATORS ) )
		{
			String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
			Element service = new Element( "service" ).setAttribute( "name", serviceName );
			// The state returned by startService is written into the reply through its description
			// text, so the response shows the state right after the call, not a later lookup.
			service.setAttribute( "state", kvServiceProcessor.startService( serviceName ).getDescription() );
			return createJDOMRepresentation( MediaType.APPLICATION_XML, new Document(service) );
		}
		else
		{
			setStatus( Status.CLIENT_ERROR_FORBIDDEN );
			return new EmptyRepresentation();
		}
	}
}
