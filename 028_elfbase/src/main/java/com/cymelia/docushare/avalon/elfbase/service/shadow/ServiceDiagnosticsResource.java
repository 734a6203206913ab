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
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/service/{serviceName}/diag")
@Documentation("documentation.xml")
public class ServiceDiagnosticsResource extends ShadowResource
{

	private final KVServiceProcessor kvServiceProcessor;

	@Inject
	public ServiceDiagnosticsResource ( KVServiceProcessor kvServiceProcessor )
	{
		this.kvServiceProcessor = kvServiceProcessor;
	}

	/**
	 * Returns the service's diagnostics, or an empty body when there are none.
	 */
	@Get
	public Representation represent () throws ResourceException
	{
		String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
		Document diag = kvServiceProcessor.getDiagnostics( serviceName );
		return diag == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, diag );
	}

	/**
	 * DELETE resets the diagnostics rather than removing a resource. It answers with the document
	 * returned by the reset, or an empty body if there is none.
	 */
	@Delete("xml")
	public Representation removeRepresentations () throws ResourceException
	{
		String serviceName = (String)getRequest().getAttributes().get( "serviceName" );
		Document diag = kvServiceProcessor.resetDiagnostics( serviceName );
		return diag == null ? new EmptyRepresentation() : createJDOMRepresentation( MediaType.APPLICATION_XML, diag );
	}
}
