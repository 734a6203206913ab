/*
 * Spyglass resource client on BaseResourceAccessImpl; it returns the Stuple results that the
 * resolver reads and the module's interceptor logs.
 */
package com.cymelia.docushare.spyglass.restlet.localclient;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.BaseResourceAccessImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;

/**
 * Implementation of {@link SpyglassResourceAccess}
 *
 */
@ShadowSessionScoped
public class SpyglassResourceAccessImpl extends BaseResourceAccessImpl implements
SpyglassResourceAccess {

    private static final String PROTOCOL = "spyglass:";
    
    @Inject
    public SpyglassResourceAccessImpl(SpyglassRestletApplication application,
            SpyglassCache cache,
            @Named("ShadowSessionScoped") Provider<CacheStatus> cacheStatusProvider) {
        super(application, cache, cacheStatusProvider);
    }

    @Override
    protected String removeResourceProtocol(String resource) {
        // "spyglass:/x" gives "/x"; a string without that leading prefix passes through unchanged.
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
