/*
 * Exposes one application's preference definitions and bulk removal of stored preference values.
 * GET takes the full listing from AllPreferences, picks the application element whose name
 * attribute matches the path, and returns a copy of it as a new XML document. It sends an empty
 * body when the name contains a quote, the selection throws or nothing matches. DELETE is limited
 * to administrator and coordinator members and passes optional query filters to
 * Preferences.removeAllPreferences.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.preferences.AllPreferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/preferences/{applicationName}")
@Documentation("ShadowPreferences.xml")
public class ShadowPreferences extends ShadowResource {
    private final Provider<Preferences> preferenceProvider;
    private final AllPreferences allPreferences;
    private final UserAccess userAccess;

    @Inject
    public ShadowPreferences(
            Provider<Preferences> preferenceProvider,
            AllPreferences allPreferences,
            UserAccess userAccess) {
        this.preferenceProvider = preferenceProvider;
        this.allPreferences = allPreferences;
        this.userAccess = userAccess;
    }

    @Get("xml")
    public Representation represent() {
        final String applicationName = (String) getRequest().getAttributes().get("applicationName");
        // The whole listing is fetched on every GET and only then filtered.
        final Element all = allPreferences.listAllPreferences();
        Element appNameEle = null;
        try {
            // a quote would end the XPath string literal early
            if (applicationName != null && applicationName.contains("'")) {
                return new EmptyRepresentation();
            }
            // Example: applicationName docs gives application[@name='docs']; a null name is
            // formatted as the text null.
            String path = String.format("application[@name='%s']", applicationName);
            appNameEle = JDOMUtil.selectElement(all, path);
        } catch (RuntimeException rte) {
            return new EmptyRepresentation();
        }
        if (appNameEle == null) {
            return new EmptyRepresentation();
        }
        // The element is cloned because a JDOM element that still has a parent cannot be added to
        // a new Document.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(((Element) appNameEle.clone())));
    }

    @Delete
    public Representation removeRepresentations() throws ResourceException {
        // Checked before any parameter is read, so non-members get 403 with an empty body and
        // nothing is removed.
        if (!(userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS) ||
                userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS))) {
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
            return new EmptyRepresentation();
        }
        final String applicationName = (String) getRequest().getAttributes().get("applicationName");
        // Each filter is null when its query parameter is absent; what a null filter means is
        // decided by removeAllPreferences.
        String prefName= getQueryParameter("preferenceName", null);
        String className= getQueryParameter("className", null);
        String classType= getQueryParameter("classType", null);
        String instanceHandle= getQueryParameter("handle", null);
        String userHandle= getQueryParameter("user",  null);

        preferenceProvider.get().removeAllPreferences(applicationName, prefName, className, classType, instanceHandle, userHandle);
        return new EmptyRepresentation();
    }
}
