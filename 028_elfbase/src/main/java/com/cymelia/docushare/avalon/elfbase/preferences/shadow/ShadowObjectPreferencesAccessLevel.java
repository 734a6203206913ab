/*
 * Serves one object's preference for an application and preference name at an access level, all
 * taken from the path. GET returns the object's public or private value from the Preferences
 * feature, or the initial value from InitialPreferences. PUT and DELETE handle only public and
 * private values, and both first require InitialPreferences to know the preference. Writing or
 * removing the public value needs administrator or coordinator group membership, and writes are
 * also allowed while the service mode is install. Private values get no group check here.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.preferences.InitialPreferences;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/elf/preferences/{applicationName}/{preferenceName}/{accessLevel}")
@Documentation("ShadowObjectPreferencesAccessLevel.xml")
public class ShadowObjectPreferencesAccessLevel extends BaseObjectResource {
    /**
     * Resolved through get() at each use instead of holding a Preferences instance directly.
     */
    private final Provider<Preferences> preferenceProvider;
    private final InitialPreferences initialPreferences;
    private final UserAccess userAccess;
    /**
     * Supplies the current service mode; while it equals install, any caller may PUT a public
     * value.
     */
    private final MutableProvider<KVService.ServiceMode> modeProvider;

    /**
     * Accepted values of the accessLevel path segment; matching is exact and case-sensitive, so
     * "Public" is rejected.
     */
    private static final String PRIVATE = "private";
    private static final String PUBLIC  = "public";
    private static final String INITIAL = "initial";

    @Inject
    public ShadowObjectPreferencesAccessLevel(
            Provider<Preferences> preferenceProvider,
            InitialPreferences initialPreferences,
            UserAccess userAccess,
            MutableProvider<KVService.ServiceMode> modeProvider) {
        this.preferenceProvider = preferenceProvider;
        this.initialPreferences = initialPreferences;
        this.userAccess = userAccess;
        this.modeProvider = modeProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        final String applicationName = (String) getRequest().getAttributes().get("applicationName");
        final String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        final String handle = getHandle();
        final String accessLevel = (String) getRequest().getAttributes().get("accessLevel");

        Element fetched = null;

        // The public, private or initial preference of the object.
        if (accessLevel.equals(PUBLIC)) {
            // The last argument selects the store: FALSE reads the public value and TRUE the
            // private one.
            fetched = preferenceProvider.get().getObjectPreference(applicationName, preferenceName, handle, Boolean.FALSE);
        } else if (accessLevel.equals(PRIVATE)) {
            fetched = preferenceProvider.get().getObjectPreference(applicationName, preferenceName, handle, Boolean.TRUE);
        } else if (accessLevel.equals(INITIAL)) {
            // Initial values depend only on the application and preference names, so the object
            // handle plays no part here.
            fetched =  initialPreferences.getPreferences(applicationName, preferenceName);
        } else {
            // Any other level, for example "site", ends as a 400 response.
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new RuntimeException("Unknown accessLevel: " + accessLevel));
        }

        // The fetched element becomes the root of a new XML document.
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document().addContent(fetched));
    }

    @Put("xml")
    public void storeRepresentation(Representation entity) throws ResourceException {
        try {
            // The body is parsed before any path value is checked, so a malformed body fails
            // first; every failure in this block lands in the catch below.
            Document preference = getValidatedEntityAsDocument(entity);
            final String applicationName = (String) getRequest().getAttributes().get("applicationName");
            final String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
            final String handle = getHandle();
            final String accessLevel = (String) getRequest().getAttributes().get("accessLevel");
            // Only preferences that have an initial definition may be stored; an unknown
            // application/preference pair throws and goes to the catch.
            if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
                throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName,preferenceName));
            }

            if (accessLevel.equals(PUBLIC)) {
                // A public value needs administrator or coordinator membership, or the install
                // service mode; otherwise 403 is set and nothing is stored or echoed.
                if (!(userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS) ||
                        userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS) ||
                        KVService.ServiceMode.install.equals(modeProvider.get()))) {
                    setStatus(Status.CLIENT_ERROR_FORBIDDEN);
                    return;
                }
                preferenceProvider.get().setObjectPreference(applicationName, preferenceName, handle, false, preference.getRootElement());
            } else if (accessLevel.equals(PRIVATE)) {
                // Private writes carry no group check.
                preferenceProvider.get().setObjectPreference(applicationName, preferenceName, handle, true, preference.getRootElement());
            } else {
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new RuntimeException("Unknown accessLevel: " + accessLevel));
            }
            // Echoes the stored document back as the response body.
            getResponse().setEntity(new JDomRepresentation(MediaType.APPLICATION_XML, preference));
        } catch (Exception e) {
            // Every exception from the block is caught here, including the ResourceException for
            // an unknown access level; the status is set to 400 before the exception is rethrown
            // wrapped.
            getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw new ResourceException(e);
        }
    }

    @Delete
    public Representation removeRepresentations() throws ResourceException {
        removePreferences();
        // The body is empty whether or not anything was removed; a refused public delete shows
        // only as a 403 status.
        return new EmptyRepresentation();
    }

    private void removePreferences() {
        final String applicationName = (String) getRequest().getAttributes().get("applicationName");
        final String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        final String handle = (String) getRequest().getAttributes().get("handle");
        final String accessLevel = (String) getRequest().getAttributes().get("accessLevel");
        // Any value other than "public" maps to private; the check below rejects every value
        // other than "public" and "private".
        final Boolean wantPrivate = accessLevel.equals(PUBLIC) ? Boolean.FALSE : Boolean.TRUE;

        if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
            throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName, preferenceName));
        }
        if (!accessLevel.equals(PUBLIC) && !accessLevel.equals(PRIVATE)) {
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));
        }
        // Private values are removed for any caller; public ones need administrator or coordinator
        // membership, and the service mode is not consulted here.
        if (wantPrivate || 
            userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS) ||
            userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)) {
            preferenceProvider.get().removeObjectPreference(applicationName, preferenceName, handle, wantPrivate);
        } else {
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
        }
    }
}
