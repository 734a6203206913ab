/*
 * Guice module for plugin support. It installs a generated PluginComparatorFactory and registers
 * CSSIcons, which implements ConfigReset, through ConfigResetBinder.def.
 */
package com.cymelia.docushare.shadow.plugins;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;

public class PluginsModule extends AbstractModule implements
        Module {

    @Override
    public void configure() {
        // FactoryModuleBuilder generates the implementation of the factory interface, so no
        // concrete factory class exists.
        install(new FactoryModuleBuilder()
        .build(PluginComparatorFactory.class));
        ConfigResetBinder r = new ConfigResetBinder(binder());
        r.def(CSSIcons.class);
    }
}
