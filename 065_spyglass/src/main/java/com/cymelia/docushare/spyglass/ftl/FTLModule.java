/*
 * Guice module wiring the FreeMarker template layer. It binds the "/spyglass" Configuration to its
 * provider and registers that provider for config reset, and it generates assisted factories for
 * representations, media types and localized template loaders. It also binds the named
 * template-side CacheStatus, SpyglassAccess and ShadowAccess that DSTemplateRepresentation and the
 * include directives inject. Document-returning calls on both access implementations are wrapped
 * by logging interceptors.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;
import com.cymelia.docushare.shadow.resource.RestAccessLogInterceptor;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.spyglass.Module;
import com.cymelia.docushare.spyglass.SpyglassAccess;

import freemarker.template.Configuration;

import org.aopalliance.intercept.MethodInterceptor;
import org.jdom.Document;

/**
 * Put FTL management here.
 *
 */
public class FTLModule extends AbstractModule implements Module {


	@Override
	public void configure() {

		// Ties the TemplateScoped annotation to the TemplateScope.REQUEST scope instance, so types
		// carrying it are scoped by that object.
		bindScope(TemplateScoped.class, TemplateScope.REQUEST);

		// The FreeMarker configuration provider.
		bind(Configuration.class).annotatedWith(Names.named("/spyglass"))
		                         .toProvider(SpyglassFreemarkerConfigurationProvider.class);

		// The representation factory.
		install(new FactoryModuleBuilder().build(DSTemplateRepresentationFactory.class));

		// ConfigManagers
		ConfigManagerBinder configBinder = new ConfigManagerBinder(binder());
		// Registers FTLForIncludeOnly through the shared config-manager binder helper.
		configBinder.def(FTLForIncludeOnly.class);

		// Register the FreeMarker reset.
		ConfigResetBinder resetBinder = new ConfigResetBinder(binder());
		resetBinder.def(SpyglassFreemarkerConfigurationProvider.class);

		install(new FactoryModuleBuilder().build(RepresentationMediaTypeFactory.class));
		
		install(new FactoryModuleBuilder().build(SpyglassLocalizedFTLTemplateLoaderFactory.class));

		// The representation and both include directives inject this named CacheStatus; the
		// directives add each fetched resource's status to it.
		bind(CacheStatus.class).annotatedWith(Names.named("templateCacheStatus")).to(TemplateCacheStatus.class);

		bind(SpyglassAccess.class).annotatedWith(Names.named("templateSpyglassAccess")).to(TemplateSpyglassAccessImpl.class);

		RestAccessLogInterceptor spyglassAccessLogInterceptor = new RestAccessLogInterceptor("spyglassAccess");
		// The interceptor is built with new, so requestInjection is needed for Guice to fill its
		// injected members.
		binder().requestInjection(spyglassAccessLogInterceptor);

		// Only methods of TemplateSpyglassAccessImpl or its subclasses that return a JDOM Document
		// are intercepted for logging; other methods are not.
		bindInterceptor(
		        Matchers.subclassesOf(TemplateSpyglassAccessImpl.class),
		        Matchers.returns(Matchers.subclassesOf(Document.class)),
		        new MethodInterceptor[]{spyglassAccessLogInterceptor}
		        );

		bind(ShadowAccess.class).annotatedWith(Names.named("templateShadowAccess")).to(TemplateShadowAccessImpl.class);
	
		RestAccessLogInterceptor shadowAccessLogInterceptor = new RestAccessLogInterceptor("shadowAccess");
		binder().requestInjection(shadowAccessLogInterceptor);

		// The same rule applies to shadow access: only Document-returning methods are logged.
		bindInterceptor(
		        Matchers.subclassesOf(TemplateShadowAccessImpl.class),
		        Matchers.returns(Matchers.subclassesOf(Document.class)),
		        new MethodInterceptor[]{shadowAccessLogInterceptor}
		        );
	}

}
