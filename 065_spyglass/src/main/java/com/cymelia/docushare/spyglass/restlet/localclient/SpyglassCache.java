/*
 * Session-scoped cache for Spyglass resources with all of its behaviour inherited from BaseCache.
 * Both access implementations take it by constructor, and the module adds it to the ResourceCache
 * set.
 */
package com.cymelia.docushare.spyglass.restlet.localclient;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.resource.BaseCache;
import com.cymelia.docushare.shadow.resource.ResourceCache;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

/**
 * Cache implementation for the Spyglass application.
 *
 */
@ShadowSessionScoped
public class SpyglassCache extends BaseCache implements ResourceCache {

    @Inject
    SpyglassCache() {
    }

}
