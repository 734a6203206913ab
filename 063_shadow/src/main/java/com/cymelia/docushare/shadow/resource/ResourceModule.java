/*
 * Guice wiring for the resource layer. Both ResourceAccess and PipelineResourceAccess resolve to
 * ResourceAccessImpl, ShadowCache is added to the set of ResourceCache bindings, and WADLAccess
 * and WADLDocumentationCache are registered with the config-reset binder. Calls on
 * ResourceAccessImpl that return a Stuple pass through a logging interceptor.
 * ResourceAccessURIResolver joins the set of transform URI resolvers, and the request query is
 * provided as a Form named "queryString".
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.TransformURIResolver;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;

import org.restlet.data.Form;

/**
 * Application-specific settings for Restlet Resources.
 */
public class ResourceModule extends AbstractModule implements Module {

    @Override
    public void configure() {

        bind(ResourceAccess.class).to(ResourceAccessImpl.class);
        bind(PipelineResourceAccess.class).to(ResourceAccessImpl.class);

        Multibinder<ResourceCache> resourceCacheBinder = Multibinder.newSetBinder(binder(), new TypeLiteral<ResourceCache>() {});
        resourceCacheBinder.addBinding().to(ShadowCache.class);

        ConfigResetBinder configResetBinder = new ConfigResetBinder(binder());
        configResetBinder.def(WADLAccess.class);
        configResetBinder.def(WADLDocumentationCache.class);

        bind(QueryStringParser.class);

        // Bind the AOP method interceptor for ResourceAccess logging
        ResourceAccessLogInterceptor resourceAccessLog = new ResourceAccessLogInterceptor("resourceAccess");
        // The interceptor is built with new rather than by Guice, so its injected members are
        // filled only through this request.
        binder().requestInjection(resourceAccessLog);
        // Only methods of ResourceAccessImpl or its subclasses whose return type is Stuple or a
        // subclass of it are intercepted.
        bindInterceptor(Matchers.subclassesOf(ResourceAccessImpl.class), 
                        Matchers.returns(Matchers.subclassesOf(Stuple.class)), 
                        resourceAccessLog);

        Multibinder<TransformURIResolver> uriResolverBinder = 
                Multibinder.newSetBinder(binder(), TransformURIResolver.class);
        uriResolverBinder.addBinding().to(ResourceAccessURIResolver.class);
    }

    /**
     * Unscoped, so each injection point for the named Form calls the parser again.
     */
    @Provides @Named("queryString")
    Form getQueryAsForm(QueryStringParser p) {
        return p.getQueryAsForm();
    }
}
