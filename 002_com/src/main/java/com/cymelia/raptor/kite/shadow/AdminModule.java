package com.cymelia.raptor.kite.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

/**
 * This is required to bring up the Shadow web admin endpoint
 */
public class AdminModule extends AbstractShadowModule
{
    @Override
    public void configure()
    {
        // shadow resources
        bindResource(UploaderTypes.class);
        // Exposes the intake service's OAuth token over the admin endpoint.
        bindResource(CimToken.class);

        Multibinder<BeforeSetPropertiesObserver> m = Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);
        // Registers the ownership guard so it runs before property updates.
        m.addBinding().to(SetOwnerObserver.class);
    }
}
