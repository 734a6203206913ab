/*
 * Serves GET requests for one service's initial configuration. The service name from the
 * {serviceName} path segment goes to the injected KVServiceProcessor, and the JDOM document it
 * returns is sent back as XML.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/service/{serviceName}/config/initial")
@Documentation("documentation.xml")
public class InitialConfigResource extends ShadowResource
{
	private final KVServiceProcessor kvServiceProcessor;

	@Inject
	public InitialConfigResource ( KVServiceProcessor kvServiceProcessor )
	{
		this.kvServiceProcessor = kvServiceProcessor;
	}

	/**
	 * Service (GET) to return the elf initial configuration of the service.
	 * 
	 * @return Returns the elf initial configuration, or an empty representation if there is none.
	 */

	@Get
	public Representation represent ()
			throws ResourceException
	{
		// The router fills this attribute from the {serviceName} segment of the path, and it is
		// passed on as is.
		String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
		Document serviceConfig = kvServiceProcessor.getServiceInitialConfig( serviceName );
		// A null document becomes an empty representation instead of an XML body, and the status
		// is left unchanged.
		return serviceConfig == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, serviceConfig );
	}
}
