package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowCache;
import com.cymelia.docushare.shadow.resource.localclient.BaseRestletAccess;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;

/**
 * The {@link ShadowAccess} that templates use: like the session's one, but each call made while a
 * template runs is recorded in the template's cache status, so that it bounds the cacheability of
 * the template's output.
 */
public class TemplateShadowAccessImpl extends BaseRestletAccess implements ShadowAccess {

    /**
     * Stripped only when it leads: "shadow:a/b" becomes "a/b", and any other resource name is
     * passed on unchanged.
     */
    private static final String PROTOCOL = "shadow:";

    /**
     * The provider named "templateCacheStatus" gives the template's cache status, in which each
     * call is recorded.
     */
    @Inject
    public TemplateShadowAccessImpl(ShadowRestletApplication application,
            ShadowCache cache,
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
     * Always true here, while TemplateSpyglassAccessImpl returns false.
     */
    @Override
    protected boolean shouldClearAllCaches() {
        return true;
    }
}
