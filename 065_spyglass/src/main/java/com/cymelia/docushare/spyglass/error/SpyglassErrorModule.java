/*
 * Guice module that hands ErrorPageImpl to def() of a ConfigManagerBinder built over this module's
 * own binder.
 */
package com.cymelia.docushare.spyglass.error;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.spyglass.Module;

/**
 * Specialized module for binding Spyglass error Pages.
 * 
 */
public class SpyglassErrorModule extends AbstractModule implements Module {

    public void configure() {
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(ErrorPageImpl.class);
    }
}
