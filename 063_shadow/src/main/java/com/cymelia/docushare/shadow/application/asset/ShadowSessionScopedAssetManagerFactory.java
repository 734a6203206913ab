/*
 * Assisted-inject factory: Guice creates a manager for the given application name.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.assistedinject.Assisted;

public interface ShadowSessionScopedAssetManagerFactory {
    ShadowSessionScopedAssetManager create(@Assisted("application") String application);
}
