/*
 * Serves GET requests for a preference attached to one object, named by the {handle} path segment,
 * as XML. The handle comes from the inherited getHandle. The Preferences service then picks the
 * value by precedence for that object, application and preference name.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Resource for exposing Elf preferences
 */
@BaseRoute("/shadow/object")
@Path("/{handle}/elf/preferences/{applicationName}/{preferenceName}")
@Documentation("ShadowObjectPreferences.xml")
public class ShadowObjectPreferences extends BaseObjectResource {

    private final Provider<Preferences> preferenceProvider;

    @Inject
    public ShadowObjectPreferences(Provider<Preferences> preferenceProvider){
        this.preferenceProvider = preferenceProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {

        String applicationName = (String) getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        
        // Preferences is fetched from its provider on each request rather than held, and the
        // returned element becomes the new document's root.
        Element preference = preferenceProvider.get().getObjectPreferenceByPrecedence(applicationName, preferenceName, getHandle());
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(preference));
    }
}
