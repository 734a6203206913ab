/*
 * Binds the shared resource-access logic to the shadow application and its ShadowCache, with one
 * instance per shadow session and cache status from a session-scoped provider. It strips a leading
 * shadow: prefix from resource strings. After each POST, PUT or DELETE it asks for every
 * registered cache to be cleared.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

/**
 * Session scoped {@link ResourceAccess} for resources of the shadow: protocol.
 */
@ShadowSessionScoped
public class ResourceAccessImpl extends BaseResourceAccessImpl implements ResourceAccess {

    private static final String PROTOCOL = "shadow:";

    @Inject
    public ResourceAccessImpl(
        ShadowRestletApplication shadowApplication,
        ShadowCache cache,
        @Named("ShadowSessionScoped") Provider<CacheStatus> cacheStatus)
    {
        super(shadowApplication, cache, cacheStatus);
    }

    protected String removeResourceProtocol(String resource) {
        // For example, "shadow:/a/b" becomes "/a/b"; strings without the prefix are returned
        // unchanged.
        if (resource.startsWith(PROTOCOL)) {
            return resource.substring(PROTOCOL.length());
        } else {
            return resource;
        }
    }

    protected boolean shouldClearAllCaches() {
        return true;
    }
}
