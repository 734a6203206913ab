/*
 * Serves GET requests for the initial value of a named preference as an XML document. The
 * application and preference names come from the path, and the element is fetched from
 * InitialPreferences and added as the document's content. Any exception along the way is rethrown
 * wrapped in a ResourceException.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.preferences.InitialPreferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Resource for exposing initial preferences to the shadow doc service.
 */

@BaseRoute("/shadow")
@Path("/elf/preferences/{applicationName}/{preferenceName}/initial")
@Documentation("ShadowInitialPreferences.xml")
public class ShadowInitialPreferences extends ShadowResource{

	private final InitialPreferences initialPreferences;
	
	@Inject
    public ShadowInitialPreferences(InitialPreferences initialPreferences) {
        this.initialPreferences = initialPreferences;
    }
	
    /**
     * Represent is a handler for GET operation.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            
    		String applicationName = (String) getRequest().getAttributes().get("applicationName");
    		String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
    		Element pref = initialPreferences.getPreferences(applicationName, preferenceName);            
            
            // addContent makes the element the document's root. JDOM refuses an element that
            // already has a parent, and that failure would surface through the catch below.
            return new JDomRepresentation(MediaType.APPLICATION_XML, new Document().addContent(pref));
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }
}
