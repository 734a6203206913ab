/*
 * Reads and replaces named licenses at /shadow/elf/license/{name}. GET returns the stored license
 * document for the name taken from the URL. POST reads the old license first, then asks
 * licenseImpl.setLicense for a vote. Only a permitting vote notifies every injected LicenseChanged
 * listener with the old and new documents. The response is a license element whose applied
 * attribute reports the outcome, with an error child when the change was refused.
 */
package com.cymelia.docushare.avalon.elfbase.license.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.LicenseChanged;
import com.cymelia.docushare.shadow.servlet.LicenseImpl;
import com.cymelia.docushare.shadow.servlet.LicenseVote;

import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/license/{name}")
@Documentation("documentation.xml")
public class LicenseResource extends ShadowResource {
	
	private final LicenseImpl licenseImpl;
	/**
	 * This is an injected listener set; when it is empty, an applied change notifies no one.
	 */
	private final Set<LicenseChanged> notifyLicenseChanged;
	private static final String APPLIED = "applied";
	
	@Inject
	public LicenseResource(final LicenseImpl licenseImpl, Set<LicenseChanged> notifyLicenseChanged) {
		this.licenseImpl = licenseImpl;
		this.notifyLicenseChanged = notifyLicenseChanged;
	}
	
	@Get("xml")
	public Representation represent() throws ResourceException {
		String name = (String) getRequest().getAttributes().get("name");
		return createJDOMRepresentation(MediaType.APPLICATION_XML, licenseImpl.getLicense(name));
	
	}
	
	@Post("xml")
	public void acceptRepresentation(Representation entity) throws ResourceException {
		
		// read license
		Document newLicense = getValidatedEntityAsDocument(entity);
		
		// get license name
		String name = (String) getRequest().getAttributes().get("name");
		
		// get old license
		Document oldLicense = licenseImpl.getLicense(name);
		
		// set license via vote
		LicenseVote vote = licenseImpl.setLicense(name, newLicense);
		
		// prepare response
		Element root = new Element("license");
		if (vote.isPermitted()) {
			root.setAttribute(APPLIED, "true");
			// oldLicense was read before setLicense ran, so listeners receive the prior content
			// alongside the new one.
			for (LicenseChanged l : notifyLicenseChanged) {
				l.notify(name, oldLicense, newLicense);
			}
		} else {
			root.setAttribute(APPLIED, "false");
			// A refused vote yields a license element with applied set to false and an error child
			// holding the vote's message, and no listener is called.
			Element errorMessage = new Element("error").addContent(vote.getErrorMessage());
			root.addContent(errorMessage);			
		}
		
		// write response
		getResponse().setEntity(createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root)));

	}

}
