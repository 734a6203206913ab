/*
 * Guice configuration that registers ShadowObjectManager as a child route manager, so the /object
 * routes join the shadow application.
 */
package com.cymelia.docushare.shadow.object;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Guice module for the /object path
 * 
 */
public class ShadowObjectModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindChildRouteManager(ShadowObjectManager.class);
    }

}
