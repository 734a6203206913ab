/*
 * Answers GET on /elf/services with one XML document. The document lists every service name the
 * KVServiceProcessor reports, each with its current state, under a root element that also carries
 * the current service mode read from the shared mode provider.
 */
package com.cymelia.docushare.avalon.elfbase.service.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/services")
@Documentation("documentation.xml")
public class ListServicesResource extends ShadowResource
{

	private final KVServiceProcessor kvServiceProcessor;
	private final MutableProvider<KVService.ServiceMode> modeProvider;

	@Inject
	public ListServicesResource ( KVServiceProcessor kvServiceProcessor, MutableProvider<KVService.ServiceMode> modeProvider )
	{
		this.kvServiceProcessor = kvServiceProcessor;
		this.modeProvider = modeProvider;
	}

	/**
	 * Returns a list of the current ELF service names in the following template.
	 * <services mode="...">
	 * 		<service name="..." state="..."/>
	 * </services>
	 * 		
	 * @return  ELF service names and their states
	 */
	@Get
	public Representation represent () throws ResourceException
	{
		Set<String> allServices = kvServiceProcessor.listServices();

		Element root = new Element( "services" );
		// The mode is read on each request from the injected MutableProvider. ServicesModeResource
		// sets that same provider, so the latest mode change is shown.
		root.setAttribute( "mode", modeProvider.get().name() );

		// An empty set yields a bare services element with only the mode attribute. Each service
		// costs a separate getState call, so the states are read one after another, not as one
		// snapshot.
		for ( String serviceName : allServices )
		{
			Element service = new Element( "service" ).setAttribute( "name", serviceName );
			service.setAttribute( "state", kvServiceProcessor.getState( serviceName ).getDescription() );
			root.addContent( service );
		}
		return createJDOMRepresentation( MediaType.APPLICATION_XML, new Document( root ) );
	}
}
