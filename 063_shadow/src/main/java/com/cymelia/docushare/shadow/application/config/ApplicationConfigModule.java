/*
 * Guice module that binds ConfigMaster to ConfigMasterImpl and supplies the String named resetID
 * from ResetIDProvider, so each injection reads that singleton's current value.
 */
package com.cymelia.docushare.shadow.application.config;

import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ApplicationConfigModule extends AbstractShadowModule {

    @Override
    public void configure() {
        bind(ConfigMaster.class).to(ConfigMasterImpl.class);
        bind(String.class).annotatedWith(Names.named("com.cymelia.docushare.resetID"))
                          .toProvider(ResetIDProvider.class);
    }
}
