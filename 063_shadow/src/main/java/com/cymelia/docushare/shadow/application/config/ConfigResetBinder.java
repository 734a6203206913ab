package com.cymelia.docushare.shadow.application.config;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

/**
 * Wraps a {@link Multibinder} for {@link ConfigReset}.
 */
public class ConfigResetBinder {

    private final Multibinder<ConfigReset> mapbinder;

    /**
     * Construct.
     *
     * @param binder the binder the set binding is created in
     */
    public ConfigResetBinder(Binder binder) {
        // Adding the same class twice collapses into one set element.
        this.mapbinder = Multibinder.newSetBinder(binder, ConfigReset.class);
    }

    /**
     * Define the ConfigReset
     *
     * @param configResetClass the class to add to the set
     */
    public void def(Class<? extends ConfigReset> configResetClass) {
        mapbinder.addBinding().to(configResetClass);
    }
}
