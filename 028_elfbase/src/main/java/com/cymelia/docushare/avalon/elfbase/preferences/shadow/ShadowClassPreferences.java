/*
 * Serves GET requests for a class preference as XML, choosing the value by precedence rather than
 * from one named access level. Path variables from either route are read from the request
 * attributes and handed to the Preferences service, which is fetched from its provider on each
 * request. The returned element becomes the root of a new document.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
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
@BaseRoute("/shadow")
@Paths( paths = { 
        @Path("/elf/preferences/{applicationName}/{preferenceName}/class/{class}"),
        @Path("/elf/preferences/{applicationName}/{preferenceName}/class/{class}/classType/{classType}")  
} )
@Documentation("ShadowClassPreferences.xml")
public class ShadowClassPreferences extends ShadowResource {

    private final Provider<Preferences> preferenceProvider;

    @Inject
    public ShadowClassPreferences(Provider<Preferences> preferenceProvider) {
        this.preferenceProvider = preferenceProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {

        String applicationName = (String) getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        String className = (String) getRequest().getAttributes().get("class");
        // Null when the shorter route without /classType/ matched, and passed on as null.
        String classType =  (String) getRequest().getAttributes().get("classType");

        // JDOM's Document constructor rejects an element that already has a parent, so the
        // returned element must be detached.
        Element preference = preferenceProvider.get().getClassPreferenceByPrecedence(applicationName, preferenceName, className, classType);
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(preference));
    }
}
