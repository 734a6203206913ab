/*
 * Registers extension function classes into a Guice map binding, keyed by class name, so the
 * injector can provide every registered ExtensionFunctionDefinition as one map.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Binder;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

public class ExtensionFunctionBinder
{
    private final MapBinder<String, ExtensionFunctionDefinition> mapbinder;

    public
    ExtensionFunctionBinder(final Binder binder)
    {
        // Each new binder contributes to the same map for the given Binder, so several modules can
        // add entries to it.
        this.mapbinder = MapBinder.newMapBinder(binder, String.class, ExtensionFunctionDefinition.class);
    }

    public
    void def(final Class<? extends ExtensionFunctionDefinition> klass)
    {
        // The key is the fully qualified class name. Registering the same class twice gives a
        // duplicate key, which Guice rejects when the injector is built.
        mapbinder.addBinding(klass.getName()).to(klass);
    }
}
