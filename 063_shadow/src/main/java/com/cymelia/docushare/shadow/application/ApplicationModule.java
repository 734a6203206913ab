package com.cymelia.docushare.shadow.application;

/**
 * Binds the application manager and the resource registry.
 */
public class ApplicationModule extends AbstractShadowModule {

    @Override
    public void configure() {
        // Eager singleton, so the manager is created when the injector starts rather than on first
        // use.
        bind(ShadowApplicationManager.class).asEagerSingleton();
        // Also adds the manager to the named set for its base route, which needs a @BaseRoute
        // annotation on ShadowApplicationManager.
        bindApplicationRouteManager(ShadowApplicationManager.class);
        bind(ResourceRegistry.class).to(ResourceRegistryImpl.class);
    }

}
