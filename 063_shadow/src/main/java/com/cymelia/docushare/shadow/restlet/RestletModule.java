/*
 * Guice bindings for the Restlet layer: cookie handling, the current Restlet objects, cache
 * status, assisted factories, the finder factory, statistics, the start rendezvous and the map of
 * applications that the rendezvous waits on.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.name.Names;
import com.cymelia.docushare.common.CookieSetter;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * a module for everything restlet.
 *
 *
 */
public class RestletModule extends AbstractModule implements Module {


    @Override
    public void configure() {
        bind(CookieSetter.class).to(CookieAdapter.class);
        bind(String.class).annotatedWith(Names.named("com.cymelia.docushare.shadow.restlet.requestUriPattern")).toProvider(URIPatternProvider.class);

        // One CacheStatus per session, and a separate unscoped "Dynamic" one.
        bind(CacheStatus.class).annotatedWith(Names.named("ShadowSessionScoped")).to(CacheStatusImpl.class)
            .in(ShadowSessionScoped.class);
        // Unscoped, so each injection point gets a new CacheStatusImpl, unlike the session-scoped
        // binding above.
        bind(CacheStatus.class).annotatedWith(Names.named("Dynamic")).to(CacheStatusImpl.class);
        install(new FactoryModuleBuilder().build(UserFilterFactory.class));
        // Bind zip stream factory
        install(new FactoryModuleBuilder().build(ZipOutputRepresentationFactory.class));
        
        // Allow things to get the local instance instead of having to invoke it statically
        bind(Context.class).toProvider(new Provider<Context>() {
            public Context get() {
                return Context.getCurrent();
            }
        });

        // Request and Response resolve to the current thread's objects each time they are
        // provisioned. CookieAdapter receives these through its injected constructor.
        bind(Request.class).toProvider(new Provider<Request>() {
            public Request get() {
                return Request.getCurrent();
            }
        });

        bind(Response.class).toProvider(new Provider<Response>() {
            public Response get() {
                return Response.getCurrent();
            }
        });

        // There is one factory per injector, but each finder it makes still asks the injector for
        // a resource on every find call.
        bind(FinderFactory.class).to(RestletFinderFactory.class).in(Scopes.SINGLETON);

        bind(Statistics.class);

        // Bound without a scope, but ApplicationRendezvousImpl is itself a Singleton, so all
        // applications report to the same instance.
        bind(ApplicationRendezvous.class).to(ApplicationRendezvousImpl.class);
        
        defApplication(ShadowRestletApplication.class);
    }

    /**
     * Adds to the Map<String, RestletApplication> that ApplicationRendezvousImpl receives, keyed
     * by class name. Each application added here must also report that it started, under its
     * getName(), before the license and service steps run.
     */
    private void defApplication(Class<? extends RestletApplication> appClass) {
        MapBinder<String, RestletApplication> m = MapBinder.newMapBinder(binder(),
                String.class, RestletApplication.class);
        m.addBinding(appClass.getName()).to(appClass);
    }

}
