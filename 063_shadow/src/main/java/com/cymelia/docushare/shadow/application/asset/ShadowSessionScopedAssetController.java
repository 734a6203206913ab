/*
 * Hands out one ShadowSessionScopedAssetManager per application name within the session scope.
 * Each manager is built on first use through the assisted-inject factory, so later requests of the
 * session see the same stored assets.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.HashMap;
import java.util.Map;

@ShadowSessionScoped
public class ShadowSessionScopedAssetController {
    private final ShadowSessionScopedAssetManagerFactory shadowRequestScopedAssetManagerFactory;
    /**
     * Plain HashMap; concurrent requests in one session are serialized by synchronizing getManager.
     */
    private final Map<String, ShadowSessionScopedAssetManager> map = new HashMap<>();

    @Inject
    ShadowSessionScopedAssetController(final ShadowSessionScopedAssetManagerFactory shadowRequestScopedAssetManagerFactory) {
        this.shadowRequestScopedAssetManagerFactory = shadowRequestScopedAssetManagerFactory;
    }

    /**
     * The first call for a name creates and stores the manager; later calls return that same
     * instance, so puts and gets across requests share it.
     */
    public synchronized ShadowSessionScopedAssetManager getManager(String application) {
        ShadowSessionScopedAssetManager result = map.get(application);
        if (result == null) {
            result = shadowRequestScopedAssetManagerFactory.create(application);
            map.put(application, result);
        }
        return result;
    }
}
