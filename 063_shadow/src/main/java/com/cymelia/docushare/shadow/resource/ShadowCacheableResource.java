package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import java.util.Calendar;
import java.util.Date;

import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Base class for all cache-able resources.
 *
 */
public abstract class ShadowCacheableResource extends ShadowResource {

    @Inject
    private Tagger tagger;

    // One day
    private static final int DEFAULT_EXPIRATION_MINUTES = 1440;

    /**
     * Method supplied by cache-able resources to produce their (desired) results.
     */
    protected abstract JDomRepresentation getCacheableRepresentation() throws ResourceException;

    /**
     * A null from the subclass is passed through untouched, with no tag or dates applied.
     */
    public Representation represent() throws ResourceException {
        Representation rep = getCacheableRepresentation();
        if (rep == null) {
            return rep;
        }

        Date lastModified = getLastModified();

        // Create a tag value based on the returned rep
        Tag tag = tagger.getTag(rep);

        // On a match the body is dropped and 304 is sent, but the max age is still refreshed to
        // one more day.
        boolean cacheChecked = clientCacheValid(lastModified, tag);
        if (cacheChecked) {
            // Client's cached copy is still valid
            getResponse().setStatus(Status.REDIRECTION_NOT_MODIFIED);

            // Reset the expiration date
            setResponseExpirationDate(this.getCacheExpirationDate());

            rep = null;
        } else {
            // Client's cached copy is no longer valid (or there is none)
            rep.setModificationDate(lastModified);

            // Set a new expiration date
            rep.setExpirationDate(this.getCacheExpirationDate());

            rep.setTag(tag);
        }

        return rep;
    }

    /**
     * One day after the current time, e.g. a call at 10:00 gives 10:00 the next day.
     */
    protected Date getCacheExpirationDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, DEFAULT_EXPIRATION_MINUTES);
        return cal.getTime();
    }

    protected abstract Date getLastModified();
}
