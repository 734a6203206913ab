/*
 * Binds FakeObjectResource through bindResource when configure runs, which exposes the fake object
 * routes.
 */
package com.cymelia.docushare.avalon.debug.fake.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class FakeModule extends AbstractShadowModule implements Module {

    public void configure() {
        bindResource(FakeObjectResource.class);

    }

}
