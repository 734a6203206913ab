/*
 * Handles GET and POST of one service's configuration. Both methods let the caller through only in
 * install mode or when the user is in the administrators or coordinators governance group;
 * otherwise they answer 403 with an empty body. A POST body is read through
 * getValidatedEntityAsDocument, checked by the KVServiceProcessor, and stored only if the check
 * document reports success; a failed check becomes a 400. The two schema overrides let a service's
 * own RNC schema, when it advertises one, replace the inherited request schema for POST and
 * response schema for GET.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.pipeline.StatusException;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.net.URI;
import java.net.URISyntaxException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * A ServiceConfigResource is a {@link org.restlet.resource.Resource} that handles REST calls to POST or GET the configuration of a KVService.
 */
@BaseRoute("/shadow")
@Path("/elf/service/{serviceName}/config")
@Documentation("documentation.xml")
public class ServiceConfigResource extends ShadowResource
{
	private final KVServiceProcessor kvServiceProcessor;
	private final UserAccess userAccess;
	private final MutableProvider<KVService.ServiceMode> modeProvider;

	@Inject
	public ServiceConfigResource ( KVServiceProcessor kvServiceProcessor, UserAccess userAccess, MutableProvider<KVService.ServiceMode> modeProvider )
	{
		this.kvServiceProcessor = kvServiceProcessor;
		this.userAccess = userAccess;
		this.modeProvider = modeProvider;
	}

	/**
	 * Service (GET) to return the elf service configuration.
	 * 
	 * @return Returns the elf service configuration, or an empty representation if there is none.
	 */

	@Get
	public Representation represent ()
			throws ResourceException
	{
		// Install mode is tested first, so group membership is not looked up in that mode. The
		// same condition is repeated in acceptRepresentation, and both copies must be kept alike.
		if ( KVService.ServiceMode.install.equals(modeProvider.get()) || userAccess.governanceGroupMember( GovernanceGroupConstants.ADMINISTRATORS )
				|| userAccess.governanceGroupMember( GovernanceGroupConstants.COORDINATORS ) )
		{
			String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
			Document serviceConfig = kvServiceProcessor.getServiceConfig( serviceName );
			// When the processor has no configuration for the service, the response is an empty
			// representation with the status left unchanged.
			return serviceConfig == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, serviceConfig );
		}
		else
		{
			setStatus( Status.CLIENT_ERROR_FORBIDDEN );
			return new EmptyRepresentation();
		}
	}

	/**
	 * Service (POST) to check and accept the elf service configuration. Successful: status true
	 * 
	 * <service>
	 * <setConfig>
	 * <status>true</status>
	 * </setConfig>
	 * </service>
	 * 
	 * 
	 * Unsuccessful: return error document for StatusException, status false, 400 status code. <doc><service name="..."><checkConfig><status>false</status><errors><invalidConfig>...</invalidConfig>
	 * ...</errors></checkConfig></service></doc>
	 * 
	 * @param entity
	 *            the Representation
	 * @return A Representation that contains the success document.
	 */
	@Post("xml")
	public Representation acceptRepresentation ( Representation entity )
			throws ResourceException
	{
		if ( KVService.ServiceMode.install.equals(modeProvider.get()) || userAccess.governanceGroupMember( GovernanceGroupConstants.ADMINISTRATORS )
				|| userAccess.governanceGroupMember( GovernanceGroupConstants.COORDINATORS ) )
		{
			String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
			Document newConfig = getValidatedEntityAsDocument( entity );
			// Success is decided by this check result, not by the submitted document; a null
			// result counts as success (see isSuccessful).
			Document checkedConfig = kvServiceProcessor.checkServiceConfig( serviceName, newConfig );

			if ( isSuccessful( checkedConfig ) )
			{
				// The submitted newConfig is stored, not the check document, and nothing is stored
				// unless the check passed.
				kvServiceProcessor.setServiceConfig( serviceName, newConfig );
				return createJDOMRepresentation( MediaType.APPLICATION_XML, successfulDoc() );
			}
			else
			{
				// The checker's document is wrapped as an XML representation inside a
				// StatusException, so the 400 carries the check result.
				throw new ResourceException( Status.CLIENT_ERROR_BAD_REQUEST, new StatusException( createJDOMRepresentation( MediaType.APPLICATION_XML, checkedConfig ) ) );
			}
		}
		else
		{
			setStatus( Status.CLIENT_ERROR_FORBIDDEN );
			return new EmptyRepresentation();
		}
	}

	private URI getKVServiceConfigSchemaURI ()
		throws URISyntaxException
	{
		try
		{
			String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
			Document configSchema = kvServiceProcessor.getServiceConfigSchema( serviceName );
			if ( configSchema == null )
			{
				return null;
			}

			String schemaURI = JDOMUtil.selectAttributeValue( configSchema, "/service/getConfigSchema/schema[@type='rnc']/@src", "" );

			if ( schemaURI.length() > 0 )
			{
				return new URI( schemaURI );
			}
			else
			{
				return null;
			}
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	@Override
	protected URI getMethodRequestSchemaURI ()
	{
		try
		{
			URI uri = null;
			// Only a POST body is matched to the service's own schema; other methods, or a POST
			// for a service with no RNC schema, use the inherited request schema.
			if ( getRequest().getMethod().toString().equalsIgnoreCase( "post" ) )
			{
				uri = getKVServiceConfigSchemaURI();
			}
			if ( uri == null )
			{
				uri = super.getMethodRequestSchemaURI();
			}
			return uri;
		}
		catch ( URISyntaxException e )
		{
			throw new WebSystemException( e );
		}
	}

	@Override
	protected URI getMethodResponseSchemaURI ()
	{
		try
		{
			URI uri = null;
			// A GET response is the service configuration itself, so the service's schema
			// describes it; other methods use the inherited response schema.
			if ( getRequest().getMethod().toString().equalsIgnoreCase( "get" ) )
			{
				uri = getKVServiceConfigSchemaURI();
			}
			if ( uri == null )
			{
				uri = super.getMethodResponseSchemaURI();
			}
			return uri;
		}
		catch ( URISyntaxException e )
		{
			throw new WebSystemException( e );
		}
	}

	/**
	 * Filled with a command name; for example, checkConfig gives /service/checkConfig/status.
	 */
	private static final String STATUS_XPATH_FORMAT = "/service/%s/status";

	/**
	 * A null document counts as success, and so does a missing status element, since "true" is
	 * passed as the fallback. Only a status text that Boolean.parseBoolean does not read as true,
	 * such as "false", fails the check.
	 */
	private boolean isSuccessful ( Document doc )
	{
		if ( doc == null )
		{
			return true;
		}
		return Boolean.parseBoolean( JDOMUtil.ref( doc, String.format( STATUS_XPATH_FORMAT, KVService.Commands.checkConfig.name() ), "true" ) );
	}

	/**
	 * returns a document representing the success of the setConfig command.
	 */
	private Document successfulDoc ()
	{
		// Builds <service><setConfig><status>true</status></setConfig></service>, the body
		// acceptRepresentation returns after storing the configuration.
		Element command = new Element( KVService.Commands.setConfig.name() );
		Element status = new Element( "status" ).addContent( "true" );
		command.addContent( status );
		return new Document( new Element( "service" ).addContent(command) );
	}
}
