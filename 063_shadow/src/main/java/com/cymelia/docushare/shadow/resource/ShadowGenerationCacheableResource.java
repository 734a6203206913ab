package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.SessionGeneration;

import java.util.Calendar;
import java.util.Date;

import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;

/**
 * Base class for all Generation-scoped cache-able resources.
 *
 */
public abstract class ShadowGenerationCacheableResource extends ShadowResource {

    @Inject
    private SessionGeneration sessionGeneration;

    @Inject
    private Tagger tagger;

    protected ShadowGenerationCacheableResource() {

    }

    protected ShadowGenerationCacheableResource(Variant variant) {
        super(variant);
    }

    // Subclasses must override one of the getCacheableRepresentation methods
    protected Representation getCacheableRepresentation() throws ResourceException {
        // Runtime failure if a subclass overrides neither variant.
        throw new IllegalArgumentException("not implemented by subclass");
    }

    /**
     * By default this ignores the variant and falls back to the no-argument form.
     */
    protected Representation getCacheableRepresentation(Variant variant) {
        return getCacheableRepresentation();
    }

    public Representation represent() throws ResourceException {
        Representation rep = getCacheableRepresentation();

        if (rep == null) {
            // NOTE: null can be returned by subclasses.
            return rep;
        }

        Date lastModified = getLastModified();

        // Create a tag value based on the returned rep
        Tag tag = tagger.getTag(rep);

        // The last-modified date is always "now", so in practice only the tag can validate the
        // client copy.
        boolean cacheChecked = clientCacheValid(lastModified, tag);
        if (cacheChecked) {
            // Client's cached copy is still valid
            getResponse().setStatus(Status.REDIRECTION_NOT_MODIFIED);

            // Reset the expiration date (if generation is not "latest")
            markImmutableInGeneration();
            rep = null;
        } else {
            // Client's cached copy is no longer valid (or there is none)
            //
            rep.setModificationDate(lastModified);
            // Set a new expiration date (if generation is not "latest")
            markImmutableInGeneration(rep);
            rep.setTag(tag);
        }

        return rep;
    }

    protected Tagger getTagger() {
        return tagger;
    }

    public Representation represent(Variant variant) throws ResourceException {
        Representation rep = getCacheableRepresentation(variant);

        if (rep == null) {
            // NOTE: null can be returned by subclasses.
            return rep;
        }

        Date lastModified = getLastModified();

        // Create a tag value based on the returned rep
        Tag tag = tagger.getTag(rep);

        boolean cacheChecked = clientCacheValid(lastModified, tag);
        if (cacheChecked) {
            // Client's cached copy is still valid
            getResponse().setStatus(Status.REDIRECTION_NOT_MODIFIED);

            // Reset the expiration date (if generation is not "latest")
            markImmutableInGeneration();
            rep = null;
        } else {
            // Client's cached copy is no longer valid (or there is none)
            //
            rep.setModificationDate(lastModified);
            // Set a new expiration date (if generation is not "latest")
            markImmutableInGeneration(rep);
            rep.setTag(tag);
        }
        return rep;
    }

    /**
     * Returns the current time on every call, so the date never stays stable across requests.
     */
    protected Date getLastModified() {
        // Always report the current time
        return new Date();
    }

    // Mark the entity as immutable if generation ID is not "*"
    protected void markImmutableInGeneration(Representation rep) {
        // A specific generation makes the entity valid for a year; "*" or none forces revalidation
        // every time.
        String generationID = sessionGeneration.getGenerationIDMatch();
        if ((generationID != null) && !generationID.equals("*")) {
            rep.setExpirationDate(getImmutableInGenerationCacheExpirationDate(generationID));
        } else {
            // Force revalidation with a Max age of 0.
            setResponseMaxAge(0);
        }
    }

    // Mark the entity as immutable if generation ID is not "*"
    protected void markImmutableInGeneration() {
        String generationID = sessionGeneration.getGenerationIDMatch();
        if ((generationID != null) && !generationID.equals("*")) {
            // One year in seconds
            setResponseMaxAge(31536000);
        } else {
            // Force revalidation with a Max age of 0.
            setResponseMaxAge(0);
        }
    }

    // Expiration one year ahead if ID is not "*", otherwise now
    protected Date getImmutableInGenerationCacheExpirationDate(String generationID) {
        Calendar cal = Calendar.getInstance();

        // For "*" or null the calendar is not moved, so the expiry is now.
        if (generationID != null && !generationID.equals("*")) {
            cal.add(Calendar.YEAR, 1);
        }

        return cal.getTime();
    }
}
