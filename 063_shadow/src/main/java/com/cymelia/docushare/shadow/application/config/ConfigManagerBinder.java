package com.cymelia.docushare.shadow.application.config;

import com.google.inject.Binder;
import com.google.inject.multibindings.MapBinder;

/**
 * Wraps a {@link MapBinder} for {@link ConfigManager}, keyed by the class name
 * of the manager.
 */
public class ConfigManagerBinder {

    private final MapBinder<String, ConfigManager> mapbinder;

    /**
     * Construct.
     *
     * @param binder the binder the map binding is created in
     */
    public ConfigManagerBinder(Binder binder) {
        this.mapbinder = MapBinder.newMapBinder(binder, String.class, ConfigManager.class);
    }

    /**
     * Define the ConfigManager
     *
     * @param configManagerClass the class to bind under its own name
     */
    public void def(Class<? extends ConfigManager> configManagerClass) {
        // The key must equal the text of a managerClass element, since ConfigMasterImpl looks
        // providers up by that string; binding the same class twice clashes in the map binder.
        mapbinder.addBinding(configManagerClass.getName()).to(configManagerClass);
    }
}
