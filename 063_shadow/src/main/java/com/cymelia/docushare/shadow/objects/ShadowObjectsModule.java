/*
 * Guice configuration that registers ShadowObjectsManager as a child route manager for the
 * /objects routes.
 */
package com.cymelia.docushare.shadow.objects;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowObjectsModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindChildRouteManager(ShadowObjectsManager.class);
    }

}
