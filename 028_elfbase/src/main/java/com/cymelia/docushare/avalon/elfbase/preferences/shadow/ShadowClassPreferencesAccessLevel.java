/*
 * Reads, stores and removes a class preference at one named access level, which is given as the
 * last path segment. GET accepts "public", "private" or "initial"; PUT and DELETE accept only
 * "public" and "private", and both first check that the preference is known to InitialPreferences.
 * Writing or removing a public value needs membership in the administrators or coordinators
 * governance group, and PUT also allows it when the service mode is install. Private values need
 * no such check. Any other level gives a 400 response.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.preferences.InitialPreferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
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

/**
 * Resource for exposing Elf preferences
 */
@BaseRoute("/shadow")
@Paths( paths = {
        @Path("/elf/preferences/{applicationName}/{preferenceName}/class/{class}/{accessLevel}"),
        @Path("/elf/preferences/{applicationName}/{preferenceName}/class/{class}/classType/{classType}/{accessLevel}")
} )
@Documentation("ShadowClassPreferencesAccessLevel.xml")
public class ShadowClassPreferencesAccessLevel extends ShadowResource {

    // Source of the default preference values and of the check that a preference name exists at
    // all.
    private final InitialPreferences initialPreferences;
    private final Provider<Preferences> preferenceProvider;
    private final UserAccess userAccess;
    // Only its install value matters here; it lets a public PUT through without group membership.
    private final MutableProvider<KVService.ServiceMode> modeProvider;

    // Access-level path values are compared case-sensitively with equals, so "Public" is rejected.
    private static final String PRIVATE = "private";
    private static final String PUBLIC = "public";
    private static final String INITIAL = "initial";

    @Inject
    public ShadowClassPreferencesAccessLevel(Provider<Preferences> preferenceProvider,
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

        String applicationName = (String) getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        String className = (String) getRequest().getAttributes().get("class");
        String classType =  (String) getRequest().getAttributes().get("classType");
        // Both routes end in {accessLevel}, so it is present; classType is null on the shorter
        // route.
        String accessLevel = (String) getRequest().getAttributes().get("accessLevel");

        Element preference = null;
        if (accessLevel.equals(PUBLIC)) {
            // FALSE asks for the public value, and the private branch below passes TRUE.
            preference = preferenceProvider.get().getClassPreference(applicationName, preferenceName, className, classType, Boolean.FALSE);  
        } else if (accessLevel.equals(PRIVATE)) {
            preference = preferenceProvider.get().getClassPreference(applicationName, preferenceName, className, classType, Boolean.TRUE);  
        } else if (accessLevel.equals(INITIAL)) {
            // Initial values are looked up by application and preference only; class and classType
            // play no part in this branch.
            preference = initialPreferences.getPreferences(applicationName, preferenceName);
        } else {
            // Thrown as a 400 before any document is built, for example for "Initial" or "shared".
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));     
        }
        
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(preference));
    }

    /**
     * Handles a PUT storing a public or private class preference. On
     * success the stored document is echoed back.
     *
     * @param entity
     *            Representation of the request.
     * @throws ResourceException
     *            if there is a problem handling the response
     */
    @Put("xml")
    public void storeRepresentation(Representation entity) throws ResourceException {
        try {
            // Parsed before the path is examined; any exception it throws ends in the 400 handling
            // below.
            Document document = getValidatedEntityAsDocument(entity);

            String applicationName = (String) getRequest().getAttributes().get("applicationName");
            String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
            String className = (String) getRequest().getAttributes().get("class");
            String classType =  (String) getRequest().getAttributes().get("classType");
            String accessLevel = (String) getRequest().getAttributes().get("accessLevel");

            // check to see if name exists
            if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
                // A name unknown to the initial preferences cannot be stored at any level. This
                // exception is caught below and turned into a 400.
                throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName, preferenceName));
            }
            
            if (accessLevel.equals(PUBLIC)) {           
                // check for RW access to store public
                if (userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                        || userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)
                        || KVService.ServiceMode.install.equals(modeProvider.get())) 
                {
                    // false marks the public copy, and the whole posted root element is passed as
                    // the value.
                    preferenceProvider.get().setClassPreference(applicationName, preferenceName, className, classType, false, document.getRootElement());
                } else {
                    // not authorized...
                    setStatus(Status.CLIENT_ERROR_FORBIDDEN);
                    // Returns with 403 set and no entity; nothing is stored.
                    return;
                }                
            } else if (accessLevel.equals(PRIVATE)) {
                // Private values are stored without any group or mode check.
                preferenceProvider.get().setClassPreference(applicationName, preferenceName, className, classType, true, document.getRootElement());
            } else  {
                // Also taken for "initial", which can be read but not written. The catch below
                // wraps this exception again.
                throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, new WebSystemException("Unknown accessLevel: " + accessLevel));               
            }
            
            // On success, echo the serialized document to indicate a
            // successful write.
            JDomRepresentation repr = new JDomRepresentation(MediaType.APPLICATION_XML, document);
            // Echoes the same parsed document that was just stored.
            getResponse().setEntity(repr);
        } catch (Exception e) {
            // Every failure in the try ends here: the 400 ResourceException, the
            // unknown-preference error and any parse error. Each gets status 400 and its cause
            // wrapped in a new ResourceException.
            getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw new ResourceException(e);
        }
    }

    /**
     * Handles a DELETE removing a public or private class preference.
     * 
     * @throws ResourceException
     *             if there is a problem handling the response
     */
    @Delete
    public Representation removeRepresentations() throws ResourceException {

        // Returns an empty entity whether the removal ran or was refused with 403; only the status
        // tells the two apart.
        removePreferences();
        return new EmptyRepresentation();
    }

    private void removePreferences() {

        String applicationName = (String) getRequest().getAttributes().get("applicationName");
        String preferenceName = (String) getRequest().getAttributes().get("preferenceName");
        String className = (String) getRequest().getAttributes().get("class");
        String classType =  (String) getRequest().getAttributes().get("classType"); 
        String accessLevel = (String) getRequest().getAttributes().get("accessLevel");

        if (!initialPreferences.preferenceExists(applicationName, preferenceName)) {
            // Unlike PUT, no catch surrounds this, so the exception leaves the DELETE handler as
            // thrown. The same holds for the 400 ResourceException below.
            throw new WebSystemException(String.format("Unknown preference: %s/%s", applicationName, preferenceName));
        }

        // Only "public" and "private" can be removed; "initial" and any other value are rejected.
        if (!accessLevel.equals(PUBLIC) && !accessLevel.equals(PRIVATE)) {
            throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
                    new WebSystemException("Unknown accessLevel: " + accessLevel));
        }

        // "private" gives TRUE and "public" gives FALSE.
        Boolean isPrivate = accessLevel.equals(PUBLIC) ? Boolean.FALSE : Boolean.TRUE;
        // Unboxes isPrivate. A public removal needs administrator or coordinator membership, and
        // unlike PUT the install mode is not consulted.
        if (!isPrivate 
                && !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)
                && !userAccess.governanceGroupMember(GovernanceGroupConstants.COORDINATORS)) 
        {
            // not authorized...
            setStatus(Status.CLIENT_ERROR_FORBIDDEN); 
        } else {
            // Runs for every private removal and for public ones that passed the group check.
            preferenceProvider.get().removeClassPreference(applicationName, preferenceName, className, classType, isPrivate);
        }
    }
}
