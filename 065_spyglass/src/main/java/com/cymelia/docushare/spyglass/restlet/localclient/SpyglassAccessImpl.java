/*
 * Spyglass access client that passes the application, the Spyglass cache and a session-level cache
 * status to BaseRestletAccess. It supplies only the two hooks below.
 */
package com.cymelia.docushare.spyglass.restlet.localclient;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.localclient.BaseRestletAccess;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;

/**
 * Implementation of {@link SpyglassAccess}
 *
 */
@ShadowSessionScoped
public class SpyglassAccessImpl extends BaseRestletAccess implements
        SpyglassAccess {

    private static final String PROTOCOL = "spyglass:";
    
    @Inject
    public SpyglassAccessImpl(SpyglassRestletApplication application,
            SpyglassCache cache,
            @Named("ShadowSessionScoped") Provider<CacheStatus> cacheStatusProvider) {
        super(application, cache, cacheStatusProvider);
    }

    @Override
    protected String removeResourceProtocol(String resource) {
        // Strips a leading "spyglass:", so "spyglass:/a/b" becomes "/a/b". Any other string is
        // returned unchanged, including one that has the prefix later on.
        if (resource.startsWith(PROTOCOL)) {
            return resource.substring(PROTOCOL.length());
        }
        return resource;
    }

    @Override
    protected boolean shouldClearAllCaches() {
        return false;
    }

}
