/*
 * Guice module that builds SpyglassApplicationManager eagerly as a singleton when the injector
 * starts and registers it as an application route manager.
 */
package com.cymelia.docushare.spyglass;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * This class holds <code>Guice</code> binding information for Spyglass.
 * 
 */

public class SpyglassModule extends AbstractShadowModule implements Module {

    public void configure() {
        bind(SpyglassApplicationManager.class).asEagerSingleton();
        bindApplicationRouteManager(SpyglassApplicationManager.class);
    }

}
