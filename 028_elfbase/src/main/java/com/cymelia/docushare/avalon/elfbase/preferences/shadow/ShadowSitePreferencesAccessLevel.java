/*
 * Serves one site preference over REST at the level named in the URL. GET reads the public or
 * private stored value, or the initial value, and returns it as an XML document. PUT stores a
 * validated XML body as the public or private value, and DELETE removes the public or private
 * value. Each handler reads applicationName, preferenceName and accessLevel from the request
 * attributes filled in by the route template. PUT and DELETE first require the preference to be
 * known to InitialPreferences. Changing the public level requires Administrators or Coordinators
 * membership, and PUT also lets install mode through.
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
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.preferences.InitialPreferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService.ServiceMode;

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

/**
 * Reads, stores and removes a site preference at a given access level (public, private or initial).
 */
@BaseRoute("/shadow")
@Path("/elf/preferences/{applicationName}/{preferenceName}/site/{accessLevel}")
@Documentation(value = "ShadowSitePreferencesAccessLevel.xml")
public class ShadowSitePreferencesAccessLevel extends ShadowResource {

    /**
     * get() is called on each use, so no Preferences instance is held by this resource.
     */
    private final Provider<Preferences> preferenceProvider;
    /**
     * Supplies the initial values for GET and decides whether a preference is known before PUT and
     * DELETE.
     */
    private final InitialPreferences initialPreferences;
    private final UserAccess userAccess;
    /**
     * Read only by PUT, so that install mode can skip the public-level group check.
     */
    private final MutableProvider<ServiceMode> modeProvider;

    /**
     * accessLevel is compared with equals, so matching is case-sensitive: "Public" is rejected as
     * unknown.
     */
    private final static String PRIVATE = "private";
    private final static String PUBLIC = "public";

    @SuppressWarnings("hiding")
    private final static String INITIAL = "initial";

    @Inject
    public ShadowSitePreferencesAccessLevel(Provider<Preferences> preferenceProvider, InitialPreferences initialPreferences, UserAccess userAccess,
            MutableProvider<ServiceMode> modeProvider) {
        this.preferenceProvider = preferenceProvider;
        this.userAccess = userAccess;
        this.initialPreferences = initialPreferences;
        this.modeProvider = modeProvider;
    }

    /**
     * Chooses the source by accessLevel. public and private both call getSitePreference, with the
     * private flag false or true. initial reads InitialPreferences. Any other value gives 400. The
     * returned Element becomes the root of a new Document.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {

        String applicationName = (String) this.getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) this.getRequest().getAttributes().get("preferenceName");
        String accessLevel = (String) this.getRequest().getAttributes().get("accessLevel");

        Element preferenceData = null;
        if (accessLevel.equals(PUBLIC)) {
            preferenceData = this.preferenceProvider.get().getSitePreference(applicationName, preferenceName, false);
        } else if (accessLevel.equals(PRIVATE)) {
            preferenceData = this.preferenceProvider.get().getSitePreference(applicationName, preferenceName, true);
        } else if (accessLevel.equals(INITIAL)) {
            // GET is the only handler that accepts initial; PUT and DELETE reject it as an unknown
            // level.
            preferenceData = initialPreferences.getPreferences(applicationName, preferenceName);
        } else {
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));
        }

        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(preferenceData));
    }

    /**
     * The steps run in this order: parse and validate the body, check that the preference is
     * known, check rights for the public level, store the body's root element, then echo the
     * stored document back as the response entity.
     */
    @Put("xml")
    public void storeRepresentation(Representation entity) throws ResourceException {

        try {
            Document preference = getValidatedEntityAsDocument(entity);
            String applicationName = (String) this.getRequest().getAttributes().get("applicationName");
            String preferenceName = (String) this.getRequest().getAttributes().get("preferenceName");
            String accessLevel = (String) this.getRequest().getAttributes().get("accessLevel");

            // Verify it's a known preference.
            if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
                throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName, preferenceName));
            }

            // Validate edit access; the check is skipped in install mode.
            if (accessLevel.equals(PUBLIC)) {
                // A caller passes if it is in either group or the mode is install. For example, a
                // Coordinators member in normal mode may write public.
                if (!userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                        && !userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)
                        && !ServiceMode.install.equals(modeProvider.get())) {
                    setStatus(Status.CLIENT_ERROR_FORBIDDEN);
                    // Returns with 403 and no entity, and nothing is stored.
                    return;
                }
                preferenceProvider.get().setSitePreference(applicationName, preferenceName, false, preference.getRootElement());
            } else if (accessLevel.equals(PRIVATE)) {
                // The private level has no group check on this path.
                preferenceProvider.get().setSitePreference(applicationName, preferenceName, true, preference.getRootElement());
            } else {
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));
            }

            // Echoes the same document that was just stored.
            getResponse().setEntity(new JDomRepresentation(MediaType.APPLICATION_XML, preference));

        } catch (Exception e) {
            // Every exception from the try block ends here, including body validation failures and
            // the unknown-preference and unknown-level errors. The status is set to 400 and the
            // exception is rethrown inside a new ResourceException.
            this.getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw new ResourceException(e);
        }
    }

    @Delete
    public Representation removeRepresentations() throws ResourceException {
        // A refused public delete leaves the 403 set by removePreferences in place, and the body
        // is still empty.
        removePreferences();
        return new EmptyRepresentation();
    }

    /**
     * Makes the same known-preference and level checks as PUT, but with no install-mode bypass.
     * Errors are not wrapped here, so the unknown-preference WebSystemException propagates as it
     * is.
     */
    private void removePreferences() {
        String applicationName = (String) this.getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) this.getRequest().getAttributes().get("preferenceName");
        String accessLevel = (String) this.getRequest().getAttributes().get("accessLevel");

        // Verify it's a known preference.
        if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
            throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName, preferenceName));
        }

        if (!accessLevel.equals(PUBLIC) && !accessLevel.equals(PRIVATE)) {
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));
        }

        // Only "public" and "private" reach this point; any accessLevel other than "public" is
        // the private level.
        Boolean isPrivate = accessLevel.equals(PUBLIC) ? Boolean.FALSE : Boolean.TRUE;

        // validate access
        if (!isPrivate && !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                && !userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)) {
            // A refusal only sets 403. The method returns normally, so the DELETE handler still
            // answers with an empty body.
            setStatus(Status.CLIENT_ERROR_FORBIDDEN);
        } else {
            // isPrivate is unboxed into the flag: "private" passes true and "public" passes false.
            preferenceProvider.get().removeSitePreference(applicationName, preferenceName, isPrivate);
        }

    }

}
