package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.localclient.BaseRestletAccess;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;
import com.cymelia.docushare.spyglass.restlet.localclient.SpyglassCache;

/**
 * The {@link SpyglassAccess} that templates use: like the session's one, but each call made while
 * a template runs is recorded in the template's cache status, so that it bounds the cacheability
 * of the template's output.
 */
public class TemplateSpyglassAccessImpl extends BaseRestletAccess implements SpyglassAccess {

    /**
     * Stripped only when it leads: "spyglass:a/b" becomes "a/b", and any other resource name is
     * passed on unchanged.
     */
    private static final String PROTOCOL = "spyglass:";

    /**
     * The provider named "templateCacheStatus" gives the template's cache status, in which each
     * call is recorded.
     */
    @Inject
    public TemplateSpyglassAccessImpl(SpyglassRestletApplication application,
            SpyglassCache cache,
            @Named("templateCacheStatus") Provider<CacheStatus> cacheStatusProvider) {
        super(application, cache, cacheStatusProvider);
    }

    @Override
    protected String removeResourceProtocol(String resource) {
        if (resource.startsWith(PROTOCOL)) {
            return resource.substring(PROTOCOL.length());
        }
        return resource;
    }

    /**
     * Always false here, while TemplateShadowAccessImpl returns true.
     */
    @Override
    protected boolean shouldClearAllCaches() {
        return false;
    }
}
