/*
 * Returns the site-level value of one preference as an XML document. The application and
 * preference names come from the path, and Preferences.getSitePreferenceByPrecedence chooses which
 * stored value applies.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/preferences/{applicationName}/{preferenceName}/site")
@Documentation("ShadowSitePreferences.xml")
public class ShadowSitePreferences extends ShadowResource {

    private final Provider<Preferences> preferenceProvider;

    @Inject
    public ShadowSitePreferences(Provider<Preferences> preferenceProvider) {
        this.preferenceProvider = preferenceProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        String applicationName = (String) getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) getRequest().getAttributes().get("preferenceName");

        // The order of precedence among sources is decided inside the Preferences feature; this
        // resource only wraps the element it returns.
        Element element = preferenceProvider.get().getSitePreferenceByPrecedence(applicationName, preferenceName);

        // The returned element becomes the root of the response document.
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(element));
    }
}
