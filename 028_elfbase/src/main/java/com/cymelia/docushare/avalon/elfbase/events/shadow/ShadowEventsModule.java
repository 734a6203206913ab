/*
 * Wires the events feature into the application. It binds the three REST resources, registers the
 * system and user event managers with ConfigManagerBinder, and adds the two observers to Guice
 * multibinder sets.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;

/**
 * The services provided in this module are: Events, UserEvents
 */
public class ShadowEventsModule extends AbstractShadowModule implements Module {

    public void configure() {

        bindResource(EventsResource.class);
        bindResource(UserEventsResource.class);
        bindResource(SimulateTimedEvent.class);

        ConfigManagerBinder m = new ConfigManagerBinder(binder());

        m.def(EventsManagerImpl.class);
        m.def(UserEventsManagerImpl.class);

        /*
         * Bind the after set properties observer
         */
        Multibinder<AfterSetPropertiesObserver> o = Multibinder.newSetBinder(binder(), AfterSetPropertiesObserver.class);
        // A multibinder set lets this observer be contributed alongside any other
        // AfterSetPropertiesObserver bindings rather than replacing them.
        o.addBinding().to(EmitPropertiesChangedEvents.class);

        /*
         * Bind the after create observer
         */
        Multibinder<AfterCreateObserver> c = Multibinder.newSetBinder(binder(), AfterCreateObserver.class);
        // Likewise contributes the created-object emitter to the AfterCreateObserver set.
        c.addBinding().to(EmitObjectCreatedEvents.class);
    }
}
