/*
 * Wires the Spyglass local clients into Guice by binding each access interface to its
 * implementation. It also adds a logging interceptor to each implementation and contributes the
 * Spyglass URI resolver and cache to sets that other modules can also add to.
 */
package com.cymelia.docushare.spyglass.restlet.localclient;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.TransformURIResolver;
import com.cymelia.docushare.shadow.resource.ResourceCache;
import com.cymelia.docushare.shadow.resource.RestAccessLogInterceptor;
import com.cymelia.docushare.spyglass.SpyglassAccess;

import org.jdom.Document;

/**
 * This class configures the Guice bindings for the Spyglass rest clients
 */
public class LocalClientModule extends AbstractModule implements
    com.cymelia.docushare.spyglass.Module {

    @Override
    public void configure() {
        bind(SpyglassResourceAccess.class).to(SpyglassResourceAccessImpl.class);
        
        // The interceptor is created with new rather than by Guice, so requestInjection is needed
        // to have its own dependencies injected once the injector is built.
        final RestAccessLogInterceptor resourceAccessLogInterceptor = new RestAccessLogInterceptor(
                "spyglassAccess");
        binder().requestInjection(resourceAccessLogInterceptor);
        // Only methods of SpyglassResourceAccessImpl and its subclasses that return a Stuple or a
        // subtype are wrapped, and only on instances Guice constructs.
        bindInterceptor(
                Matchers.subclassesOf(SpyglassResourceAccessImpl.class),
                Matchers.returns(Matchers.subclassesOf(Stuple.class)),
                resourceAccessLogInterceptor);
        
        bind(SpyglassAccess.class).to(SpyglassAccessImpl.class);
        
        // This is a separate interceptor instance, also labelled "spyglassAccess", matched to
        // SpyglassAccessImpl methods that return a JDOM Document.
        final RestAccessLogInterceptor accessLogInterceptor = new RestAccessLogInterceptor(
                "spyglassAccess");
        binder().requestInjection(accessLogInterceptor);
        bindInterceptor(Matchers.subclassesOf(SpyglassAccessImpl.class),
                Matchers.returns(Matchers.subclassesOf(Document.class)),
                accessLogInterceptor);
        
        // The Multibinder adds this resolver to the shared set of TransformURIResolver bindings
        // instead of replacing it, so resolvers from other modules stay in place.
        Multibinder<TransformURIResolver> uriResolverBinder = Multibinder
                .newSetBinder(binder(), TransformURIResolver.class);
        uriResolverBinder.addBinding().to(SpyglassAccessURIResolver.class);

        Multibinder<ResourceCache> cacheBinder = 
            Multibinder.newSetBinder(binder(),  new TypeLiteral<ResourceCache>() {});
        cacheBinder.addBinding().to(SpyglassCache.class);
    }

}
