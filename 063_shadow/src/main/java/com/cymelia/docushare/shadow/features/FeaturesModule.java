/*
 * Declares empty Guice multibindings: sets for the before- and after-create and set-properties
 * observers, and a String-keyed map of ExternalDatabaseConnection. Declaring them lets other
 * modules add entries, and each Set or Map can be injected even when nothing is added.
 */
package com.cymelia.docushare.shadow.features;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;

/**
 * Configures bindings for internal Shadow Features.
 * Specific installations of Shadow can override only those features desired.
 * 
 */
public class FeaturesModule extends AbstractModule implements Module {

    @Override
    public void configure() {

        Multibinder.newSetBinder( binder(), BeforeCreateObserver.class);
        Multibinder.newSetBinder( binder(), AfterCreateObserver.class);

        Multibinder.newSetBinder( binder(), BeforeSetPropertiesObserver.class);
        Multibinder.newSetBinder( binder(), AfterSetPropertiesObserver.class);

        MapBinder.newMapBinder( binder(), String.class, ExternalDatabaseConnection.class);
 
    }

}
