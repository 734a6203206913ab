/*
 * Answers XML GET requests, routed under the /shadow base at /elf/contentRules/actions/system. The
 * reply is an actions root holding one element for each SystemActionManager registered with
 * ConfigMaster. Each element is built by that manager's own create call, and the managers are
 * looked up on every request.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Define REST GET resource that lists the content rule actions available on
 * this system.
 * <p>
 * The XML this is consistent with is established by
 * {@link BaseActionManagerImpl}.
 */
@BaseRoute("/shadow")
@Path("/elf/contentRules/actions/system")
@Documentation("documentation.xml")
public class SystemActionsResource extends ShadowResource {

	private final ConfigMaster configMaster;
	private static final String ACTIONS = "actions";
	
	@Inject
	public SystemActionsResource(ConfigMaster configMaster) {
		this.configMaster = configMaster;
	}
	
	@Get("xml")
	public Representation represent() throws ResourceException {
		Element root = new Element(ACTIONS);
		
		Collection<SystemActionManager> actionMgrs = this.configMaster.getManagers(SystemActionManager.class);
		// If ConfigMaster returns null, the response is an empty <actions/> document.
		if(actionMgrs != null) {
			for(SystemActionManager e : actionMgrs) {
				// Elements appear in the collection's iteration order.
				root.addContent(e.create());
			}
		}
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
	}
}
