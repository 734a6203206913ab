/*
 * Binds GuiceBindingsResource through bindResource when configure runs, which exposes the Guice
 * binding routes.
 */
package com.cymelia.docushare.avalon.debug.guice.shadow;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class Module extends AbstractShadowModule implements
        com.cymelia.docushare.shadow.Module {

    public void configure() {
        bindResource(GuiceBindingsResource.class);
    }

}
