/*
 * Declares empty Guice set bindings for UserEvents, SystemEvents and EventExecutionToken, so other
 * modules can add implementations and each Set can be injected even when none are added.
 */
package com.cymelia.docushare.shadow.events;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;

/**
 * Configures bindings for Events components.
 */
public class EventsModule extends AbstractModule implements Module {

    @Override
    public void configure() {
        
        Multibinder.newSetBinder( binder(), UserEvents.class);
        Multibinder.newSetBinder( binder(), SystemEvents.class);
        Multibinder.newSetBinder( binder(), EventExecutionToken.class);
        
    }
    
}
