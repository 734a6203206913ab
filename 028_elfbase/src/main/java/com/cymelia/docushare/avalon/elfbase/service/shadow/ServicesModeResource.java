package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * The ServicesModeResource is a REST service that allows the mode of the ELF
 * SerivceBase to be set.
 */
@BaseRoute("/shadow")
@Path("/elf/service/{mode}")
@Documentation("documentation.xml")
public class ServicesModeResource extends ShadowResource
{

	private final MutableProvider<KVService.ServiceMode> modeProvider;
	private final UserAccess userAccess;
	private final Events events;
	private static final String READ_ONLY_EVENT = "com.cymelia.dsbu.events.elf.readOnlyMode";
	private static final String READ_WRITE_EVENT = "com.cymelia.dsbu.events.elf.readWriteMode";

	@Inject
	public ServicesModeResource ( MutableProvider<KVService.ServiceMode> modeProvider, UserAccess userAccess, Events events )
	{
		this.userAccess = userAccess;
		this.modeProvider = modeProvider;
		this.events = events;
	}

	/**
	 * Sets the elf mode named by the {mode} path segment: readOnly, readWrite
	 * or upgrade. Other values set a not-found status.
	 * 
	 * @param entity
	 *            the Representation (ignored)
	 * @return an empty representation
	 */
	@Post("xml")
	public Representation acceptRepresentation ( Representation entity )
			throws ResourceException
	{

		// In install mode any caller may change the mode; otherwise only administrators or
		// coordinators may. Refused calls get 403 and the mode is left unchanged.
		if ( KVService.ServiceMode.install.equals(modeProvider.get()) || userAccess.governanceGroupMember( GovernanceGroupConstants.ADMINISTRATORS )
				|| userAccess.governanceGroupMember( GovernanceGroupConstants.COORDINATORS ) )
		{
			// Only the exact, case-sensitive names readOnly, readWrite and upgrade are accepted.
			// Anything else, including install, gives 404 and leaves the mode unchanged.
			String mode = (String)getRequest().getAttributes().get( "mode" );

			if ( KVService.ServiceMode.readOnly.name().equals( mode ) )
			{
				/* trigger event to clients for readOnly mode. */
				events.triggerEvent( READ_ONLY_EVENT, makeEventDoc( mode ) );
				// Clients are told before the mode becomes readOnly, so the notice goes out while
				// the previous mode is still in force.
				modeProvider.set( KVService.ServiceMode.valueOf(mode) );
			}
			else if ( KVService.ServiceMode.readWrite.name().equals( mode ) )
			{
				/* Inform clients to switch back to readWrite. */
				modeProvider.set( KVService.ServiceMode.valueOf(mode) );
				// The order is reversed here: the mode is already readWrite when clients hear of
				// it.
				events.triggerEvent( READ_WRITE_EVENT, makeEventDoc( mode ) );
			}
			else if ( KVService.ServiceMode.upgrade.name().equals( mode ) )
			{
				// Switching to upgrade sends no client event.
				modeProvider.set( KVService.ServiceMode.valueOf(mode) );
			}
			else
			{
				setStatus( Status.CLIENT_ERROR_NOT_FOUND );
			}
		}
		else
		{
			setStatus( Status.CLIENT_ERROR_FORBIDDEN );
		}
		return new EmptyRepresentation();
	}

	/**
	 * Returns a Document with the given String as the mode.
	 */
	private Document makeEventDoc ( String newMode )
	{
		// The document is an EVENT element with version 1.0, holding a DATA element that contains
		// mode with the new mode name as its text.
		Element root = new Element( EventConstants.EVENT );
		root.setAttribute( EventConstants.VERSION, "1.0" );
		Element data = new Element( EventConstants.DATA );
		root.addContent( data );
		Element mode = new Element( "mode" ).addContent( newMode );
		data.addContent( mode );
		return new Document( root );
	}
}
